/*
 * Shows businesses matching a keyword and area taken from the starting intent, in a list with an
 * auto-scrolling advert gallery as its header and a load-more footer for paging. Each request runs
 * a runnable on a new thread, and its IRefreshUIContainer callback updates the views; one boolean
 * lock per request kind blocks a second request while one is pending. A Timer advances the gallery
 * index and posts to autoGalleryHandler, so selection changes happen on the main thread. The
 * top-right button fetches a name for the keyword and area and then opens the join screen, and
 * list rows open a detail screen by id.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.AdvertAdapter;
import com.sytanex.android.data.adapter.LotteryBusinessAdapter;
import com.sytanex.android.data.adapter.LotteryBusinessAdapter.ViewHolder;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.AdvertObject;
import com.sytanex.android.data.object.LotteryBusAreaKwsObject;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.ui.custom.CustomGalleryAdvert;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.AdvertRunnable;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryBusKwsNameRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryBusinessRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the item-click listener for business rows and as the view factory for the advert
 * TextSwitcher.
 */
public class LotteryShakedBusinessSearchActicity extends BaseActivity implements OnItemClickListener, ViewFactory {

	/**
	 * Keyword text from the "kws" extra, sent as mKey with every business page request.
	 */
	private String kws ;
	
	/**
	 * Trimmed text from a successful name request, passed to the join screen; it stays null when
	 * every retry fails and the screen opens anyway.
	 */
	private String linkman ;
	
	private LotteryBusinessKwsObject mKwsObject ;
	
	private LotteryBusAreaKwsObject mAreaKwsObject ;
	
	private CustomProgressDialog mCustomProgressDialog;

	private ListView mListView;
	
	private LotteryBusinessAdapter mLotteryBusinessAdapter ;

	private TextView mNearbyNoInfo;

	private View mNearbyFooter;

	private Button mButtonMore;

	/**
	 * Page number sent with the next business request; it grows by one after each successful page
	 * that is not the last, and showImage uses it to bound which rows load pictures.
	 */
	private int mPage = 1;

	private int mPageSize = 10;
	
	private LotteryBusinessRunnable mLotteryBusinessRunnable ;
	
	private LotteryBusKwsNameRunnable mLotteryBusKwsNameRunnable ;
	
	/**
	 * Set while a business request is pending so repeated more-button presses start no second
	 * thread; released in the callback.
	 */
	private boolean mLotteryBusinessRunnableLock = false ;
	
	/**
	 * Same guard for the name request started by the top-right button.
	 */
	private boolean mLotBusKwsNameRunLock = false ;
	
	
	private Button mPostBtn;

	private View mHeader;
	
	//广告
	private AdvertRunnable mAdvertRunnable ;
	
	private boolean mAdvertLock = false ;
	
	/**
	 * Current gallery index, written by the timer thread and the selection listener and read by
	 * autoGalleryHandler.
	 */
	private int mGalleryPisition = 0;
	
	private Timer mAutoGallery;
	
	/**
	 * Number of adverts shown; it sets how many hint dots exist and where the auto-scroll wraps to
	 * zero.
	 */
	private int mCount = 0;
	
	private CustomGalleryAdvert mAdvertGallery;
	
	private LinearLayout mHintLayout;
	
	private AdvertAdapter mAdvertAdapter;
	
	private TextSwitcher mWitcher;
	
	private FrameLayout mAdvetLayout;
	
	private ImageView mAdvImg;
	
	/**
	 * Defaults only; initImgWH replaces both before the advert adapter is built.
	 */
	private int mWidthPixels = 480;
	
	private int mHeightPixs_Img = 225;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_businessinfo_search);
		
		fillData();
	}

	private void initHeader() {
		CustomProgressDialog.setBackCanncel(false) ;//不可以后退
		mCustomProgressDialog =CustomProgressDialog.createDialog(mContext);
		
		kws = getIntent().getStringExtra("kws") ;
		mKwsObject = (LotteryBusinessKwsObject)getIntent().getSerializableExtra("KwsObject") ;
		mAreaKwsObject = (LotteryBusAreaKwsObject)getIntent().getSerializableExtra("AreaKwsObject") ;
		
		
		// Missing extras become empty objects, so later reads of sName and sId need no null
		// checks.
		mKwsObject = mKwsObject != null ? mKwsObject : new LotteryBusinessKwsObject() ;
		mAreaKwsObject = mAreaKwsObject != null ? mAreaKwsObject : new LotteryBusAreaKwsObject() ;
		//左边的
		Button back = (Button) findViewById(R.id.common_top_back_btn);
		back.setOnClickListener(onClick);

		//顶部标题
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(mKwsObject.sName+"相关") ;
		
		//顶部社区
		TextView mTopCommunity = (TextView) findViewById(R.id.common_top_title_community);
		ImageView mTopCommunityImg = (ImageView) findViewById(R.id.common_top_title_community_img);
		//显示选择地区
		mTopCommunity.setVisibility(View.VISIBLE);
		mTopCommunity.setText(mAreaKwsObject.sName);
		mTopCommunityImg.setVisibility(View.GONE);
		
		View topPostbtn_oneline = findViewById(R.id.common_top_post_btn_leftline_one);
		topPostbtn_oneline.setVisibility(View.GONE);
		View topPostbtn_toeline = findViewById(R.id.common_top_post_btn_leftline_tow);
		topPostbtn_toeline.setVisibility(View.GONE);
		//顶部右边
		mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.joinbtn);
		mPostBtn.setText("入住") ;
	}

	private void fillData() {
		
		// Runs first because the advert and business requests read the keyword and area objects it
		// loads.
		initHeader() ;
		
		//广告
		mHeader = this.getLayoutInflater().inflate(
				R.layout.common_view_pager_framelayout, null);
		initImgWH();
		initAdvert();
		
		mListView = (ListView) findViewById(R.id.lottery_business_kws_search_listview);
		
		mLotteryBusinessAdapter = new LotteryBusinessAdapter(mContext);
		
		mNearbyNoInfo = (TextView) findViewById(R.id.lottery_business_kws_no_info);
		
		// 底部加载更多的按钮
		mNearbyFooter = this.getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		
		mButtonMore = (Button) mNearbyFooter.findViewById(R.id.common_more_btn);
		mButtonMore.setOnClickListener(onClick);
		//加入广告
		mListView.addHeaderView(mHeader);
		mListView.addFooterView(mNearbyFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		mListView.setAdapter(mLotteryBusinessAdapter); 
		mListView.setOnItemClickListener(this);
		mListView.setFocusable(false);
		mListView.setOnScrollListener(onScroll);
		
		startAdvertRunnable();
		startLotteryBusinessRunnable();
	}
	private void initImgWH() {
		getWindowWH();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mWidthPixels = mDisplay.getWidth();
		// Height scales a base of 120 by mUseDP; with mUseDP 1.5 the advert images are 180 pixels
		// tall.
		mHeightPixs_Img = (int)(mUseDP *120); 
	}
	/**
	 * 初始化广告
	 */
	private void initAdvert() {
		mAdvetLayout = (FrameLayout)mHeader.findViewById(R.id.advertgallerylayout);
		mAdvImg = (ImageView)mHeader.findViewById(R.id.adv_img_load);
		
		mHintLayout = (LinearLayout) mHeader
		.findViewById(R.id.adverthintlayout);
		
		mWitcher = (TextSwitcher)mHeader.findViewById(R.id.adverttextswitcher01);
		mWitcher.setFactory(this);
		
		mAdvertGallery = (CustomGalleryAdvert) mHeader.findViewById(R.id.advertgallery);
	}

	/**
	 * Attempt counter for advert loading, starting at 1 and never reset.
	 */
	private int advertNum = 1;
	/**
	 * 获取广告
	 */
	private void startAdvertRunnable() {
		if (!mAdvertLock) {
			// Emptied first so a retry does not add the same adverts twice.
			mListAdvert.clear();
			mAdvertLock = true;
			if (mAdvertRunnable == null) {
				mAdvertRunnable = new AdvertRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									// Items move into mListAdvert, and InitialMain then copies
									// them into the adapter and empties mListAdvert too.
									List<AdvertObject> mlist = (List<AdvertObject>)msg.obj;		
									if(mlist != null){
										mListAdvert.addAll(mlist);
										mlist.clear();
									}
									mAdvImg.setVisibility(View.GONE);
									mAdvetLayout.setVisibility(View.VISIBLE);
									InitialMain(mListAdvert);
									break;
								case BaseRunnable.RESULT_EMPTY_DATA:
									mAdvImg.setVisibility(View.GONE);
									mAdvetLayout.setVisibility(View.GONE);
									break;
								// On failure a retry is queued while advertNum is below 5; from 1
								// that gives retries at 2, 3, 4 and 5, so four extra attempts.
								case 0:
									//最多重新获取4次，每次间隔2秒
									if (advertNum<5) {
										mAdvertLock = false;
										advertNum++;
										// Posted on autoGalleryHandler so the retry starts on the
										// main thread two seconds later; onDestroy removes it if
										// still pending.
										autoGalleryHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												startAdvertRunnable();
											}
										}, 2000);
									}
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// The lock is released on every outcome, including after a retry
								// was queued.
								mAdvertLock = false;
							}
						});
			}
			// Fixed position code, first page of ten, filtered by the chosen area and keyword ids.
			mAdvertRunnable.mPosi = "25";
			mAdvertRunnable.mPage = 1;
			mAdvertRunnable.mPageSize = 10;
			mAdvertRunnable.mAreaid = mAreaKwsObject.sId ;
			mAdvertRunnable.mKwsid = mKwsObject.sId ;
			new Thread(mAdvertRunnable).start();
		}
	}
	private List<AdvertObject> mListAdvert= new ArrayList<AdvertObject>();

	/**
	 * Retry counter for the name request; it is never reset, so retries count across every press
	 * of the button.
	 */
	int i=0;
	/**
	 * 显示广告
	 */
	private void InitialMain(List<AdvertObject> mlist) {
		// Restores the last index so a reload does not jump back to the first advert.
		mAdvertGallery.setSelection(mGalleryPisition);
		mAdvertAdapter = new AdvertAdapter(this,mWidthPixels,mHeightPixs_Img);
		mAdvertAdapter.mAdvertObject.clear();
		if(mlist != null){
			mAdvertAdapter.mAdvertObject.addAll(mlist);
			mCount = mlist.size();
			mlist.clear();
		}
		mAdvertGallery.setAdapter(mAdvertAdapter);
		mAdvertGallery.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		mAdvertGallery.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing stops auto-scroll and lifting restarts it, so the gallery does not move
				// under the finger.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(mAutoGallery != null){
						mAutoGallery.cancel();
						mAutoGallery = null;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if (mAutoGallery == null) {
						audoGallery();
					}
				}
				// canscoll is true only after a cancelled gesture and false after any other touch
				// event.
				if (event.getAction() ==  MotionEvent.ACTION_CANCEL) {
					canscoll=true;
				}else{
					canscoll=false;
				}
				// Returning false lets the gallery still handle the touch as a swipe.
				return false;
			}
		});
		mAdvertGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mGalleryPisition = position;
				
				// Every dot is reset to the plain icon before the selected one is highlighted, so
				// only one shows as active.
				for(int i = 0;i < mCount;i++){
					((TextView)mHintLayout.getChildAt(i)).setBackgroundResource(R.drawable.adv_ico);
				}
				((TextView)mHintLayout.getChildAt(position)).setBackgroundResource(R.drawable.adv_hover);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		fillHintLayout();
		audoGallery();
	}
	
	private void fillHintLayout() {
		// Rebuilds the dots from scratch, one plain dot per advert.
		mHintLayout.removeAllViewsInLayout();
		
		for (int i = 0; i < mCount; i++) {
			TextView textView = new TextView(this);
			textView.setTextColor(Color.WHITE);

			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.adv_ico);

			mHintLayout.addView(textView);
		}
	}
	
	private void audoGallery() {
		// Any running timer is cancelled first so only one task advances the gallery.
		if(mAutoGallery != null){
			mAutoGallery.cancel();
			mAutoGallery.purge();
		}
		mAutoGallery = new Timer();
		mAutoGallery.schedule(new TimerTask() {
			@Override
			public void run() {
				// Wraps around: with three adverts the index goes 0, 1, 2, 0; with none it stays
				// at 0.
				if (mGalleryPisition < mCount - 1) {
					mGalleryPisition += 1;
				} else {
					mGalleryPisition = 0;
				}
				// The timer runs off the main thread, so it only sends a message and the handler
				// changes the selection.
				autoGalleryHandler.sendEmptyMessage(1);
			}
		}, 5000, 5000);
	}
	
	private Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdvertGallery.setSelection(mGalleryPisition);
				break;
			}
		};
	};
	
	boolean canscoll = false;
	@Override
	public View makeView() {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
		return tv;
	}
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_post_btn:
				// Fetches the name first; the join screen opens from the request's callback.
				startLotteryBusKwsNameRunnable() ;
				break;
			case R.id.common_more_btn:
				// The text shows loading until the callback sets more, error, or hides the button.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startLotteryBusinessRunnable();
				break;
			case R.id.common_top_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void startLotteryBusKwsNameRunnable() {
		if (mLotBusKwsNameRunLock == false) {
			mCustomProgressDialog.show();
			mLotBusKwsNameRunLock = true;

			if (mLotteryBusKwsNameRunnable == null) {
				mLotteryBusKwsNameRunnable = new LotteryBusKwsNameRunnable(new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									linkman = msg.obj.toString().trim() ;
									turnIntent();
									break;
								default:
									//失败时最多重试3次，之后直接跳转
									if (i<3) {
										i++;
										mLotBusKwsNameRunLock = false;
										startLotteryBusKwsNameRunnable() ;				
										// Returning skips the hide and unlock below, because the
										// new call has already taken the lock and keeps the dialog
										// shown.
										return;
									}else {
										turnIntent();
									}
									break;
								}
								mLotBusKwsNameRunLock = false;
								mCustomProgressDialog.hide();
							}
						});
			}
			mLotteryBusKwsNameRunnable.mId = mKwsObject.sId ;
			mLotteryBusKwsNameRunnable.mAreaId = mAreaKwsObject.sId ;
			new Thread(mLotteryBusKwsNameRunnable).start();
		}
	}
	
	private void turnIntent() {
		// Passes the keyword and area objects plus the fetched name, which may be null.
		Intent intent = new Intent(LotteryShakedBusinessSearchActicity.this, LotteryShaBusSeaJoinActicity.class) ;
		intent.putExtra("mKwsObject", mKwsObject) ;
		intent.putExtra("mAreaKwsObject", mAreaKwsObject) ;
		intent.putExtra("linkman", linkman) ;
		startActivity(intent);
	}
	
	private void startLotteryBusinessRunnable() {
		if (mLotteryBusinessRunnableLock == false) {
			mCustomProgressDialog.show();
			mLotteryBusinessRunnableLock = true;

			if (mLotteryBusinessRunnable == null) {
				mLotteryBusinessRunnable = new LotteryBusinessRunnable(new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// Visibility is reset before branching, so an earlier empty result
								// does not keep the list hidden.
								mNearbyNoInfo.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								mNearbyFooter.setVisibility(View.VISIBLE);
								switch (msg.what) {
								case 1:
									mListView.setVisibility(View.VISIBLE);
									mNearbyNoInfo.setVisibility(View.GONE);
									mButtonMore.setText(R.string.Common_Text_More);
									@SuppressWarnings("unchecked")
									List<LotteryBusinessObject> mlist = (List<LotteryBusinessObject>) msg.obj;
									if(mlist != null){
										mLotteryBusinessAdapter.mLotteryBusinessObjects.addAll(mlist);
										CommonUtil.listClear(mlist);
									}
									mLotteryBusinessAdapter.notifyDataSetChanged();
									mButtonMore.setVisibility(View.VISIBLE);
									// msg.arg1 is taken as the last page number: with arg1 3,
									// pages 1 and 2 advance mPage, and page 3 hides the more
									// button.
									if (mPage == msg.arg1) {
										mButtonMore.setVisibility(View.GONE);
									} else {
										mPage += 1;
									}
									break;
								// No results hides the more button and shows the no-info text.
								case BaseRunnable.RESULT_EMPTY_DATA:
									mButtonMore.setVisibility(View.GONE);
									mNearbyNoInfo.setVisibility(View.VISIBLE);
									break;
								default:
									// On error mPage is not advanced, so pressing the button again
									// asks for the same page.
									mButtonMore.setText(R.string.Common_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									break;
								}
								mCustomProgressDialog.hide();
								mLotteryBusinessRunnableLock = false;
							}
						});
			}
			// Parameters are set again on each call, so a reused runnable always sends the current
			// page, location, city, and ids.
			mLotteryBusinessRunnable.mPage = mPage;
			mLotteryBusinessRunnable.mPageSize = mPageSize;
			mLotteryBusinessRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
			mLotteryBusinessRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
			mLotteryBusinessRunnable.mCity = ManageData.mConfigObject.sCity ;
			mLotteryBusinessRunnable.mKeyId = mKwsObject.sId ;
			mLotteryBusinessRunnable.mAreaId = mAreaKwsObject.sId ;
			mLotteryBusinessRunnable.mKey = kws;
			new Thread(mLotteryBusinessRunnable).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows return null from the list adapter, so clicks on them are ignored.
		LotteryBusinessObject data = (LotteryBusinessObject) ((Adapter) parent.getAdapter()).getItem(position); 
		if(data != null){
			Intent intent = new Intent(LotteryShakedBusinessSearchActicity.this, LotteryBusinessInfoActivity.class);
			intent.putExtra("id", data.cId) ;
			startActivity(intent);
		}
	}
	
	private OnScrollListener onScroll = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Pictures load only once scrolling stops, which keeps flings from starting loads for
			// rows that pass by quickly.
			case OnScrollListener.SCROLL_STATE_IDLE: 
				ListIsScroll = false;
				showImage(view);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
				ListIsScroll = true;
				break;
			case OnScrollListener.SCROLL_STATE_FLING: 
				ListIsScroll = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		private void showImage(AbsListView view) {
			ViewHolder mViewHolder = null;
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				// Rows with no ViewHolder tag, such as the header and footer, are skipped.
				mViewHolder = (ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if(mViewHolder != null){
					Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if(positionObj != null){
						int position = Common.objectToInteger(positionObj);
						// Only rows within pages already requested load pictures: with mPage 2 and
						// mPageSize 10, positions 0 to 19.
						if(position < mPageSize*mPage){
							Object picObj = mViewHolder.simg.getTag();
							if(picObj != null){
								// The image view's tag holds the picture address that the adapter
								// stored for this row.
								String pic = (String)picObj;
								ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.simg, pic,-1);
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed, and the advert timer and a pending advert retry cancelled,
		// before the activity goes, so none outlives the activity.
		mCustomProgressDialog.dismiss();
		if (mAutoGallery != null) {
			mAutoGallery.cancel();
		}
		autoGalleryHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
