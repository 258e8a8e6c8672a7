/*
 * Shows a paged list of lottery entries for the logged-in user, filtered by a three-way radio
 * group, and fetches each page on a new thread through CompanyLotteryRunnable, whose refreshUI
 * callback applies the result. Rows live in the static
 * CompanyLotteryAdapter.mCompanyLotteryObjects list, which the adapter shares. clearListView is
 * the single reset path: radio changes, a successful delete and a successful return from the edit
 * screen all go through it and restart at page one. A footer button requests the next page or
 * retries after an error, and a scroll listener loads row logos once scrolling stops.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.CompanyLotteryAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.company.CompanyLotteryRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

public class CompanyLotteryListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private TextView mNoInfoTextView;
	private TextView mButtonMore;
	private View mFooterEnd;
	private CustomProgressDialog mCustomProgressDialog;
	
	private RadioGroup mChangeDroup;
	
	private CompanyLotteryAdapter mCompanyLotteryAdapter;
	
	/**
	 * Set when a list request starts, and cleared by refreshUI or clearListView.
	 */
	protected boolean CompanyLotteryRunnableLock;
	private CompanyLotteryRunnable mCompanyLotteryRunnable;
	private CompanyLotteryRunnable mCompanyLotteryDelRunnable;
	/**
	 * The next page to request. It starts at 1 and advances only after a page loads and more pages
	 * remain.
	 */
	private int mPage = 1;
	/**
	 * Incremented on every reset. Each list callback keeps the value current when it was built and
	 * drops results once the two differ.
	 */
	private int mListGeneration;
	/**
	 * Also bounds which rows showImage will load logos for.
	 */
	private int mPageSize = 10;
	private String mLoginKey;
	/**
	 * Set to "1", "2" or "3" by the radio group and sent with every list request.
	 */
	private String mCmd = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_lottery_list);
		// The views and dialog must exist before the first request, because refreshUI touches
		// them.
		fillData();
		startCompanyLotteryRunnable();
	}
	
	private void fillData(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		// Captured once for the adapter, while list requests read sLoginKey again at send time.
		mLoginKey=ManageData.mConfigObject.sLoginKey;
		mCustomProgressDialog.show();
		initTitle();
		initHead();
		initContent();
	}
	
	private void initTitle(){
		Button mBackBtn=(Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle=(TextView)findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Company_Lottery_Management_Text));
		Button mPostBtn=(Button)findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText(getString(R.string.Company_Lottery_Publish_Btn));
		mPostBtn.setTextSize(16.0f);
		mPostBtn.setVisibility(View.VISIBLE);
	}
	
	private void initHead(){
		mChangeDroup=(RadioGroup)findViewById(R.id.company_lottery_list_change_group);
		mChangeDroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		// Each button sets its cmd, shows the dialog and reloads from page one. Unknown ids change
		// nothing.
		switch (checkedid) {
		case R.id.company_lottery_list_change_group_button1:
			mCmd="1";
			mCustomProgressDialog.show();
			clearListView();
			break;
		case R.id.company_lottery_list_change_group_button2:
			mCmd="2";
			mCustomProgressDialog.show();
			clearListView();
			break;
		case R.id.company_lottery_list_change_group_button3:
			mCmd="3";
			mCustomProgressDialog.show();
			clearListView();
			break;
			
		default:
			break;
		}
		
	}
	
	private void clearListView(){
		mPage=1;
		mListGeneration++;
		// Dropping the lock and the runnable lets a new runnable tied to the new generation start
		// at once. A thread still running from before will find its result ignored.
		CompanyLotteryRunnableLock = false;
		mCompanyLotteryRunnable = null;
		mListView.clearTextFilter();
		// Emptied in place because the adapter reads this same static list.
		CommonUtil.listClear(CompanyLotteryAdapter.mCompanyLotteryObjects);
		mListView.setAdapter(mCompanyLotteryAdapter);
		startCompanyLotteryRunnable();
	}
	
	private void initContent(){
		mNoInfoTextView=(TextView)findViewById(R.id.common_list_view_no_info);
		mListView=(ListView)findViewById(R.id.common_list_view_show);
		
		// The footer starts with its button hidden and showing error text, and refreshUI reveals
		// it as needed.
		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		mButtonMore = (Button)mFooterEnd.findViewById(R.id.common_more_btn);
		
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		
		mCompanyLotteryAdapter = new CompanyLotteryAdapter(mContext,mLoginKey);
		mListView.addFooterView(mFooterEnd);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mCompanyLotteryAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setFocusable(false);
		mListView.setOnScrollListener(onScroll);
	}
	
	private void startCompanyLotteryRunnable() {
		// The lock keeps only one list request in flight, and it is released only inside refreshUI
		// after any result. While a request is running, further calls do nothing; clearListView
		// releases it and replaces the runnable, and results of the older request are ignored.
		if (!CompanyLotteryRunnableLock) {
			CompanyLotteryRunnableLock = true;
			
			if (mCompanyLotteryRunnable == null) {
				mCompanyLotteryRunnable = new CompanyLotteryRunnable(new IRefreshUIContainer() {
					// Captured at creation, so a reset between the request and its result makes
					// this callback return early.
					private final int mGeneration = mListGeneration;

					@Override
					public void refreshUI(Message msg) {
						if (mGeneration != mListGeneration) {
							return;
						}
						mListView.setVisibility(View.VISIBLE);
						mNoInfoTextView.setVisibility(View.GONE);
						switch (msg.what) {
						// arg1 is compared with the page just loaded as a total. For example, with
						// mPage 1 and arg1 3 the button appears and mPage becomes 2; with mPage 3
						// and arg1 3 the footer hides.
						case 1:
							mButtonMore.setText(R.string.Common_Text_More);
							List<CompanyLotteryObject> mlist = (List<CompanyLotteryObject>) msg.obj;
							if (mlist != null) {
								CompanyLotteryAdapter.mCompanyLotteryObjects.addAll(mlist);
								// The received list is cleared after its items are copied into the
								// shared list.
								CommonUtil.listClear(mlist);
							}
							mCompanyLotteryAdapter.notifyDataSetChanged();
							if (mPage == 1) {
								mListView.setSelection(0);
							}
							if (mPage >= msg.arg1) {
								mFooterEnd.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
							} else {
								mFooterEnd.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						// Only an empty first page swaps the list for the no-info text. An empty
						// later page just hides the footer.
						case BaseRunnable.RESULT_EMPTY_DATA:
							mFooterEnd.setVisibility(View.GONE);
							if (mPage == 1) {
								mButtonMore.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
								mNoInfoTextView.setVisibility(View.VISIBLE);
							}
							break;
						// mPage is not advanced here, so tapping the error button requests the
						// same page again.
						default:
							mListView.setVisibility(View.VISIBLE);
							mNoInfoTextView.setVisibility(View.GONE);
							mFooterEnd.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Common_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						}
						// Reached after every outcome of a current-generation result, so the lock
						// is always released once the UI is updated.
						mCustomProgressDialog.hide();
						CompanyLotteryRunnableLock = false;
					}
				});
			}
			mCompanyLotteryRunnable.mOperation = "list";
			mCompanyLotteryRunnable.mPage = mPage;
			mCompanyLotteryRunnable.mPageSize = mPageSize;
			mCompanyLotteryRunnable.mCmd=mCmd;
			// The key is read fresh for each request rather than taken from mLoginKey.
			mCompanyLotteryRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			new Thread(mCompanyLotteryRunnable).start();
		}
	}
	
	/**
	 * The runnable is built once and reused, with operation, key and id overwritten on each call.
	 * A result of 1 reloads the list from page one. Other results show msg.obj as a toast.
	 */
	public void startCompanyLotteryDelRunnable(String id,String loginKey) {
		if (mCompanyLotteryDelRunnable == null) {
			mCompanyLotteryDelRunnable = new CompanyLotteryRunnable(new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 0:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					case 1:
						mApplicationUtil.ToastShow(mContext, "2131231214");
						clearListView();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
				}
			});
		}
		mCompanyLotteryDelRunnable.mOperation = "delete";
		mCompanyLotteryDelRunnable.mLoginKey = loginKey;
		mCompanyLotteryDelRunnable.mId=id;
		new Thread(mCompanyLotteryDelRunnable).start();
	}
	
	@Override
	protected void onDestroy() {
		// The static list outlives this activity, so it is emptied here.
		CommonUtil.listClear(CompanyLotteryAdapter.mCompanyLotteryObjects);
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				Intent intent=new Intent(mContext, CompanyLotteryEditActivity.class);
				// The request code is checked in onActivityResult to trigger a reload.
				startActivityForResult(intent, R.id.requestcode_edit_lottery);
				break;
			case R.id.common_more_btn:
				// If a request is already running, the lock makes the next call do nothing, and
				// the loading text stays until that result arrives.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startCompanyLotteryRunnable();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 下载图片监听器，只有用户可见时才去下载
	 */
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { 
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// ListIsScroll is not declared in this class. It is true during touch scrolling or
				// fling and false when idle.
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		// Reads the holder and position tags of each visible row. It loads the logo whose path is
		// stored in the image view's tag, only for positions below mPageSize * mPage; for example,
		// with mPage 2 that covers positions 0 to 19.
		private void showImage(AbsListView view) {
			CompanyLotteryAdapter.ViewHolder mViewHolder;
			final int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				mViewHolder = (CompanyLotteryAdapter.ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						final int position = Common.objectToInteger(positionObj);
						if (position < mPageSize * mPage) {
							Object picObj = mViewHolder.logo.getTag();
							if (picObj != null) {
								String pic = (String) picObj;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.logo,
										pic, -1);
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Goes through the parent's adapter, which wraps the list adapter once a footer is added,
		// to get the item at the clicked position.
		CompanyLotteryObject item = (CompanyLotteryObject)((Adapter)parent.getAdapter()).getItem(position);
		Intent intent = new Intent(this,CompanyLotteryWinnerList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the edit screen triggers a reload. Other results leave the list as
		// it is.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case R.id.requestcode_edit_lottery:
				mCustomProgressDialog.show();
				clearListView();
				break;
			default:
				break;
			}
		}
	}
}
