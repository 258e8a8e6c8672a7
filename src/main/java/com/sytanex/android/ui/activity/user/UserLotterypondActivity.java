/*
 * Shows the user's lottery pond as a paged list split into two tabs, state 0 for drawn prizes and
 * state 1 for redeemed ones. Each fetch runs a single reused UserLotterypondRunnable on a new
 * Thread, and its refreshUI callback appends the page to the adapter's static list, moves mPage
 * forward and sets the More footer. The lock field allows one fetch at a time, and mReloadPending
 * queues a page-1 reload behind a running fetch. Choosing a drawn prize opens the redeem screen
 * for a result, and a successful redeem switches to the redeemed tab and reloads it.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserLotterypondAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserLotterypondObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserLotterypondRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

/**
 * 我的奖池
 * 
 */

public class UserLotterypondActivity extends BaseActivity {

	private CustomProgressDialog mCustomProgressDialog;

	private RadioGroup mRadioGroup01;
	private ListView mListView01;
	private Button mButtonMore;
	private View mFooterEnd;
	private TextView mNoInfoTextView;

	private UserLotterypondAdapter mUserLotterypondAdapter;
	private UserLotterypondRunnable mUserLotterypondRunnable;
	private UserLotterypondObject mUserLotterypondObject;

	private int mPage = 1;
	private int mPageSize = 10;
	/**
	 * Holds the checked radio button id, which picks the runnable's mState and decides whether an
	 * item click waits for a result.
	 */
	private int radioButtonId = R.id.user_lotterypond_radiobutton_1;//已抽、已兑奖的选项

	/**
	 * Set from the redeem result, and stops onChecked from starting a second reload while check()
	 * moves the tab in code; refreshUI clears it.
	 */
	private boolean isDuiJiang = false;//兑奖成功，刷新列表

	private boolean mUserLotterypondAdapterLock = false;
	/**
	 * Set when a reload is asked for while a fetch is running, so that fetch's answer is dropped
	 * and page 1 is fetched again.
	 */
	private boolean mReloadPending = false;

	/**
	 * Read once from the launching intent and compared in onFinishRefresh to decide whether a
	 * refresh result is returned.
	 */
	private String mLotteryShakedBusinessActivity = null;//来自商家详情里面的“抽奖”，Finish刷新

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lotterypond);

		fillData();
	}

	private void fillData() {

		// The static setting is applied before createDialog so the dialog made here is built with
		// it.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		mLotteryShakedBusinessActivity = getIntent().getStringExtra(
				"LotteryShakedBusinessActivity");

		initTitle();

		initContent();
	}

	// 点击事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:// 返回
				onFinishRefresh();
				break;
			case R.id.common_more_btn:// 更多
				mButtonMore.setText(R.string.Common_Text_Loading);
				startUserLotterypondRunnable(false);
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
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Personal_My_LotteryPond));
	}

	// 设置内容
	private void initContent() {
		mNoInfoTextView = (TextView) findViewById(R.id.common_list_view_no_info);

		mRadioGroup01 = (RadioGroup) findViewById(R.id.user_lotterypond_radiogroup);
		mRadioGroup01.setOnCheckedChangeListener(onChecked);

		mListView01 = (ListView) findViewById(R.id.common_list_view_show);
		mFooterEnd = getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The footer stays hidden until the first response decides whether more pages exist or a
		// retry is needed.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mListView01.addFooterView(mFooterEnd);
		
		mUserLotterypondAdapter = new UserLotterypondAdapter(mContext, this);
		mListView01.setAdapter(mUserLotterypondAdapter);
		mListView01.setDivider(null);
		mListView01.setDividerHeight(0);
		mListView01.setFocusable(false);//焦点问题

		mListView01.setOnItemClickListener(onItemClick);

		mListView01.setOnScrollListener(onScroll);

		startUserLotterypondRunnable(true);
	}

	private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {//group为父容器RadioGroup，checkedId为选中的RadioButton的Id
			// While isDuiJiang is true, onActivityResult has already reset the list and requested
			// the reload, so this handler does nothing.
			if (!isDuiJiang) {		//兑奖成功，刷新列表时进行标记、防止错误使点击事件生效至下面

				radioButtonId = group.getCheckedRadioButtonId();// 选中的Id

				mListView01.clearTextFilter();
				mPage = 1;
				// The adapter list is cleared here and again inside
				// startUserLotterypondRunnable(true); if a fetch is running, that call only marks
				// a pending reload.
				CommonUtil.listClear(UserLotterypondAdapter.mUserLotterypondObjects);

				startUserLotterypondRunnable(true);

			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mUserLotterypondObject = (UserLotterypondObject) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(mContext, UserDuiJiangActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("mUserLotterypondObject", mUserLotterypondObject);
			extras.putInt("radioButtonId", radioButtonId);
			intent.putExtras(extras);
			
			// Drawn prizes open for a result so a redeem can refresh this list; redeemed prizes
			// are only viewed, and any other id starts nothing.
			if(R.id.user_lotterypond_radiobutton_1 == radioButtonId) {//已抽奖，兑奖后返回奖池刷新
				startActivityForResult(intent, R.id.requestcode_lotterypond_refresh);
			}else if(R.id.user_lotterypond_radiobutton_2 == radioButtonId) {//已兑奖，浏览
				startActivity(intent);
			}
		}
	};

	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// ListIsScroll is inherited state, and images are requested only once scrolling
				// stops.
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
				UserLotterypondAdapter.ViewHolder mViewHolder = (UserLotterypondAdapter.ViewHolder) view
						.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object progress = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (progress != null) {
						int position = Common.objectToInteger(progress);
						// Loads images only for rows below mPageSize * mPage; after the first page
						// arrives mPage is 2, so the bound is 20.
						if (position < mPageSize * mPage) {
							Object url = mViewHolder.img.getTag();
							if (url != null) {
								String pic = (String) url;
								// The return value is ignored; the call only runs before the
								// static image loader is used.
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader
										.showImageAsyn(mViewHolder.img, pic,
												-1);
							}
						}
					}
				}
			}
		}
	};

	// 获取数据
	private void startUserLotterypondRunnable(boolean isChanged) {

		// The lock lets only one request run at a time. Calls made while it is held do nothing,
		// including More taps, except a reload, which starts once the running request answers.
		// refreshUI releases it after every outcome.
		if (!mUserLotterypondAdapterLock) {

			mCustomProgressDialog.show();

			mUserLotterypondAdapterLock = true;
			mListView01.setVisibility(View.VISIBLE);

			if (isChanged) {

				mListView01.clearTextFilter();
				mPage = 1;
				CommonUtil
						.listClear(UserLotterypondAdapter.mUserLotterypondObjects);
				mUserLotterypondAdapter.notifyDataSetChanged();
			}

			// 数据更新后UI更新
			if (mUserLotterypondRunnable == null) {
				mUserLotterypondRunnable = new UserLotterypondRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// A reload was queued, so this answer belongs to the old tab or
								// page and is discarded; the dialog stays shown and the lock is
								// released only to be taken again at once by the restart.
								if (mReloadPending) {
									mReloadPending = false;
									mUserLotterypondAdapterLock = false;
									startUserLotterypondRunnable(true);
									return;
								}
								switch (msg.what) {
								case 1: // 更新成功

									mButtonMore
											.setText(R.string.Common_Text_More);

									@SuppressWarnings("unchecked")
									List<UserLotterypondObject> mlist = (List<UserLotterypondObject>) msg.obj;
									if (mlist != null) {
										UserLotterypondAdapter.mUserLotterypondObjects
												.addAll(mlist);
									}

									mListView01.setVisibility(View.VISIBLE);
									mNoInfoTextView.setVisibility(View.GONE);

									// msg.arg1 is compared with the page just fetched: with arg1 =
									// 3, fetching page 3 hides More, and mPage then becomes 4.
									if (mPage >= msg.arg1) {
										mFooterEnd.setVisibility(View.GONE);
										mButtonMore
												.setVisibility(View.GONE);
									} else {
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore
												.setVisibility(View.VISIBLE);
									}

									mPage++;
									mUserLotterypondAdapter
											.notifyDataSetChanged();
									break;
								default:
									// Code 200 means no rows; the empty-state text replaces the
									// list only on page 1, so rows from earlier pages stay
									// visible.
									if (200 == msg.what) { // 数据不存在
										mFooterEnd.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);

										if (1 == mPage) {
											mListView01
													.setVisibility(View.GONE);
											mNoInfoTextView
													.setVisibility(View.VISIBLE);
										}
									} else { // 加载失败

										// On failure mPage is not advanced, so tapping the retry
										// button fetches the same page again.
										mApplicationUtil.ToastShow(mContext,
												msg.obj.toString());

										mListView01.setVisibility(View.VISIBLE);
										mNoInfoTextView
												.setVisibility(View.GONE);

										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore
												.setText(R.string.Common_Text_LoadError);
										mButtonMore
												.setVisibility(View.VISIBLE);
									}

									break;
								}

								mCustomProgressDialog.hide();

								// The lock is released after every outcome; this is the only place
								// it is cleared apart from the pending-reload path.
								mUserLotterypondAdapterLock = false;

								if(isDuiJiang) {
									isDuiJiang = false;
								}
							}
						});
			}

			// 分页信息
			mUserLotterypondRunnable.mPage = mPage;
			// The runnable instance is reused, so all request fields are rewritten before each
			// start to match the current page and tab.
			mUserLotterypondRunnable.mPageSize = mPageSize;
			// 登录key
			mUserLotterypondRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			// 坐标y
			mUserLotterypondRunnable.mCoord_y = Float.valueOf(ManageData.getMapInfo().sLatitude);
			// 坐标x
			mUserLotterypondRunnable.mCoord_x = Float.valueOf(ManageData.getMapInfo().sLongitude);
			
			// Tab 1 sends state 0 and tab 2 sends state 1; any other id keeps the state from the
			// last request.
			if (R.id.user_lotterypond_radiobutton_1 == radioButtonId) {
				mUserLotterypondRunnable.mState = 0; // 已抽奖
			} else if (R.id.user_lotterypond_radiobutton_2 == radioButtonId) {
				mUserLotterypondRunnable.mState = 1; // 已兑奖
			}
			
			// Each request gets a new Thread running the same runnable object, and the lock keeps
			// two of them from overlapping.
			new Thread(mUserLotterypondRunnable).start();
		} else if (isChanged) {
			mReloadPending = true;
		}
	}

	// 销毁
	@Override
	protected void onDestroy() {
		// The adapter's row list is static, so it is emptied here so that a new instance of this
		// screen starts with no rows.
		CommonUtil.listClear(UserLotterypondAdapter.mUserLotterypondObjects);

		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	// 兑奖成功，返回奖池，刷新数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.requestcode_lotterypond_refresh:
				isDuiJiang = data.getBooleanExtra("DuiJiang", false);
				if(isDuiJiang) {
					// After a successful redeem the list moves to the redeemed tab; without
					// DuiJiang the current tab is still reloaded from page 1 by the call below.
					radioButtonId = R.id.user_lotterypond_radiobutton_2;
					mRadioGroup01.check(radioButtonId);//设置默认选项，刷新列表

					mListView01.clearTextFilter();
					mPage = 1;
					CommonUtil.listClear(UserLotterypondAdapter.mUserLotterypondObjects);
				}
				
				startUserLotterypondRunnable(true);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		onFinishRefresh();
		super.onBackPressed();
	}
	
	private void onFinishRefresh() {
		// The constant is on the left, so a missing extra (null) simply skips setting the result.
		if("LotteryShakedBusinessActivity".equals(mLotteryShakedBusinessActivity)) {
			Intent data = new Intent();
			this.setResult(R.id.requestcode_businessinfo_refresh, data);
		}
		finish();
	}
	
}
