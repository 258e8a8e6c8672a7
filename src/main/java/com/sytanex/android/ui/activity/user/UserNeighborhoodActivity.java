/*
 * Shows a paged list of neighbours, either for the community id passed in as the mXid extra or,
 * without it, under the user's own neighbourhood title. Each fetch runs a reused
 * UserNeighborhoodRunnable on a new Thread with the login key, user id, page and mXid. Its
 * refreshUI callback appends rows to the adapter's static list, advances mPage and sets the More
 * footer. A lock flag lets only one fetch run, and calls made while it is held, including More
 * taps, do nothing. Tapping a neighbour opens their albums.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserNeighborhoodAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserNeighborhoodRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

/**
 * 查看小区邻居
 * 
 */

public class UserNeighborhoodActivity extends BaseActivity {

	/**
	 * Stays null when the intent has no extras or no mXid key; it selects the title and is passed
	 * to every request.
	 */
	public String mXid = null;//小区Id
	
	private int mPage = 1;
	private int mPageSize = 10;

	private ListView mListView;
	private Button mButtonMore;
	private View mFooterEnd;
	private TextView mNoInfoText;
	private CustomProgressDialog mCustomProgressDialog;

	private UserNeighborhoodAdapter mUserNeighborhoodAdapter;
	private UserNeighborhoodRunnable mUserNeighborhoodRunnable;

	/**
	 * Set when a fetch starts and cleared only in refreshUI, so a More tap during a fetch is
	 * ignored rather than queued.
	 */
	private boolean mUserNeighborhoodRunnableLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_layout);

		fillData();

	}

	private void fillData() {

		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mXid = extras.getString("mXid");
		}
		
		initTitle();

		initContent();
	}

	// 点击事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:// 返回
				finish();
				break;
			case R.id.common_more_btn:// 更多
				mButtonMore.setText(R.string.Common_Text_Loading);
				startUserNeighborhoodRunnable();
				break;
			default:
				break;
			}
		}
	};

	// 设置标题
	private void initTitle() {
		// 返回按钮
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		// 标题
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(getString(R.string.User_Personal_My_Neighborhood));
		// When CommonUtil.isNull reports a community id, the fixed title text replaces the
		// resource title set just above.
		if(!CommonUtil.isNull(mXid)) {
			mTitle.setText("小区邻居");
		}
	}

	// 设置内容
	private void initContent() {
		mNoInfoText = (TextView) findViewById(R.id.common_list_view_no_info);

		mListView = (ListView) findViewById(R.id.common_list_view_show);
		
		mUserNeighborhoodAdapter = new UserNeighborhoodAdapter(mContext,
				this);
		
		mFooterEnd = getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The button starts with the load-error text and the footer stays hidden until the first
		// response sets both.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(mFooterEnd);
		
		mListView.setAdapter(mUserNeighborhoodAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);//焦点问题
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				UserNeighborhoodObject mUserNeighborhoodObject = (UserNeighborhoodObject) adapterView
						.getItemAtPosition(position);

				Intent intent = new Intent(mContext, UserAlbumsActivity.class);
				Bundle extras = new Bundle();
				// The neighbour's cUid is converted with Common.objectToInteger and passed as mUid
				// to the albums screen.
				extras.putInt("mUid", Common.objectToInteger(mUserNeighborhoodObject.cUid));
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(onScroll);

		startUserNeighborhoodRunnable();
	}

	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 列表自由滚动状态
				ListIsScroll = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		private void showImage(final AbsListView view) {
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				UserNeighborhoodAdapter.ViewHolder mViewHolder = (UserNeighborhoodAdapter.ViewHolder) view
						.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object progress = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (progress != null) {
						int position = Common.objectToInteger(progress);
						// Only rows below mPageSize * mPage get images; with mPage = 3 after two
						// pages, rows 0 to 29 qualify.
						if (position < mPageSize * mPage) {
							Object url = mViewHolder.userimg.getTag();
							if (url != null) {
								String head = (String) url;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader
										.showImageAsyn(mViewHolder.userimg, head, -1);
							}
						}
					}
				}
			}
		}
	};

	// 销毁
	@Override
	protected void onDestroy() {
		CommonUtil.listClear(UserNeighborhoodAdapter.mUserNeighborhoodObjects);
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	private void startUserNeighborhoodRunnable() {
		if (!mUserNeighborhoodRunnableLock) {
			mUserNeighborhoodRunnableLock = true;

			mCustomProgressDialog.show();
			// 数据更新后UI更新
			if (mUserNeighborhoodRunnable == null) {
				mUserNeighborhoodRunnable = new UserNeighborhoodRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								// Each response first brings the list back and hides the empty
								// text, and the cases below undo this where needed.
								mNoInfoText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);

								switch (msg.what) {
								case 1: // 更新成功

									mButtonMore
											.setText(R.string.Common_Text_More);

									List<UserNeighborhoodObject> mList = (List<UserNeighborhoodObject>) msg.obj;
									if (mList != null) {
										UserNeighborhoodAdapter.mUserNeighborhoodObjects
												.addAll(mList);
										// The rows are already copied into the adapter list by
										// addAll, so clearing the received list leaves the shown
										// rows intact.
										CommonUtil.listClear(mList);
									}

									// msg.arg1 is compared with the page just fetched: with arg1 =
									// 2, More hides after page 2, and mPage then becomes 3.
									if (mPage >= msg.arg1) {
										mFooterEnd.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
									} else {
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
									}

									mPage++;
									mUserNeighborhoodAdapter
											.notifyDataSetChanged();
									break;
								default:
									if (200 == msg.what) { // 数据不存在
										// With no rows on page 1 the empty text replaces the list;
										// on later pages the loaded rows stay and only More hides.
										if (1 == mPage) {
											mListView.setVisibility(View.GONE);
											mNoInfoText
													.setVisibility(View.VISIBLE);
										}
										mFooterEnd.setVisibility(View.GONE);
									} else {
										// 加载失败
										mButtonMore
												.setText(R.string.Common_Text_LoadError);

										// mPage is not advanced on failure, so the retry button
										// fetches the same page again.
										mApplicationUtil.ToastShow(mContext,
												msg.obj.toString());
										mFooterEnd.setVisibility(View.VISIBLE);
									}
									break;
								}
								mCustomProgressDialog.hide();

								// The dialog hides and the lock is released after every outcome,
								// so the next More tap can start a fetch.
								mUserNeighborhoodRunnableLock = false;
							}
						});
			}

			// 登录key
			mUserNeighborhoodRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			// 分页信息
			mUserNeighborhoodRunnable.mPage = mPage;
			// The runnable is reused, so every request field is reset before each start; mPage
			// points at the next page to fetch.
			mUserNeighborhoodRunnable.mPageSize = mPageSize;
			// 当前用户ID
			mUserNeighborhoodRunnable.mUid_send = ManageData.mConfigObject.sLoginId;
			mUserNeighborhoodRunnable.mXid = mXid;
			
			// A new Thread runs the same runnable object each time, and the lock keeps two of them
			// from running at once.
			new Thread(mUserNeighborhoodRunnable).start();
		}

	}
}
