/*
 * Shows the signed-in user's news entries as a paged list, with a radio group choosing between the
 * published tab and another tab and a context menu to open or remove an entry. Each page is
 * fetched by UserNewsRunnable on a new thread, and its callback appends the rows to the adapter's
 * static shared list, advances mPage and shows the footer button while pages remain. Boolean locks
 * let at most one list load, one delete and one concern request start at a time. A reset asked for
 * during a load is remembered in mReloadPending and started when that load answers, and every
 * delete or concern result ends with a reload from page 1.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserNewsAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.NeighborhoodListInfoActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodConcernRunnable;
import com.sytanex.android.ui.runnable.user.UserNewsRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

public class UserNewsActivity extends BaseActivity {

	private Button mButtonMore;
	private View mFooterEnd;
	private TextView mNoInfoText;
	private RadioGroup mRadioGroup01;
	private ListView mListView;
	private UserNewsAdapter mUserNewsAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Next page to request: starts at 1, goes up by one after each successful page and returns to
	 * 1 on every reset.
	 */
	private int mPage = 1;
	private int mPageSize = 10;
	/**
	 * True from the moment a list load starts until its callback finishes; mReloadPending records
	 * a reset that arrived in that window.
	 */
	private boolean mUserNewsRunnableLock = false;
	private boolean mReloadPending = false;
	private UserNewsRunnable mUserNewsRunnable;
	private UserNewsRunnable mDeleteUserNewRunnable;
	private boolean mDeleteUserNewRunnableLock;
	/**
	 * Static, so this lock is shared by every instance of the activity rather than held per
	 * screen.
	 */
	private static boolean mNeighborhoodConcernRunnableLock = false;
	private NeighborhoodConcernRunnable mNeighborhoodConcernRunnable;

	private String mId;
	/**
	 * Holds 0 until the radio group first changes, so the first load takes the non-published
	 * branch and sends mConcern 1.
	 */
	int radioButtonId;
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_news);
		fillData();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		initTitle();
		initContent();
	}

	private void initContent() {
		mNoInfoText = (TextView) this.findViewById(R.id.common_list_view_no_info);
		mRadioGroup01 = (RadioGroup) this.findViewById(R.id.user_news_radiogroup);
		mRadioGroup01.setOnCheckedChangeListener(onChecked);
		mListView = (ListView) this.findViewById(R.id.common_list_view_show);
		mFooterEnd = this.getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The footer starts hidden with the error label; a successful page swaps in the "more"
		// label.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		mListView.addFooterView(mFooterEnd);

		mUserNewsAdapter = new UserNewsAdapter(mContext);
		mListView.setAdapter(mUserNewsAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setOnCreateContextMenuListener(onCreateListener);
		startUserNewsRunnable(true);
	}

	private void initTitle() {
		Button mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) this.findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Personal_News));
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_more_btn:
				mButtonMore.setText(R.string.Common_Text_Loading);
				// false keeps the current list and asks for mPage; while a load is in flight this
				// call is ignored.
				startUserNewsRunnable(false);
				break;
			}
		}
	};

	private OnCreateContextMenuListener onCreateListener = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.User_News_Keep_Management));
			menu.add(0, ITEM1, 0, R.string.User_News_Keep_Management_Show);
			menu.add(0, ITEM2, 0, R.string.User_News_Keep_Management_Delete);
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The row id from the menu info is used as an index into the adapter's shared list, so it
		// must equal the row's position there.
		NeighborhoodResultObject itemObj = UserNewsAdapter.mNeighborhoodResultObjects.get((int) info.id);
		switch (item.getItemId()) {
		case ITEM1:
			Intent intent = new Intent(mContext, NeighborhoodListInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", itemObj);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case ITEM2:
			mListView.clearTextFilter();
			// The list is emptied before the request starts; the request's callback then reloads
			// from page 1.
			mPage = 1;
			CommonUtil.listClear(UserNewsAdapter.mNeighborhoodResultObjects);
			mId = itemObj.sId;
			// On the published tab the entry is deleted through a UserNewsRunnable with operation
			// type 2; on the other tab a concern request with type 1 is sent.
			if (R.id.user_news_publish == radioButtonId) {
				startDeleteUserNewRunnable();
			} else {
				startNeighborhoodConcernRunnable();
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	private OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NeighborhoodResultObject item = (NeighborhoodResultObject) parent.getItemAtPosition(position);
			Intent intent = new Intent(mContext, NeighborhoodListInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private OnCheckedChangeListener onChecked = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Stored here so later loads and the context menu know which tab is active.
			radioButtonId = group.getCheckedRadioButtonId();
			mListView.clearTextFilter();
			mPage = 1;
			CommonUtil.listClear(UserNewsAdapter.mNeighborhoodResultObjects);
			// A reset; if a load is already running it is deferred rather than lost.
			startUserNewsRunnable(true);
		}
	};

	private void startNeighborhoodConcernRunnable() {
		// A second request while one is running is dropped, not queued.
		if (!mNeighborhoodConcernRunnableLock) {
			mCustomProgressDialog.show();
			mNeighborhoodConcernRunnableLock = true;
			if (mNeighborhoodConcernRunnable == null) {
				mNeighborhoodConcernRunnable = new NeighborhoodConcernRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "删除成功！");
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Reloads from page 1 before releasing the lock. If a list load is still
						// running, the reload starts once it answers.
						startUserNewsRunnable(true);
						mNeighborhoodConcernRunnableLock = false;
					}
				});
			}
			// The runnable is created once and reused, so its inputs are refreshed on every call.
			mNeighborhoodConcernRunnable.mId = mId;
			mNeighborhoodConcernRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mNeighborhoodConcernRunnable.mType = 1;
			new Thread(mNeighborhoodConcernRunnable).start();
		}
	}

	/**
	 * isChanged true restarts at page 1 and empties the shared list; false asks for mPage, the
	 * next page. While a load is in flight a next-page call is ignored, and a reset is started
	 * once that load answers, its result dropped.
	 */
	private void startUserNewsRunnable(boolean isChanged) {
		if (!mUserNewsRunnableLock) {
			mUserNewsRunnableLock = true;
			mCustomProgressDialog.show();
			mListView.setVisibility(View.VISIBLE);
			if (isChanged) {
				mListView.clearTextFilter();
				mPage = 1;
				CommonUtil.listClear(UserNewsAdapter.mNeighborhoodResultObjects);
				mUserNewsAdapter.notifyDataSetChanged();
			}
			if (mUserNewsRunnable == null) {
				mUserNewsRunnable = new UserNewsRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// The answer to a load that a reset overtook is discarded. The lock is
						// released first so the nested call can actually start; otherwise it would
						// only set mReloadPending again. The progress dialog stays up because the
						// new load shows it again.
						if (mReloadPending) {
							mReloadPending = false;
							mUserNewsRunnableLock = false;
							startUserNewsRunnable(true);
							return;
						}
						mNoInfoText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						switch (msg.what) {
						case 1:
							/* 请求成功 */
							mButtonMore.setText(R.string.Common_Text_More);
							List<NeighborhoodResultObject> mlist = (List<NeighborhoodResultObject>) msg.obj;
							if (mlist != null) {
								UserNewsAdapter.mNeighborhoodResultObjects.addAll(mlist);
								CommonUtil.listClear(mlist);
							}
							// On the first page stackFromBottom is forced through true and back to
							// false, so it always ends false for a fresh list.
							if (mPage == 1) {
								if (!mListView.isStackFromBottom()) {
									mListView.setStackFromBottom(true);
								}
								mListView.setStackFromBottom(false);
							}
							// msg.arg1 is compared as the last page number. With mPage 2 and arg1
							// 2 the footer hides; with mPage 1 and arg1 3 it shows and mPage
							// becomes 2.
							if (mPage >= msg.arg1) {
								/* 已是最后一页，隐藏加载更多 */
								mFooterEnd.setVisibility(View.GONE);
							} else {
								mFooterEnd.setVisibility(View.VISIBLE);
							}
							mPage++;
							mUserNewsAdapter.notifyDataSetChanged();
							break;
						// mPage is not advanced here. Only on page 1 does the list give way to the
						// no-info text; on later pages just the footer is hidden.
						case BaseRunnable.RESULT_EMPTY_DATA:
							/* 无更多数据 */
							mFooterEnd.setVisibility(View.GONE);
							if (1 == mPage) {
								mListView.setVisibility(View.GONE);
								mNoInfoText.setVisibility(View.VISIBLE);
							}
							break;
						// mPage is left unchanged, so tapping the visible error button requests
						// the same page again.
						default:
							/* 请求失败 */
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							mListView.setVisibility(View.VISIBLE);
							mFooterEnd.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Common_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						}
						// Reached by every branch except the discarded-result path, which returns
						// before hiding the dialog or releasing the lock.
						mCustomProgressDialog.hide();
						mUserNewsRunnableLock = false;
					}
				});
			}
			// The shared runnable is reused, so the page, size, login key and filters are copied
			// from current state on each start.
			mUserNewsRunnable.mPage = mPage;
			mUserNewsRunnable.mPageSize = mPageSize;
			mUserNewsRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mUserNewsRunnable.mCid = 0;
			// The published tab sends mConcern -1; any other checked id sends 1.
			if (R.id.user_news_publish == radioButtonId) {
				mUserNewsRunnable.mConcern = -1;
			} else {
				mUserNewsRunnable.mConcern = 1;
			}
			new Thread(mUserNewsRunnable).start();
		} else if (isChanged) {
			mReloadPending = true;
		}
	}

	private void startDeleteUserNewRunnable() {
		if (!mDeleteUserNewRunnableLock) {
			mCustomProgressDialog.show();
			mDeleteUserNewRunnableLock = true;
			if (mDeleteUserNewRunnable == null) {
				mDeleteUserNewRunnable = new UserNewsRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "删除成功！");
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// The reload is requested before the delete lock is released; a load
						// already running turns it into a pending reset.
						startUserNewsRunnable(true);
						mDeleteUserNewRunnableLock = false;
					}
				});
			}
			// mId arrives as a string from the list item and is converted with
			// Common.objectToInteger for this runnable.
			mDeleteUserNewRunnable.mId = Common.objectToInteger(mId);
			mDeleteUserNewRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mDeleteUserNewRunnable.mOperatype = 2;
			new Thread(mDeleteUserNewRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down so it does not outlive its
		// window.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
