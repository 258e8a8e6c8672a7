/*
 * Backs a list of lottery entries: each row shows title, price, participant count, intro, winning
 * number, a countdown and a swipeable image pager. Rows come from a static list that each new
 * adapter clears, and getView stores the current row and holder in the fields item and
 * mViewHolder, which setImageView then reads. The shake button opens a full-screen popup and fills
 * an UploadShakeObject. The my-number button opens a popup that fetches the user's numbers on a
 * background thread through LotteryNumRunnable, whose callback fills a LotteryNumAdapter and
 * restarts a countdown. One static CountDownHelper is shared by all rows and popups.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.object.LotteryOfficialObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.data.object.UploadShakeObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.LotteryOfficialInfoActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomViewPager;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.LotteryNumRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CountDownHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryOfficialAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares one list; the constructor empties it, so creating a second
	 * adapter drops the rows of the first.
	 */
	public static List<LotteryOfficialObject> 	mLotteryOfficialObjects = new ArrayList<LotteryOfficialObject>();
	public Context				mContext;
	public int							mPageCount 			= 	0;
	/**
	 * Set to true when the shake popup opens and back to false by the popup's dismiss listener.
	 */
	public boolean canShake = false;

	/**
	 * Replaced on every setTime call, so only the most recently bound countdown is kept here.
	 */
	public static CountDownHelper mCountDownHelper;
	
	private MyOnClickListener onClick;
	private LotteryNumAdapter	mLotteryNumAdapter;
	public LotteryOfficialObject	mLotteryOfficialObject;
	private LotteryNumRunnable	mLotteryNumRunnable;
	/**
	 * True while a fetch thread is running; the refreshUI callback clears it, and
	 * stratLotteryNumRunnable starts no new thread while it is set.
	 */
	private boolean				mLotteryNumRunnableLock = false;
	private LinearLayout		mProductNoInfo;
	public boolean isRefresh = false; 
	private View 				mFooterEnd;

	private TextView mTextView02;
	/**
	 * Counts how many times a recycled row view has been bound again.
	 */
	public int count = 0;
	private LotteryOfficialInfoActivity mLotteryActivity;
	
	
	public LotteryOfficialAdapter(Context context,LotteryOfficialInfoActivity _this) {
		this.mContext = context;
		CommonUtil.listClear(mLotteryOfficialObjects);
		
		this.mLotteryActivity = _this;
		
		// setBackCanncel is called before createDialog, so the dialog built here is created after
		// that flag is passed.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		
	}

	@Override
	public int getCount() {
		return mLotteryOfficialObjects ==null?0:mLotteryOfficialObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing; negative positions are not
		// checked.
		return position>=getCount()?null:mLotteryOfficialObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每个ListItem的具体实现
	 */
	@SuppressWarnings("deprecation") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// item and mViewHolder are fields, not locals. The last getView call decides which row
		// later callbacks use.
		item = mLotteryOfficialObjects.get(position);
		mViewHolder = null;
		// A recycled view already carries its ViewHolder under the Adapter_Tag_ViewHolder key, so
		// only new views are inflated and looked up.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
			++count;
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_lootery_official_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.fll     = (LinearLayout) convertView.findViewById(R.id.lottery01);
			mViewHolder.count   = (TextView)convertView.findViewById(R.id.viewpager_count);
			mViewHolder.fcontent    = (TextView) convertView.findViewById(R.id.lottery01_linearlayout03_content);
			mViewHolder.fmynum  = (Button) convertView.findViewById(R.id.lottery01_linearlayout01_mynum);
			mViewHolder.fpeoplenum  = (TextView) convertView.findViewById(R.id.lottery01_linearlayout01_peoplenum);
			mViewHolder.fshake  = (Button) convertView.findViewById(R.id.lottery01_linearlayout01_shake);
			mViewHolder.ftime   = (TextView) convertView.findViewById(R.id.lottery01_linearlayout01_time);
			mViewHolder.ftitle01_01       = (TextView) convertView.findViewById(R.id.lottery01_linearlayout01_title);
			mViewHolder.fvalue      = (TextView) convertView.findViewById(R.id.lottery01_linearlayout01_value);
			mViewHolder.lotterynum = (TextView) convertView.findViewById(R.id.lottery01_linearlayout01_lotterynum);
			mViewHolder.lotterynumll = (LinearLayout) convertView.findViewById(R.id.lottery01_linearlayout01_lotterynumll);
			mViewHolder.vp = (CustomViewPager) convertView.findViewById(R.id.viewpager);
			views = new ArrayList<ImageView>();
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// Countdown, click listeners and the image pager are wired for every row.
		setTime(item, mViewHolder.ftime, false);
		// The listener constructor also sets the shake button's visibility, so this call must run
		// on every bind, including recycled rows.
		this.onClick = new MyOnClickListener(item, mViewHolder);
		this.setImageView(item, mViewHolder.vp, mViewHolder.imgs);
		mViewHolder.fmynum.setOnClickListener(onClick);
		mViewHolder.fshake.setOnClickListener(onClick);
		
		// Shown for a winning number; a blank cRightno hides the number row.
		if(!CommonUtil.strIsNull(item.cRightno)){
			mViewHolder.lotterynumll.setVisibility(View.VISIBLE);
			mViewHolder.lotterynum.setText(item.cRightno);
		} else {
			mViewHolder.lotterynumll.setVisibility(View.GONE);
		}
		
		mViewHolder.fpeoplenum.setText(item.cNum);
		mViewHolder.fcontent.setText(item.cIntro);
		mViewHolder.ftitle01_01.setText(item.cTitle);
		// The price is shown with a yuan sign prefix.
		mViewHolder.fvalue.setText("￥" + item.cPrice);
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	
	/**
	 * Cached child views for one row; getView creates it only when a view is inflated.
	 */
	public static class ViewHolder {
		public LinearLayout		fll;
		public TextView			fcontent;
		public Button 			fmynum;
		public TextView 		fpeoplenum;
		public Button			fshake;
		public TextView 		ftime;
		public TextView			ftitle01_01;
		public TextView 		fvalue;
		public TextView 		lotterynum;
		public LinearLayout		lotterynumll;
		public CustomViewPager	vp;
		public ImageView[]		imgs;
		public TextView			count;
	}
	
	/**
	 * Each instance keeps its own item and holder, so a click acts on the row it was bound to, not
	 * on the adapter's shared item field.
	 */
	class MyOnClickListener implements View.OnClickListener{
		private ViewHolder mViewHolder;
		private LotteryOfficialObject item;
		
		MyOnClickListener(LotteryOfficialObject item,ViewHolder mViewHolder){
			mViewHolder.fshake.setVisibility(View.VISIBLE);
			mViewHolder.fmynum.setVisibility(View.VISIBLE);
			// Both strings are parsed as longs, so a non-numeric value throws
			// NumberFormatException. The shake button is hidden only when the end is strictly
			// before now: end 1000 with now 1200 hides it, and equal values keep it visible.
			if(Long.valueOf(item.cEnd_time) < Long.valueOf(item.cNow)){
				mViewHolder.fshake.setVisibility(View.GONE);
			}else{
				mViewHolder.fshake.setVisibility(View.VISIBLE);
			}
			this.mViewHolder = mViewHolder;
			this.item = item;
			
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.lottery01_linearlayout01_mynum:
				// The login key must be neither empty nor null to open the number popup; otherwise
				// the login screen is started. Shake has no such check.
				if( !"".equals(mLotteryActivity.mManageData.mConfigObject.sLoginKey)  && mLotteryActivity.mManageData.mConfigObject.sLoginKey !=null){
				    getPopupWindow(R.id.lottery01_linearlayout01_mynum,item,mViewHolder);
				}else{
					intent = new Intent(mContext, UserLoginActivity.class);
					mLotteryActivity.startActivity(intent);
				}
				break;
			case R.id.lottery01_linearlayout01_shake:
				getPopupWindow(R.id.lottery01_linearlayout01_shake,item,mViewHolder);
				break;
			default:
				break;
			}
		}

	}
	
	private View popupWindow_view;
	private Button mButton01;
	public PopupWindow popupWindow;
	private LinearLayout mLinearLayout01;
	/**
	 * Inflates the shake layout or the my-numbers layout depending on id, then shows the result as
	 * a full-screen focusable popup anchored on the row's fll.
	 */
	public void getPopupWindow(int id,LotteryOfficialObject item,ViewHolder mViewHolder) {

	    if(R.id.lottery01_linearlayout01_shake == id){
	    	canShake = true;
		    mShakeObject = new UploadShakeObject();
			// Login key and mobile default to empty strings and are filled only for a logged-in
			// user whose iLoginType is 0.
			mShakeObject.mLoginkey = "";
			mShakeObject.mMobile = "";
			if(mLotteryActivity.mManageData.mConfigObject.bIsLogin){
				if(mLotteryActivity.mManageData.mConfigObject.iLoginType == 0){
					mShakeObject.mLoginkey = mLotteryActivity.mManageData.mConfigObject.sLoginKey;
					mShakeObject.mMobile   = mLotteryActivity.mManageData.mConfigObject.myMoblie;
				}
			}
			
			mShakeObject.mLid = item.cId;

		    popupWindow_view = mLotteryActivity.getLayoutInflater().inflate(R.layout.activity_lottery_shaking, null, true);
		    
		    mLinearLayout01 = (LinearLayout)popupWindow_view.findViewById(R.id.lottery01_linearlayout01_06button_shakingll);
		    // Tapping the shaking area dismisses the popup through popOnClick.
		    mLinearLayout01.setOnClickListener(popOnClick);
		    
		}else{
			
			if(mLotteryActivity.mManageData.mConfigObject.bIsLogin){
			    	MyLotteryNumObject mMyLotteryNumObject = new MyLotteryNumObject();
			    	mMyLotteryNumObject.mLid = item.cId;
			    	mMyLotteryNumObject.mLoginkey = mLotteryActivity.mManageData.mConfigObject.sLoginKey;
			    	popupWindow_view = mLotteryActivity.getLayoutInflater().inflate(R.layout.activity_lottery_mylotterynumber, null, true);
			    	
					mButton01         = (Button) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_top_back);
					mTextView02    = (TextView) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_time);
					mListView01       = (ListView) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_listview);
					
					mProductNoInfo = (LinearLayout)popupWindow_view.findViewById(R.id.lottery_mylotterynumber_listview_no_info);
					
					mListView01.setSelector(new ColorDrawable(Color.TRANSPARENT));
				
					// A new LotteryNumAdapter is made for each popup, so results from an earlier
					// opening are not carried over.
					mLotteryNumAdapter = new LotteryNumAdapter(mContext);
					mListView01.setAdapter(mLotteryNumAdapter);
					mListView01.setDivider(null);
					mListView01.setDividerHeight(0);
					mListView01.setFocusable(false);
					
					mButton01.setOnClickListener(popOnClick);

					// Starts the background fetch; results reach mLotteryNumAdapter through the
					// refreshUI callback.
					this.stratLotteryNumRunnable(mMyLotteryNumObject);
			}
		}
		
		popupWindow = new PopupWindow(popupWindow_view,WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
        // 需要设置一下此参数，点击外边可消失 
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失 
        popupWindow.setOutsideTouchable(true); 
        // 设置此参数获得焦点，否则无法点击 
        popupWindow.setFocusable(true);
        /* 设置窗口显示的位置。例如：在正中央显示  */ 
        popupWindow.showAtLocation(mViewHolder.fll, Gravity.CENTER,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT); 
        
        // Resets canShake whenever the popup closes, whether by button or by an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {	//关闭事件
			  public void onDismiss() {
				  canShake = false;
			  }
        });
		popupWindow.update();
	}
	/**
	 * The back button and the shaking area share this listener, and both just dismiss the current
	 * popup.
	 */
	View.OnClickListener popOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.lottery_mylotterynumber_top_back:
			case R.id.lottery01_linearlayout01_06button_shakingll:
				popupWindow.dismiss();
				break;		
			}
		}
	};
	
	/**
	 * Shows the progress dialog, then builds the runnable once and reuses it, replacing only mLid
	 * and mLoginkey before each start. If the lock is already held, no thread starts, and the
	 * dialog is hidden when the running thread's callback arrives.
	 */
	private void stratLotteryNumRunnable(MyLotteryNumObject ob) {
		mCustomProgressDialog.show();
		if(mLotteryNumRunnable==null){
			mLotteryNumRunnable = new LotteryNumRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					// A what value of 1 means success, with a List in obj that is appended to the
					// popup's adapter. Any other value is taken as failure: obj's text is shown as
					// a toast and the no-info view is shown.
					switch (msg.what) {
					case 1:
						mLotteryNumAdapter.mLotteryOfficialNumObjects.addAll((List)msg.obj);
						mProductNoInfo.setVisibility(View.GONE);
						
						mListView01.setVisibility(View.VISIBLE);
						
						mLotteryNumAdapter.notifyDataSetChanged();
						break;
					default:
						mLotteryActivity.mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						mProductNoInfo.setVisibility(View.VISIBLE);
						break;
					}
					// Passes true, so a countdown helper is created for the popup's time text
					// without setCountdown being called.
					setTime(mLotteryOfficialObject, mTextView02, true);
					
					mCustomProgressDialog.hide();
					// Releasing the lock here, after either branch, lets the next popup start a
					// new fetch.
					mLotteryNumRunnableLock = false;
				}
			});
		}
		if(!mLotteryNumRunnableLock){
			mLotteryNumRunnableLock = true;
			mLotteryNumRunnable.mLid = Common.objectToInteger(ob.mLid);
			mLotteryNumRunnable.mLoginkey = ob.mLoginkey;
			
			new Thread(mLotteryNumRunnable).start();
		}
		
	}
	private ListView mListView01;
	private CustomProgressDialog mCustomProgressDialog;
	private ViewHolder mViewHolder = null;
	private LotteryOfficialObject item = null;

	/**
	 * Appends to the shared static list without calling notifyDataSetChanged.
	 */
	public void addPhoneCatItem(LotteryOfficialObject item) {
		mLotteryOfficialObjects.add(item);
	}

	private List<ImageView> views;// 滚动图片
	private int mCurrpage = 0;
	public UploadShakeObject mShakeObject;
	TextView mCounttxt;
	private	Button		mButtonMore;

	/**
	 * Parses item.cThumb as a JSON array of image URLs; a parse failure leaves an empty array and
	 * so an empty pager. Each URL becomes an ImageView with a placeholder background and an async
	 * load, and is also appended to the activity's tempImgUrl, which grows on every bind. A single
	 * tap opens the full-screen viewer at the current page.
	 */
	private void setImageView(LotteryOfficialObject item,CustomViewPager vp,ImageView[] imgs) {
		String  str = item.cThumb;
		JSONArray listary =null;
		try {
			listary = new JSONArray(str);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (listary == null) {
			listary = new JSONArray();
		}
		// Each call builds a fresh list, which the pager adapter set at the end keeps.
		this.views = new ArrayList<ImageView>();
		String[] image= new String[listary.length()];// 滚动图片
		for (int i = 0; i < listary.length(); i++) {
			try {
				// An entry that fails to read stays null in the array.
				image[i] = listary.get(i).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//加载需要滚动的图片
		imgs = new ImageView[image.length];
		for(int i=0;i<image.length;i++){
			ImageView iv = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(R.drawable.advload);
			imgs[i]=iv;
			imgs[i].setTag(image[i]);
			
			if(mLotteryActivity.tempImgUrl == null){
				mLotteryActivity.tempImgUrl = new ArrayList<String>();
			}
			mLotteryActivity.tempImgUrl.add(image[i]);
			
			ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(iv, image[i],-2);
			
			// strCompareTo(now, end) is true only when now is numerically greater than the end
			// time; those images are given the ended drawable.
			if(strCompareTo(item.cNow, item.cEnd_time)){
				iv.setImageResource(R.drawable.lotter_over);
			}

			this.views.add(iv);
		}
		vp.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener(){

			@Override
			public void onSingleTouch() {
				// mCurrpage is 1-based and shared by all rows, so it is clamped before use: with 3
				// images and mCurrpage 5 it becomes 3, and the viewer opens at index 2.
				if (mCurrpage - 1 < 0) {
					mCurrpage = 1;
				}else if(mCurrpage > image.length){
					mCurrpage = image.length;
				}
				showImage(image, mCurrpage - 1);
			}
			
		},image.length);
		// Reads the mViewHolder field rather than a parameter, so getView must set that field
		// before calling this method.
		this.mCounttxt = mViewHolder.count;
		final TextView counttxt = mViewHolder.count;
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currpage) { // 当前页面
				// Stores the page 1-based and shows it as "n/total", for example page index 0 of 4
				// shows "1/4".
				mCurrpage = currpage + 1;
				counttxt.setText(mCurrpage + "/"+ image.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mCounttxt.setText(1 + "/" + image.length);
		vp.setAdapter(new ViewPagerAdapter(this.views));
	}
	

	/**
	 * Wraps each URL in a ShowImageObject with empty title and description and passes the list as
	 * "data" and the start index as "curror" to ImagePagerActivity.
	 */
	private void showImage(String[] image, int i) {
		Intent intent1 = new Intent(mContext, ImagePagerActivity.class);
		Bundle bundle1 = new Bundle();
		List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();
		for (int j = 0; j < image.length; j++) {
			ShowImageObject item = new ShowImageObject();
			item.sTitle = "";
			item.sImg = image[j];
			item.sDescript = "";
			item.isSelfHlep = true;
			imgData.add(item);
		}
		Serializable serData = (Serializable) imgData;
		bundle1.putSerializable("data", serData);
		bundle1.putSerializable("curror", i);
		intent1.putExtras(bundle1);
		mContext.startActivity(intent1);
	}

	// ViewPage适配器
	public class ViewPagerAdapter extends PagerAdapter {
		private List<ImageView> views;
		public ViewPagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int pos, Object obj) {
			// Removes the page view only while the list is non-empty.
			if (this.getCount() >= 1) {
				((ViewPager) container).removeView((View) views.get(pos));
			}
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int pos) {
			((ViewPager) container).addView(views.get(pos));
			return views.get(pos);
		}

		@Override
		public boolean isViewFromObject(View container, Object obj) {
			// instantiateItem returns the ImageView itself, so identity is the match test.
			return container == obj;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	/**
	 * Carries the lottery id and login key from getPopupWindow to stratLotteryNumRunnable.
	 */
	class MyLotteryNumObject{
		public String mLid;
		public String mLoginkey;
	}
	
	private void setTime(LotteryOfficialObject item,TextView ftime,boolean b){
		// cEnd_time and cNow are read as seconds and multiplied by 1000 for Timestamp's
		// milliseconds: "1700" becomes 1,700,000 ms.
		Timestamp toTime    = new Timestamp(Long.valueOf(item.cEnd_time) * 1000);
		Timestamp fromTime  = new Timestamp(Long.valueOf(item.cNow) * 1000);
		// Replaces the shared static helper on each call. Only b == false starts the countdown,
		// after stopping the previous one, so a rebound row runs one countdown; the popup passes true.
		if(!b && mCountDownHelper != null){
			mCountDownHelper.destroy();
		}
		mCountDownHelper = CountDownHelper.getInstance(fromTime, toTime, ftime, b);
		if(!b){
		    mCountDownHelper.setCountdown();
		}
		
	}
	
	/**
	 * Converts both strings with Common.objectToInteger and returns true only when the first is
	 * strictly greater; equal values give false.
	 */
	public boolean strCompareTo(String s1,String s2){
		if(Common.objectToInteger(s1) > Common.objectToInteger(s2)){
			return true;
		}else{
			return false;
		}
	}

}
