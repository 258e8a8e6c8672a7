/*
 * Shows the discount-activity home screen: a list of businesses loaded page by page on background
 * threads, with a header image from a separate request and a side menu whose entries change the
 * filters and reload. onCreate builds the progress dialog, title bar and list, then starts both
 * requests. Each request goes through a runnable that is created once and reused; its fields are
 * refilled before every start, and its callback updates the views and then releases a boolean
 * lock. The page counter, page size and filter fields are shared by the menu handlers, the
 * load-more button, the scroll listener and the callbacks, so they must be set before
 * getLotBusRunnable is called.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.LotteryBusinessAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.data.object.LotteryOffLogObject;
import com.sytanex.android.ui.custom.CustomMORSideslipHelper;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryBusinessRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryOffLogRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 抽奖首页(优惠活动主页)
 * */
public class LotteryActivity extends BaseActivity {
	/**
	 * mContentll and mMenull are the two panels handed to the sideslip helper in initContent.
	 */
	private LinearLayout					mContentll;
	private LinearLayout					mMenull;
	private LinearLayout					mMenuSeachll;
	private LinearLayout					mMenuNewll;
	private LinearLayout					mMenuNearll;
	private LinearLayout					mMenuFreell;
	private LinearLayout					mMenuPreferentialll;
	private LinearLayout					mMenuVouchersll;
	private LinearLayout					mMenuVisitll;
	private LinearLayout					mListNoInfoll;
	private ListView						mListView;
	private View							mFooterEnd;
	private Button							mButtonMore;
	private View							mHeaderView;
	private ImageView						mImageView;
	private LotteryBusinessAdapter			mLotBusAdapter;					// 优惠商家adapter
	private LotteryOffLogRunnable			mLotOffLogRunnable;
	private LotteryBusinessRunnable			mLotBusRunnable;
	// 变量
	private CustomProgressDialog			mCustomProgressDialog;
	/**
	 * Next page to request, counting from 1. Every menu filter resets it to 1, which makes
	 * getLotBusRunnable empty the list first; each successful page adds one.
	 */
	private int								mPage					= 1;
	/**
	 * Also bounds which rows showImage loads, through mPageSize * mPage.
	 */
	private int								mPageSize				= 6;
	/**
	 * Set when a business-list request starts and cleared only at the end of its callback, so taps
	 * during a load are dropped rather than queued, and the shared runnable is never started twice
	 * at once.
	 */
	private boolean							mLotBusRunLock			= false;		// 锁定
	/**
	 * Same guard for the header-image request, released in its callback whatever the result.
	 */
	private boolean							LotOffLogRunLock		= false;		// 锁定
	// *****************侧面菜单***********************
	private CustomMORSideslipHelper			mCusMORHelper;
	// *****************侧面菜单***********************
	private String							mType					= null;			// 类别：1免费2代金券3优惠
	/**
	 * Only the newest entry sets this to 1; every other menu entry sets it back to 0.
	 */
	private int								mNew					= 0;			// 筛选：1最新
	protected boolean						RadioButtonBusinessClicked=false;

	/**
	 * Only the favourites entry sets "1", and only that entry checks for a login key.
	 */
	private String							mIsVisit				="0";			// 是否是我喜欢的， 0：否 1:是


	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// *****************侧面菜单***********************
			if (mCusMORHelper != null && mCusMORHelper.IsMenu()) {
				mCusMORHelper.Scorll();
			}
			// *****************侧面菜单***********************
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Sets the inherited ListIsScroll flag while the list moves; images are requested only
			// once scrolling stops, in showImage.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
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

		// Walks the visible child views, reads the ViewHolder and position the adapter stored as
		// tags, and starts async loading of the URL kept in the thumbnail's own tag. Children with
		// no ViewHolder tag are skipped.
		private void showImage(AbsListView view) {
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				LotteryBusinessAdapter.ViewHolder mViewHolder = (LotteryBusinessAdapter.ViewHolder) view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						int position = Common.objectToInteger(positionObj);
						// Only positions below mPageSize * mPage are loaded: after the first page
						// arrives mPage is 2, so with size 6 positions 0 to 11 pass.
						if (position < mPageSize * mPage) {
							Object picObj = mViewHolder.simg.getTag();
							if (picObj != null) {
								String pic = (String) picObj;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.simg, pic, -1);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Opens the detail screen for the tapped business unless the side menu helper reports IsMenu.
	 * The header and footer were added without data objects, so getItemAtPosition gives null for
	 * them and the method returns.
	 */
	private AdapterView.OnItemClickListener	onItemClick	= new AdapterView.OnItemClickListener() {
		HashMap<String, String>	hm;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// *****************侧面菜单***********************
			if (mCusMORHelper == null || !mCusMORHelper.IsMenu()) {
				// *****************侧面菜单***********************
				LotteryBusinessObject item = (LotteryBusinessObject) parent.getItemAtPosition(position);
				if (item == null)
					return;
				Intent intent = new Intent(mContext, LotteryBusinessInfoActivity.class);
				intent.putExtra("id", item.cId);
				startActivity(intent);
			}

		}
	};

	private View.OnClickListener					onClick			= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the title buttons, the side menu entries and the header image. Each filter
			// entry resets paging to page 1 with size 6, sets its own mType, mNew and mIsVisit
			// combination, reloads, then calls Scorll on the side menu helper.
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				Intent i = new Intent(mContext, LotterySearchprizesActivity.class);
				if (i != null)
					startActivity(i);
				break;
			case R.id.lot_bus_searchll:
				Intent intent11 = new Intent(mContext, LotterySearchprizesActivity.class);
				startActivity(intent11);
				// *****************侧面菜单***********************
				mCusMORHelper.Scorll();
				// *****************侧面菜单***********************

				break;
			// Newest: no type, mNew set to 1.
			case R.id.lot_bus_newll:
				mPage = 1;
				mPageSize = 6;
				mType = null;
				mIsVisit = "0";
				mNew = 1;
				getLotBusRunnable();
				// *****************侧面菜单***********************
				mCusMORHelper.Scorll();
				// *****************侧面菜单***********************
				break;
			// All filters back to defaults; location is still sent by getLotBusRunnable.
			case R.id.lot_bus_nearll:
				mPage = 1;
				mPageSize = 6;
				mType = null;
				mIsVisit = "0";
				mNew = 0;
				getLotBusRunnable();
				// *****************侧面菜单***********************
				mCusMORHelper.Scorll();
				// *****************侧面菜单***********************
				break;
			case R.id.lot_bus_freell:
				mPage = 1;
				mPageSize = 6;
				mType = "1";
				mIsVisit = "0";
				mNew = 0;
				getLotBusRunnable();
				// *****************侧面菜单***********************
				mCusMORHelper.Scorll();
				// *****************侧面菜单***********************
				break;
			case R.id.lot_bus_preferentialll:
				mPage = 1;
				mPageSize = 6;
				mType = "3";
				mIsVisit = "0";
				mNew = 0;
				getLotBusRunnable();
				// *****************侧面菜单***********************
				mCusMORHelper.Scorll();
				// *****************侧面菜单***********************
				break;
			case R.id.lot_bus_vouchersll:
				mPage = 1;
				mPageSize = 6;
				mType = "2";
				mIsVisit = "0";
				mNew = 0;
				getLotBusRunnable();
				mCusMORHelper.Scorll();
				break;
			case R.id.lot_bus_visitll:// 我喜欢的
				mPage = 1;
				mPageSize = 6;
				mIsVisit = "1";
				mType = null;
				mNew = 0;
				// The favourites list needs a login key. With an empty key the login screen is
				// started for a result instead, and the filters set above are kept, so
				// onActivityResult reloads favourites directly.
				if (!"".equals(ManageData.mConfigObject.sLoginKey)) {
					getLotBusRunnable();

				} else {
					Intent intent = new Intent(mContext, UserLoginActivity.class);
					intent.putExtra("mActivity", "mLotteryActivity");
					startActivityForResult(intent, R.id.requestcode_lottery_refresh);
				}
				// Runs in both branches, whether or not a request started.
				mCusMORHelper.Scorll();
				break;

			case R.id.img:// 官方查看
				startActivity(new Intent(mContext, LotteryOfficialInfoActivity.class));
				break;
			default:
				break;
			}

		}
	};

	/*
	 * @内容：打开成功后使用的构造方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs first so the dialog exists before any request; fillData runs after
		// setContentView because it looks views up by id.
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_lottery);
		fillData();
	}

	/**
	 * @内容：填充内容
	 * */
	private void fillData() {
		initTitle();
		initContent();
		getContent();
	}

	/**
	 * @内容：获取内容
	 * */
	private void getContent() {
		// The two requests run on separate threads with separate locks, so neither waits for the
		// other.
		getLotOffLogRunnable();
		getLotBusRunnable();
	}

	/**
	 * @内容：官方
	 * */
	private void getLotOffLogRunnable() {
		if (!LotOffLogRunLock) {
			LotOffLogRunLock = true;
			if (mLotOffLogRunnable == null) {
				// The callback is built only once, together with the runnable, and reused on later
				// calls.
				mLotOffLogRunnable = new LotteryOffLogRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// On what 1 the message carries a LotteryOffLogObject whose cImg is
							// loaded into the header image; any other result leaves the header
							// unchanged.
							LotteryOffLogObject item = (LotteryOffLogObject) msg.obj;
							ApplicationUtil.getManageData();
							ManageData.mAsynImageLoader.showImageAsyn(mImageView, item.cImg, -2);// 开奖活动剪切
							break;

						default:
							break;
						}
						LotOffLogRunLock = false;
					}
				});
			}
			// Reuses the list's paging values, which are 1 and 6 at start-up, the only time
			// getContent calls this.
			mLotOffLogRunnable.mPage = mPage;
			mLotOffLogRunnable.mPageSize = mPageSize;
			// Community and city ids are stored as strings in the config and converted with
			// Common.objectToInteger.
			mLotOffLogRunnable.mCid = Common.objectToInteger(ManageData.mConfigObject.sCommunityId);
			mLotOffLogRunnable.mCity = Common.objectToInteger(ManageData.mConfigObject.sCityId);
			mLotOffLogRunnable.mPosi = 24;// 首页抽奖广告位
			new Thread(mLotOffLogRunnable).start();
		}
	}

	/**
	 * @内容：初始化内容
	 * */
	private void initContent() {
		// Content
		mContentll = (LinearLayout) findViewById(R.id.contentll);
		mMenull = (LinearLayout) findViewById(R.id.menull);
		mMenuSeachll = (LinearLayout) findViewById(R.id.lot_bus_searchll);
		mMenuNewll = (LinearLayout) findViewById(R.id.lot_bus_newll);
		mMenuNearll = (LinearLayout) findViewById(R.id.lot_bus_nearll);
		mMenuFreell = (LinearLayout) findViewById(R.id.lot_bus_freell);
		mMenuPreferentialll = (LinearLayout) findViewById(R.id.lot_bus_preferentialll);
		mMenuVouchersll = (LinearLayout) findViewById(R.id.lot_bus_vouchersll);
		mMenuVisitll = (LinearLayout) findViewById(R.id.lot_bus_visitll);

		mMenuSeachll.setOnClickListener(onClick);
		mMenuNewll.setOnClickListener(onClick);
		mMenuNearll.setOnClickListener(onClick);
		mMenuFreell.setOnClickListener(onClick);
		mMenuPreferentialll.setOnClickListener(onClick);
		mMenuVouchersll.setOnClickListener(onClick);
		mMenuVisitll.setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.listview);
		mListNoInfoll = (LinearLayout) findViewById(R.id.listview_no_infoll);
		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The button starts hidden with the load-error text; the first list callback makes it
		// visible and sets its final text.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		// Retries or loads the next page with the current mPage and filters; it shows the loading
		// text until the callback sets More or LoadError.
		mButtonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mButtonMore.setText(R.string.Common_Text_Loading);
				getLotBusRunnable();
			}
		});

		mHeaderView = getLayoutInflater().inflate(R.layout.activity_lotteryadv, null);
		mImageView = (ImageView) mHeaderView.findViewById(R.id.img);
		mImageView.setOnClickListener(onClick);

		mLotBusAdapter = new LotteryBusinessAdapter(mContext);
		// Header and footer are added before setAdapter, which older Android versions require.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterEnd);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);

		mListView.setAdapter(mLotBusAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setOnScrollListener(onScroll);

		// *****************侧面菜单***********************
		mCusMORHelper = new CustomMORSideslipHelper(mContext, mContentll, mMenull, 140);
		mCusMORHelper.Building();
		// *****************侧面菜单***********************
	}

	/**
	 * @内容：初始化标题
	 * */
	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitleTv = (TextView) findViewById(R.id.common_top_title);
		mTitleTv.setText("优惠活动");
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.hangye_btn);
	}

	/**
	 * @内容：初始化变量
	 * */
	private void initVar() {
		// 默认无法返回
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	/**
	 * @内容：获取优惠商家列表
	 * */
	private void getLotBusRunnable() {
		// When mPage is 1 the adapter list is emptied and redrawn before the request, so new rows
		// never mix with rows from an earlier filter; later pages append.
		if (!mLotBusRunLock) {
			if (mPage == 1) {
				CommonUtil.listClear(mLotBusAdapter.mLotteryBusinessObjects);
				mLotBusAdapter.notifyDataSetChanged();
			}
			// Shown here and hidden at the end of the callback, whatever the result.
			mCustomProgressDialog.show();
			mLotBusRunLock = true;
			if (mLotBusRunnable == null) {
				mLotBusRunnable = new LotteryBusinessRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// Every result first shows the list, footer and button and hides the empty
						// view; the cases below then narrow that.
						mListView.setVisibility(View.VISIBLE);
						mFooterEnd.setVisibility(View.VISIBLE);
						mButtonMore.setVisibility(View.VISIBLE);
						mListNoInfoll.setVisibility(View.GONE);
						switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Common_Text_More);
							// msg.arg1 is compared with the page just loaded. Page 2 with arg1 2
							// gives 2 >= 2, so the footer hides and no further page can be asked
							// for; page 1 with arg1 3 keeps it, and mPage becomes 2.
							if (mPage >= msg.arg1) {
								mFooterEnd.setVisibility(View.GONE);
							}
							mPage++;
							@SuppressWarnings("unchecked")
							List<LotteryBusinessObject> mlist = (ArrayList<LotteryBusinessObject>) msg.obj;
							if (mlist != null) {
								mLotBusAdapter.mLotteryBusinessObjects.addAll(mlist);
								// The received list is emptied after its items are copied into the
								// adapter's list.
								CommonUtil.listClear(mlist);
							}
							mLotBusAdapter.notifyDataSetChanged();
							break;
						// On an empty result the footer is hidden. On page 1 the list is also
						// emptied and the no-info view shown; on a later page the rows already
						// loaded stay.
						case BaseRunnable.RESULT_EMPTY_DATA:// 没有数据返回，则显示无商家图片
							mFooterEnd.setVisibility(View.GONE);
							if (1 == mPage) {
								mListView.clearTextFilter();
								mLotBusAdapter.mLotteryBusinessObjects.clear();
								mLotBusAdapter.notifyDataSetChanged();
								mListNoInfoll.setVisibility(View.VISIBLE);
							}
							break;
						default:
							// Other result codes carry a message in msg.obj, shown as a toast.
							// mPage is left unchanged, so tapping the load-error button asks for
							// the same page again.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							mListView.setVisibility(View.VISIBLE);
							mFooterEnd.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Common_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						}
						mCustomProgressDialog.hide();
						// The lock is released last, after all view updates for this result.
						mLotBusRunLock = false;
					}
				});
			}
			// The shared runnable's paging, location and filter fields are reassigned on every
			// call. mLoginKey is assigned only when iLoginType is 0.
			mLotBusRunnable.mPage = mPage;
			mLotBusRunnable.mPageSize = mPageSize;
			// Latitude goes into the y coordinate and longitude into the x coordinate.
			mLotBusRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
			mLotBusRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
			mLotBusRunnable.mType = mType;
			mLotBusRunnable.mNew = mNew;
			mLotBusRunnable.mIsVisit = mIsVisit;
			if (ManageData.mConfigObject.iLoginType == 0) {
				mLotBusRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			}
			mLotBusRunnable.mCity = ManageData.mConfigObject.sCity;
			new Thread(mLotBusRunnable).start();
		}
	}

	/**
	 * @内容：处理回馈值
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. For the login request a true isRefresh extra reloads the list
		// with the favourites filters set before login.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.requestcode_lottery_refresh:
				boolean isRefresh = data.getBooleanExtra("isRefresh", false);
				if (isRefresh)
					getLotBusRunnable();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
