/*
 * Shows a paged list of official lottery records and lets the user shake the phone to draw one. A
 * page-loader thread fills the adapter's static record list, and its callback selects the first
 * record, resizes the list and hides the load-more footer on the last page. The accelerometer is
 * registered from onResume until onPause, and a shake starts the draw request when the adapter's
 * canShake flag is set. A successful draw opens a result screen whose returned values reset that
 * flag and the counter shown through HomeMainActivity; a failed draw shows a popup that leads to
 * the exchange screen. A boolean lock for each background request allows only one at a time, and
 * each lock is released in its own callback.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.LotteryOfficialAdapter;
import com.sytanex.android.data.adapter.LotteryOfficialAdapter.ViewHolder;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.data.object.LotteryOfficialObject;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.data.object.UploadShakeObject;
import com.sytanex.android.ui.activity.user.UserExchangeActivity;
import com.sytanex.android.ui.activity.wxapi.WXEntryActivity;
import com.sytanex.android.ui.custom.CustomListView;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomPullToRefreshView;
import com.sytanex.android.ui.custom.CustomPullToRefreshView.OnHeaderRefreshListener;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.lottery.GetLotteryPopRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryOfficialRunnable;
import com.sytanex.android.ui.runnable.lottery.ShakeOfficialRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 摇奖
 * 
 */
public class LotteryOfficialInfoActivity extends BaseActivity implements
		SensorEventListener {

	/**
	 * The adapter is recreated on every showLotter call, while its record list is a
	 * static shared with it.
	 */
	private LotteryOfficialAdapter mLotOffAdapter;
	private CustomPullToRefreshView mCusPulToRefView;// 下拉刷新
	private CustomListView mCusLisView;// 摇奖列表
	private View mFooterEnd;// ListView 底部View
	private Button mButtonMore;// 获取更多
	private Button mPostBtn;// 菜单
	private PopupWindow popMenu;
	private View popView;// 分享
	private CustomProgressDialog mCustomProgressDialog;// 进度条
	/**
	 * Set before a page request starts and cleared in its callback, so a tap or pull during a load
	 * starts no second thread.
	 */
	private boolean mLotOffRunLock = false;// true：锁住 runnable
	private boolean mShakeOffRunLock = false;// true：锁住 摇奖runnable
	private ShakeOfficialRunnable mShakeOffRunnable;// 摇奖线程
	private LotteryOfficialRunnable mLotOffRunnable;// 摇奖信息线程
	/**
	 * Page number counted from 1: the more button adds one, a failed load subtracts one again, and
	 * pull refresh resets it to 1.
	 */
	private int mPage = 1;// 当前页
	/**
	 * With a page size of 1, showImage treats positions below mPage as loaded; for example, page 3
	 * covers positions 0 to 2.
	 */
	private int mPageSize = 1;// 分页大小
	private LotteryOfficialNumObject mLotteryOfficialNumObject;
	private GetLotteryPopRunnable mGetPopRunnable;// 兑换红包
	private boolean mGetPopRunnableLock = false;// true:获取兑换红包锁住
	public ArrayList<String> tempImgUrl;// 传输图片
	public PopupWindow popupWindow;// 摇奖后
	private View popupWindow_view;// 摇奖后
	private LayoutInflater layoutInflater;// 加载布局
	private SensorManager mSensorManager;// 重力感应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the progress dialog and the inflater that fillData needs later, so this call
		// must come first.
		initVar();
		setContentView(R.layout.activity_lottery_officialinfo);
		// Runs after setContentView because every step inside it looks up views from that layout.
		fillData();
	}

	private void initVar() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void fillData() {
		initTitle();
		// The list view is found here, and getContent below uses it, so the order matters.
		initContent();
		getContent();
		initPopView();
	}

	private void initPopView() {
		popView = layoutInflater.inflate(
				R.layout.activity_share_popmenu_item, null, true);
		popView.findViewById(R.id.share_qq).setOnClickListener(onClick);
		popView.findViewById(R.id.share_weixin).setOnClickListener(onClick);
		popView.findViewById(R.id.sharell).setOnClickListener(onClick);
		// The share menu fills the screen and takes focus; tapping sharell closes it in onClick.
		popMenu = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setFocusable(true);
	}

	private void getContent() {
		mCusLisView.clearTextFilter();
		// Empties the shared static list first, so the callback's addAll starts from no records.
		CommonUtil.listClear(LotteryOfficialAdapter.mLotteryOfficialObjects);
		CommonUtil.setListViewHeightBasedOnChildren(mCusLisView);
		getLotOffRunnable();
	}
	
	/**
	 * ScrollView
	 */
	private ScrollView mScrollView; 

	private void initContent() {
		mCusPulToRefView = (CustomPullToRefreshView) findViewById(R.id.custompulltorefreshview);
		mCusPulToRefView.setOnHeaderRefreshListener(onHeaderRefresh);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mCusLisView = (CustomListView) findViewById(R.id.custom_listview);
		// Attaches the footer and an empty adapter before any data arrives.
		showLotter();
	}

	/**
	 * 显示列表
	 */
	private void showLotter() {
		// The footer is inflated only once and is reused on every later call.
		if (mFooterEnd == null) {
			mFooterEnd = getLayoutInflater().inflate(
					R.layout.adapter_common_footer, null);
		}
		// Removing the footer before adding it again keeps exactly one footer when showLotter runs
		// again from the more button or pull refresh.
		mCusLisView.removeFooterView(mFooterEnd);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		// Stays hidden until a page callback sets its text and shows it.
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mButtonMore.setText(R.string.Common_Text_Loading);
				// The static list is cleared next, so after the click the list holds only the new
				// page's records; on page 2 it shows page 2 alone.
				mPage += 1;
				mCusLisView.clearTextFilter();
				CommonUtil
						.listClear(LotteryOfficialAdapter.mLotteryOfficialObjects);
				showLotter();
				getLotOffRunnable();
			}
		});
		// A fresh adapter starts with no selected record; the load callback selects index 0 again.
		mLotOffAdapter = new LotteryOfficialAdapter(mContext,
				LotteryOfficialInfoActivity.this);
		mCusLisView.addFooterView(mFooterEnd);
		mCusLisView.setDivider(null);
		mCusLisView.setDividerHeight(0);
		mCusLisView.setFocusable(false);
		mCusLisView.setAdapter(mLotOffAdapter);
		mCusLisView.setEnabled(false);
		mCusLisView.setOnScrollListener(onScroll);
	}

	/**
	 * 开始摇奖
	 * @param ob
	 */
	private void stratShakeOfficialRunnable(UploadShakeObject ob) {
		// A shake that arrives while a draw request is running is ignored until the callback
		// clears the lock.
		if (!mShakeOffRunLock) {
			mShakeOffRunLock = true;
			mCustomProgressDialog.show();
			// The runnable and its callback are built once and reused for every later draw.
			if (mShakeOffRunnable == null) {
				mShakeOffRunnable = new ShakeOfficialRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								// Code 1 carries the draw result, and 58 means the draw was
								// refused; any other code only shows its message.
								switch (msg.what) {
								case 1://成功
									mLotteryOfficialNumObject = (LotteryOfficialNumObject) msg.obj;
									if (null != mLotteryOfficialNumObject) {
										soundInit(R.raw.ok,true);
										HomeMainActivity
												.setPopTextView02(Common
														.objectToString(mLotteryOfficialNumObject.cRock_num)); // 更新红包数量
										Intent intent = new Intent(mContext,
												LotteryShakedOfficialActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"mLotteryOfficialNumObject",
												mLotteryOfficialNumObject);
										// The selected record goes to the result screen along with
										// the draw result; that screen replies under
										// requestcode_official_refresh in onActivityResult.
										bundle.putSerializable(
												"mLotteryOfficialObject",
												mLotOffAdapter.mLotteryOfficialObject);
										intent.putExtras(bundle);
										startActivityForResult(intent,
												R.id.requestcode_official_refresh);
									}
									break;
								case 58://摇奖错误
									soundInit(R.raw.no,true);
									HomeMainActivity.setPopTextView02("0"); // 更新红包数量
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									// Closes the adapter's shake popup and opens the exchange
									// popup.
									getPopupWindow();
									break;
								default://返回异常
									soundInit(R.raw.no,true);
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
								}
								// Runs for every result code, so the dialog always closes and
								// shaking can start a new request.
								mCustomProgressDialog.hide();
								mShakeOffRunLock = false;
							}
						});

			}
			// These fields are set on every start because the runnable is reused; the coordinates
			// are read again at each draw.
			mShakeOffRunnable.mLid = Common.objectToInteger(ob.mLid);
			mShakeOffRunnable.mLoginkey = ob.mLoginkey;
			mShakeOffRunnable.mMobile = ob.mMobile;
			mShakeOffRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
			mShakeOffRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
			new Thread(mShakeOffRunnable).start();
		}
	}

	/**
	 * 摇奖失败后，弹出窗口
	 */
	private void getPopupWindow() {
		// 关闭已显示的摇一摇
		mLotOffAdapter.popupWindow.dismiss();
		// 获取popupWindow的布局
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_lottery_official_shaked_over, null, true);
		
		Button mButton01 = (Button) popupWindow_view
				.findViewById(R.id.lottery_official_shaked_over_back);
		LinearLayout mLinearLayout01 = (LinearLayout) popupWindow_view
				.findViewById(R.id.lottery_official_shaked_over_layout);
		Button mButton02 = (Button) popupWindow_view
				.findViewById(R.id.lottery_official_shaked_over_get);

		// All three views share the onClick handler: back and the layout close the popup, and get
		// leads to the exchange screen.
		mButton01.setOnClickListener(onClick);
		mLinearLayout01.setOnClickListener(onClick);
		mButton02.setOnClickListener(onClick);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		Rect rect = new Rect();  
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		int statusBarHeight = rect.top;
		// Popup height is the display height minus the status bar; for example, 1920 minus 75
		// gives 1845, and the window is built 2 pixels taller at 1847.
		int gao = height - statusBarHeight;
		
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, gao + 2, true) ;
		// A background drawable is set so that outside touches can close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM, -1,
				-1);
		popupWindow.update();
	}

	private void getLotOffRunnable() {
		if (!mLotOffRunLock) {
			mLotOffRunLock = true;
			mCustomProgressDialog.show();
			if (mLotOffRunnable == null) {
				mLotOffRunnable = new LotteryOfficialRunnable(
						new IRefreshUIContainer() {

							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {

								case 1:
									mButtonMore
											.setText(R.string.Common_Text_More_Activity);//获取更多
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									// When arg1 equals the current page, for example 3 on page 3,
									// the footer is hidden so no further page is offered.
									if (mPage == msg.arg1) {
										mFooterEnd.setVisibility(View.GONE);
									}
									List<LotteryOfficialObject> mlist = (ArrayList<LotteryOfficialObject>) msg.obj;
									if (null != mlist) {
										LotteryOfficialAdapter.mLotteryOfficialObjects
												.addAll(mlist);
										// The received list is cleared after its items are copied
										// into the shared list.
										CommonUtil.listClear(mlist);
									}
									// The first record becomes the selected one that shake, share
									// and the menu button read.
									if (!LotteryOfficialAdapter.mLotteryOfficialObjects
											.isEmpty()) {
										/* 初始化 */
										mLotOffAdapter.mLotteryOfficialObject = LotteryOfficialAdapter.mLotteryOfficialObjects
												.get(0);
										mLotOffAdapter.notifyDataSetChanged();
									}
									break;
								case BaseRunnable.RESULT_EMPTY_DATA:// 无数据
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									mFooterEnd.setVisibility(View.GONE);
									// If even the first page is empty, the whole list area is
									// hidden.
									if (1 == mPage) {
										mScrollView.setVisibility(View.GONE);
										mCusPulToRefView.setVisibility(View.GONE);
									}
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									// A failed page is rolled back so the retry button fetches it
									// again: if page 2 fails, mPage returns to 1, and the next
									// click asks for 2 again.
									mPage -= 1;
									mScrollView.setVisibility(View.VISIBLE);
									mCusPulToRefView.setVisibility(View.VISIBLE);
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Common_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									break;
								}
								/* 设置listview大小 */
								CommonUtil
										.setListViewHeightBasedOnChildren(mCusLisView);
								mCustomProgressDialog.hide();
								mLotOffRunLock = false;
								mScrollView.fullScroll(ScrollView.FOCUS_UP);
							}
						});

			}
			// The page fields are copied on each start because the same runnable is reused.
			mLotOffRunnable.mPage = mPage;
			mLotOffRunnable.mPageSize = mPageSize;
			new Thread(mLotOffRunnable).start();
		}
	}

	/**
	 * 获取可兑换用户红包列表
	 */
	private void startGetPopRunnable() {
		if (!mGetPopRunnableLock) {
			// The dialog is shown before the lock is checked again; the callback hides it and
			// releases the lock.
			mCustomProgressDialog.show();
			mGetPopRunnableLock = true;
			if (mGetPopRunnable == null) {
				mGetPopRunnable = new GetLotteryPopRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									/* 数据接口 */
									HomeMainActivity.mPopConfigResultObject = (PopConfigResultObject) msg.obj;
									HomeMainActivity
											.setPopTextView02(HomeMainActivity.mPopConfigResultObject.sRock_num); // 设置券个数

									if (ManageData.mConfigObject.iLoginType == 0) {
										// Updates the key on the reused runnable for its next
										// start.
										mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
									}
									Intent intent = new Intent(mContext,
											UserExchangeActivity.class);
									LotteryOfficialInfoActivity.this
											.startActivityForResult(intent,
													R.id.requestcode_official_pop);
									break;

								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mCustomProgressDialog.hide();
								mGetPopRunnableLock = false;
							}
						});
			}
			// The key is set only for login type 0 with an active login; otherwise the runnable
			// keeps the key it already holds.
			if (ManageData.mConfigObject.iLoginType == 0
					&& ManageData.mConfigObject.bIsLogin) {
				mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			}
			new Thread(mGetPopRunnable).start();
		}
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		((TextView) findViewById(R.id.common_top_title))
				.setText("官方摇奖");
		View mPostBtnLeftLine = findViewById(R.id.common_top_post_btn_leftline_one);// 分隔线
		mPostBtnLeftLine.setVisibility(View.VISIBLE);
		mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.menu_btn);
	}

	/**
	 * 分享进入各个页面
	 * 
	 * @param intent
	 */
	protected void shareTo(Intent intent) {
		String tmep = "官方摇奖";
		intent.putExtra("title", "你觉得这个" + tmep + "怎么样？");
		// The menu only opens when a record is selected, so the selected record is present here.
		intent.putExtra("summary", mLotOffAdapter.mLotteryOfficialObject.cTitle);// 文本描述
		// Without an image address, no share screen opens and the menu stays visible.
		if (!CommonUtil.isNull(mLotOffAdapter.mLotteryOfficialObject.cImg)) {
			intent.putExtra("imgurl", mLotOffAdapter.mLotteryOfficialObject.cImg);// 图片地址
			startActivity(intent);
			popMenu.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// Matched by unregistering in onPause, so shakes are read only while the screen is in the
		// foreground.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	public void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A reading counts as a shake when any axis is not below HandDigree; values (2, 15, 9)
			// trigger whenever HandDigree is at most 15.
			if (!((Math.abs(values[0]) < HandDigree)
					&& (Math.abs(values[1]) < HandDigree) && (Math
					.abs(values[2]) < HandDigree))) {
				if (mLotOffAdapter.canShake) {
					// Clearing the flag first stops later events from the same shake from starting
					// more draws; it is set again only from onActivityResult.
					mLotOffAdapter.canShake = false;
					stratShakeOfficialRunnable(mLotOffAdapter.mShakeObject);
				}
			}
		}
	}

	/**
	 * ListView滑动监听
	 */
	private OnScrollListener onScroll = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case SCROLL_STATE_IDLE:
				// ListIsScroll is cleared when the list stops, and only then are the visible
				// images loaded.
				ListIsScroll = false;
				showImage(view);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
				ListIsScroll = true;
				break;
			case SCROLL_STATE_FLING:// 用户手指离开后
				ListIsScroll = true;
				break;
			}
		}

		/**
		 * 读取当前页的图片
		 * @param view
		 */
		private void showImage(AbsListView view) {

			int count = view.getChildCount();
			Object picObj;
			ViewHolder mViewHolder;
			for (int i = 0; i < count; i++) {
				mViewHolder = (ViewHolder) view.getChildAt(i).getTag(
						R.id.Adapter_Tag_ViewHolder);// 获取数据对象
				if (mViewHolder != null) {
					Object positionObj = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						// Loads images only for rows already fetched; for example, on page 2 with
						// size 1, positions 0 and 1 qualify.
						if (Common.objectToInteger(positionObj) < mPageSize
								* mPage) {
							ImageView[] imgs = mViewHolder.imgs;
							if (imgs != null) {
								for (int j = 0; j < imgs.length; j++) {
									// Each ImageView carries its image address as a tag, and views
									// without a tag are skipped.
									picObj = imgs[j].getTag();
									if (picObj != null) {
										String pic = (String) picObj;
										ApplicationUtil.getManageData().mAsynImageLoader
												.showImageAsyn(imgs[j], pic,
														-2);
									}
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Activity的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the shake flag and the counter unchanged.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case R.id.requestcode_official_refresh:
				/* 返回 红包数 */
				mLotteryOfficialNumObject = (LotteryOfficialNumObject) data
						.getExtras().getSerializable(
								"mLotteryOfficialNumObject");
				// If ShakeAgain is missing, the default is false, and shaking stays off.
				mLotOffAdapter.canShake = data.getBooleanExtra(
						"ShakeAgain", false);

				// When no further shake is allowed, the adapter's prompt popup is closed and
				// released.
				if (!mLotOffAdapter.canShake) {
					/* 关闭提示信息 */
					mLotOffAdapter.popupWindow.dismiss();
					mLotOffAdapter.popupWindow = null;
				}

				HomeMainActivity.setPopTextView02(Common
						.objectToString(mLotteryOfficialNumObject.cRock_num)); // 更新红包数量
				/* 设置摇奖信息 */
				mLotOffAdapter.mShakeObject.mLoginkey = ManageData.mConfigObject.sLoginKey;
				mLotOffAdapter.mShakeObject.mMobile = ManageData.mConfigObject.myMoblie;

				break;
			case R.id.requestcode_official_pop:
				/* 红包数 */
				int num = data.getIntExtra("rock_num", 0);
				/* 设置可以摇摆 */
				if (num > 0) {
					popupWindow.dismiss();//关闭PopupWindow
					mLotOffAdapter.canShake = true;
				}

				/* 更新红包数量 */
				HomeMainActivity.setPopTextView02(Common.objectToString(num));// 设置券个数

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The record list and countdown helper are static on the adapter and outlive this screen,
		// so they are released here.
		CommonUtil.listClear(LotteryOfficialAdapter.mLotteryOfficialObjects);
		if (LotteryOfficialAdapter.mCountDownHelper != null) {
			LotteryOfficialAdapter.mCountDownHelper.destroy();
		}
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 下拉刷新
	 * 
	 */
	private OnHeaderRefreshListener onHeaderRefresh = new OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(CustomPullToRefreshView view) {
			mCustomProgressDialog.show();
			// On page 1 this drops to 0, so the toast appears and the page returns to 1; every
			// path then reloads from page 1.
			mPage -= 1;
			if (1 > mPage) {
				mApplicationUtil.ToastShow(mContext,
						"2131230740");
				mPage = 1;
				mCusPulToRefView.onHeaderRefreshComplete();
			}
			mCusLisView.clearTextFilter();
			CommonUtil.listClear(LotteryOfficialAdapter.mLotteryOfficialObjects);
			mPage = 1;
			showLotter();
			getLotOffRunnable();
			mCusPulToRefView.onHeaderRefreshComplete();
		}

	};

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				// The menu opens only when a record is selected, which shareTo depends on.
				if (null != mLotOffAdapter.mLotteryOfficialObject) {// 是否存在记录
					popMenu.showAtLocation(
							(View) findViewById(R.id.ll),
							Gravity.CENTER, -2, -2);
					popMenu.update();
				}
				break;
			// 分享
			case R.id.share_qq:
				shareTo(new Intent(mContext, ShareActivity.class));
				break;
			case R.id.share_weixin:
				shareTo(new Intent(mContext, WXEntryActivity.class));
				break;
			case R.id.sharell:
				popMenu.dismiss();
				break;
				
			// 关闭提示信息
			case R.id.lottery_official_shaked_over_back:
			// The back button and the surrounding layout both close the failure popup.
			case R.id.lottery_official_shaked_over_layout:
				popupWindow.dismiss();
				break;
			// 兑换红包
			case R.id.lottery_official_shaked_over_get:
				// The exchange list is requested first if it is not cached; both paths return
				// under requestcode_official_pop.
				if (null == HomeMainActivity.mPopConfigResultObject) {
					/* 获取可兑换用户红包列表 */
					startGetPopRunnable();
				} else {
					/* 跳转兑换 */
					Intent intent = new Intent(mContext,
							UserExchangeActivity.class);
					startActivityForResult(intent,
							R.id.requestcode_official_pop);
				}
				break;
			default:
				break;
			}
		}
	};
}
