/*
 * Shows one prize a user has won and lets them redeem it with an amount and a password. onCreate
 * reads the prize from the launching intent, binds the views, then starts a background query for
 * the prize and merchant details. When that query answers, setShow fills the picture pager, price,
 * type, countdown and merchant block, and opens the redeem panel only for the unused-prize tab.
 * Pressing confirm reads the inputs, validates them with check, and starts a second background
 * request. A successful redeem, or result codes 0 and 11 from the detail query, close the screen
 * and hand a DuiJiang flag back to the caller.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.LotteryBusinessInfoObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.data.object.UserLotterypondObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.ConvenientShowActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomViewPager;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.LotteryBusinessInfoRunnable;
import com.sytanex.android.ui.runnable.user.UserDuiJiangRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CountDownHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户兑奖
 */
public class UserDuiJiangActivity extends BaseActivity {
	private Button mButtonRequest;// 兑奖申请

	private Button mButtonBackbtn;// 返回

	// 优惠券使用
	private CustomViewPager mCustomViewPager;// 图片
	/**
	 * One ImageView per prize picture, rebuilt on every setImageView call and shared with the
	 * pager adapter.
	 */
	private List<ImageView> views;
	// 图片张数
	TextView mCounttxt;

	private TextView mTextViewType;// 券的类型

	private LinearLayout mTextViewTypell;// 券的类型背景
	
	private TextView mTextViewPrice;// 券的价值

	private TextView mTextViewPrice1;// 价值标签

	private TextView mTextViewTitle;// 券的标题

	private TextView mTextViewTime;// 剩余时间

	private LinearLayout mBussinessll;// 商家
	private TextView mTextViewName;// 商家名称

	private TextView mTextViewAddress;// 商家地址

	private TextView mTextViewDistance;// 商家距离

	private ImageView mImageViewMap;// 商家地图

	private LinearLayout mLinearLayoutPhone;// 商家电话

	private TextView mTextViewPhone;// 商家电话

	private LinearLayout mLinearLayout03;// 兑奖使用

	private LinearLayout mLinearLayout04;// 兑奖历史

	private EditText mEditTextPrice;// 输入的金额

	private EditText mEditTextPassWord;// 兑奖密码
	
	private Button mButtonPassBtn;// 确定兑奖
	
	private LotteryBusinessInfoObject mLotteryBusinessInfoObject;
	private UserLotterypondObject mUserLotterypondObject;// 用户中奖
	private CompanyInfoObject mCompanyInfoObject;// 商家

	private LotteryBusinessInfoRunnable mLotteryBusinessInfoRunnable;
	/**
	 * Set while a redeem request is running so repeated taps start only one thread; the result
	 * callback clears it.
	 */
	private boolean mUserDuiJiangRunnableLock = false;
	/**
	 * Same guard for the detail query; it stays set until refreshUI runs, so a second query cannot
	 * start before the first has answered.
	 */
	private boolean mLotteryBusinessInfoRunnableLock = false;
	private UserDuiJiangRunnable mUserDuiJiangRunnable;// 用户兑奖

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * Query result list: index 0 holds the prize details and index 1 holds the merchant, so it
	 * needs at least two elements.
	 */
	private List<Object> arrayObject;// 返回的object

	/**
	 * Taken from the prize's cPid and sent as the id of the detail query; the redeem request uses
	 * cId instead.
	 */
	private int mId;//id
	/**
	 * Id of the tab the user came from; setShow compares it with
	 * R.id.user_lotterypond_radiobutton_1.
	 */
	private int radioButtonId;// 查看哪个分类中的奖品

	/**
	 * Page number counted from 1, so 0 means no page has been selected yet.
	 */
	private int mCurrpage = 0;//显示图片位置

	/**
	 * Trimmed input strings, filled by getContent just before check reads them.
	 */
	private String mMoney;// 兑奖金额
	private String mPwd;// 兑奖密码

	private CountDownHelper mCountDownHelper;// 定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initVar touches no views, so it can run before setContentView; fillData must run after
		// it because it calls findViewById.
		initVar();

		setContentView(R.layout.activity_user_duijiang);

		fillData();
	}

	/**
	 * 初始化
	 */
	private void initVar() {
		// This is a static setting, so it is set before createDialog builds this screen's dialog.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(mContext);

		// The caller must supply this extra, because cPid is read from it straight away.
		mUserLotterypondObject = (UserLotterypondObject) getIntent()
				.getSerializableExtra("mUserLotterypondObject");
		radioButtonId = getIntent().getIntExtra("radioButtonId", 0);
		
		mId = Common.objectToInteger(mUserLotterypondObject.cPid);
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		// 设置title信息
		initTitle();

		// 设置content信息
		initContent();

	}

	/**
	 * 设置title信息
	 */
	private void initTitle() {
		// 返回按钮定义
		mButtonBackbtn = (Button) findViewById(R.id.management_my_exchange_back);
		// 监听
		mButtonBackbtn.setOnClickListener(onClick);

		// 兑奖申请
		mButtonRequest = (Button) findViewById(R.id.management_my_exchange_request);
		mButtonRequest.setOnClickListener(onClick);

	}

	/**
	 * 设置content信息
	 */
	private void initContent() {

		// Every view must be bound before the query starts below, since setShow writes to all of
		// them.
		initFirst();

		initSecond();

		initThird();

		initFour();
		startLotteryBusinessInfoRunnable();
	}

	/**
	 * 第四步 兑奖记录
	 */
	private void initFour() {
		mLinearLayout04 = (LinearLayout) findViewById(R.id.management_my_exchange_usedll);
	}

	/**
	 * 第一步
	 */
	private void initFirst() {
		mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);//图片
		
		mCounttxt = (TextView) findViewById(R.id.viewpager_count);//图片张数
		
		mTextViewPrice = (TextView) findViewById(R.id.management_my_exchange_value);//价值
		
		mTextViewPrice1 = (TextView) findViewById(R.id.management_my_exchange_value1);//价值标签
		
		mTextViewType = (TextView) findViewById(R.id.management_my_exchange_type);//类型
		
		mTextViewTypell = (LinearLayout) findViewById(R.id.management_my_exchange_typell);//类型背景
		
		mTextViewTitle = (TextView) findViewById(R.id.management_my_exchange_title);//标题
		
		mTextViewTime = (TextView) findViewById(R.id.management_my_exchange_time);//剩余时间
	}

	/**
	 * 第二步
	 */
	private void initSecond() {
		mBussinessll = (LinearLayout) findViewById(R.id.businessinfo_2ll);// 商家

		mTextViewName = (TextView) findViewById(R.id.management_my_exchange_busstitle);//商家名称
		
		mTextViewAddress = (TextView) findViewById(R.id.management_my_exchange_address);//商家地址

		mTextViewDistance = (TextView) findViewById(R.id.management_my_exchange_dis);//商家距离

		mImageViewMap = (ImageView) findViewById(R.id.management_my_exchange_map);// map

		mTextViewPhone = (TextView) findViewById(R.id.management_my_exchange_phone);//商家电话
		
		mLinearLayoutPhone = (LinearLayout) findViewById(R.id.management_my_exchange_call);// 电话
		mLinearLayoutPhone.setOnClickListener(onClick);
		
		mImageViewMap.setOnClickListener(onClick);//商家地图
		
		mBussinessll.setOnClickListener(onClick);//商家
	}

	/**
	 * 第三步
	 */
	private void initThird() {
		mLinearLayout03 = (LinearLayout) findViewById(R.id.management_my_exchange_useingll);//是否可以兑换

		mEditTextPrice = (EditText) findViewById(R.id.management_my_exchange_usemoney);//兑奖金额

		mEditTextPassWord = (EditText) findViewById(R.id.management_my_exchange_pasword);//兑换密码
		
		mButtonPassBtn = (Button) findViewById(R.id.management_my_exchange_commit);//确定兑换按钮
		mButtonPassBtn.setOnClickListener(onClick);
	}

	/**
	 * 启动查询商家信息
	 */
	private void startLotteryBusinessInfoRunnable() {
		// Returns early while a query is still open, so repeated calls queue nothing.
		if (mLotteryBusinessInfoRunnableLock) {
			return;
		}
		mLotteryBusinessInfoRunnableLock = true;
		mCustomProgressDialog.show();// 生成Progress

		if (null == mLotteryBusinessInfoRunnable) {
			// Built once and reused; its input fields are set again before each new thread starts.
			mLotteryBusinessInfoRunnable = new LotteryBusinessInfoRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							// Code 0 has no body and runs on into 11, and 11 runs on into default,
							// so both close the screen with false and also toast msg.obj.
							case 0: {
							}
							case 11: {
								onFinishRefresh(false);
							}
							default: {
								mApplicationUtil.ToastShow(mContext, msg.obj
										.toString()); // 吐丝提示错误信息
								break;
							}

							case 1:
								// On success the list is unpacked by position, and setShow runs
								// only when the list is non-empty.
								arrayObject = (ArrayList<Object>) msg.obj;
								if (arrayObject != null
										&& !arrayObject.isEmpty()) {
									mCompanyInfoObject = (CompanyInfoObject) arrayObject
											.get(1);
									mLotteryBusinessInfoObject = (LotteryBusinessInfoObject) arrayObject
											.get(0);
									setShow();
								}
								break;
							}
							// Runs after every branch, so the dialog always closes and the lock is
							// always released.
							mCustomProgressDialog.hide();
							mLotteryBusinessInfoRunnableLock = false;
						}
					});
		}
		mLotteryBusinessInfoRunnable.mCmpinfo= 1;
		mLotteryBusinessInfoRunnable.mId = mId;
		// The current map position goes with the query, which is presumably how the distance
		// string cDis is computed.
		mLotteryBusinessInfoRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
		mLotteryBusinessInfoRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
		new Thread(mLotteryBusinessInfoRunnable).start();
	}
	/**
	 * 设置显示信息
	 */
	private void setShow() {
		setImageView(mLotteryBusinessInfoObject, mCustomViewPager);// 图片

		// Shows a yen price by default; type "3" replaces this with a discount, for example
		// cDiscount "80" shows as "80%".
		mTextViewPrice1.setText("价值：");
		mTextViewPrice.setText("￥"+mLotteryBusinessInfoObject.cPrice);
		if("3".equals(mLotteryBusinessInfoObject.cType)){
			mTextViewPrice1.setText("优惠：");
			mTextViewPrice.setText(mLotteryBusinessInfoObject.cDiscount+"%");
		}
		
		setType(mLotteryBusinessInfoObject.cType, mTextViewType);

		mTextViewTitle.setText(mLotteryBusinessInfoObject.cTitle);

		setTime(mLotteryBusinessInfoObject, mTextViewTime, false);// 剩余时间

		mTextViewName.setText(mCompanyInfoObject.sTitle);
		mTextViewAddress.setText(mCompanyInfoObject.sAddress);
		String dis = "未知";
		// The string "false" in cDis means no distance is known, so the unknown label is shown in
		// its place.
		if(!"false".equals(mLotteryBusinessInfoObject.cDis)){
			dis = mLotteryBusinessInfoObject.cDis;
		}
		mTextViewDistance.setText("距离:"+dis);

		mTextViewPhone.setText(mCompanyInfoObject.sPhone);
		
		// Both panels and the request button start hidden and are shown again only for the unused
		// tab; the history panel is never shown here.
		mLinearLayout03.setVisibility(View.GONE);
		mLinearLayout04.setVisibility(View.GONE);
		mButtonRequest.setVisibility(View.INVISIBLE);
		
		switch (radioButtonId) {
		case R.id.user_lotterypond_radiobutton_1:// 未使用

			 mLinearLayout03.setVisibility(View.VISIBLE);
			 mButtonRequest.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	/**
	 * 获取文本信息
	 * @param mYhjNumber
	 * @return
	 */
	private String getValue(EditText mYhjNumber) {
		// Trimming means input made only of spaces becomes "", which check rejects; for example "
		// 12.5 " becomes "12.5".
		String result = "";
		result = mYhjNumber.getText().toString().trim();
		return result.toString();
	}

	/**
	 * 设置时间
	 * 
	 * @param object
	 * @param mTextViewTime
	 */
	private void setTime(LotteryBusinessInfoObject object,
			TextView mTextViewTime, boolean isToast) {
		// The times arrive as seconds and are scaled to milliseconds; for example "100" becomes
		// 100000 ms.
		Timestamp timestamp = new Timestamp(
				Long.valueOf(object.cEnd_times) * 1000);
		Timestamp timestamp1 = new Timestamp(
				Long.valueOf(object.cNow_times) * 1000);
		// The server's current time is passed as well as the end time, so the countdown starts
		// from the server's clock and not the device clock.
		mCountDownHelper = CountDownHelper.getInstance(timestamp1, timestamp,
				mTextViewTime, isToast);

		// With isToast false, as in the only call here, the countdown starts at once.
		if (!isToast) {
			mCountDownHelper.setCountdown();
		}

	}

	/**
	 * 设置类型
	 * 
	 * @param mTextViewType
	 * @param cType
	 */
	private void setType(String cType, TextView mTextViewType) {

		// Codes 1, 2 and 3 each set a label and a background; any other code leaves the layout's
		// defaults.
		if ("1".equals(cType)) {
			mTextViewType.setText(R.string.Company_Lottery_Type_Use_Li);
			mTextViewTypell.setBackgroundResource(R.drawable.lableico);
		} else if ("2".equals(cType)) {
			mTextViewType.setText(R.string.Company_Lottery_Type_Use_Quan);
			mTextViewTypell.setBackgroundResource(R.drawable.couponico);
		} else if ("3".equals(cType)) {
			mTextViewType.setText("惠");
			mTextViewTypell.setBackgroundResource(R.drawable.couponico_yh);
		}
	}

	/**
	 * 启动用户兑奖线程
	 */
	private void startUserDuiJiangRunnable() {
		if (mUserDuiJiangRunnableLock) {
			return;
		}
		// Setting the lock first means the late toast and close paths in the callback are the only
		// way to unlock.
		mUserDuiJiangRunnableLock = true;
		mCustomProgressDialog.show();// 生成Progress

		if (null == mUserDuiJiangRunnable) {
			mUserDuiJiangRunnable = new UserDuiJiangRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {


							case 1:
								// Result 1 plays the success sound, then closes the screen with
								// true so the caller can refresh its list.
								soundInit(R.raw.ok, true);
								mApplicationUtil.ToastShow(mContext, "2131231027");
								onFinishRefresh(true);
								break;
							default:
								// Any other result plays the failure sound and shows msg.obj, and
								// the screen stays open for another try.
								soundInit(R.raw.no, true);
								mApplicationUtil.ToastShow(mContext,msg.obj.toString()); // 吐丝提示错误信息
								break;
							}
							mCustomProgressDialog.hide();
							mUserDuiJiangRunnableLock = false;
						}
					});
		}
		mUserDuiJiangRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
		// The won-prize record's cId is used here; if it cannot be converted, 0 is sent.
		mUserDuiJiangRunnable.mId = Common.objectToInteger(mUserLotterypondObject.cId,0);
		mUserDuiJiangRunnable.mPwd = mPwd;
		mUserDuiJiangRunnable.mMoney = mMoney;
		new Thread(mUserDuiJiangRunnable).start();
	}

	/**
	 * 设置图片
	 * 
	 * @param item
	 * @param vp
	 */
	private void setImageView(final LotteryBusinessInfoObject item,
			CustomViewPager vp) {
		views = new ArrayList<ImageView>();
		for (int i = 0; i < item.cImg.length; i++) {
			ImageView iv = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			// Each view shows the placeholder until the async loader replaces it with the picture
			// from the URL.
			iv.setImageResource(R.drawable.pic_img_load);
			ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(iv,
					item.cImg[i],-1);
			views.add(iv);
		}
		vp.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Limits the page to the range 1 to n before converting it to a 0-based index.
				// Before any swipe mCurrpage is 0, so a tap opens picture 0; with 3 pictures and
				// page 3 selected, it opens picture 2.
				if(mCurrpage - 1 < 0){
					mCurrpage = 1;
				}else if(mCurrpage > item.cImg.length){
					mCurrpage = item.cImg.length;
				}
				showImage(item.cImg, mCurrpage -1);
			}

		}, item.cImg.length);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The pager gives 0-based positions, so position 2 of 3 is stored as 3 and shown
				// as "3/3".
				mCurrpage = arg0 +1;
				mCounttxt.setText(mCurrpage + "/" + item.cImg.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The counter starts at "1/n" because no page-selected event fires for the first page.
		mCounttxt.setText(1 + "/" + item.cImg.length);

		vp.setAdapter(new ViewPagerAdapter(views));
	}

	/**
	 * Serves the prebuilt ImageViews directly: each page's key object is its view, which is why
	 * isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<ImageView> views;

		public ViewPagerAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removal is skipped only when the list is empty.
			if (getCount() >= 1)
				((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}
	/**
	 * 显示图片
	 * 
	 * @param img
	 */
	private void showImage(String[] img,int page){
		Intent mIntent = new Intent(mContext,ImagePagerActivity.class);

		// Each picture becomes one entry with an empty title and description; the gallery opens at
		// the given 0-based index under the key "curror".
		ArrayList<ShowImageObject> mData = new ArrayList<ShowImageObject>();

		for (int i = 0, d = img.length; i < d; i++) {
			ShowImageObject sio = new ShowImageObject();
			sio.sImg = img[i];
			sio.sTitle = "";
			sio.sDescript = "";
			sio.isSelfHlep = true;
			mData.add(sio);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mData);
		bundle.putSerializable("curror", page);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}
	/**
	 * 设置listener
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.management_my_exchange_request: {

				// 跳转
				Intent intent = new Intent(mContext,
						UserDuiJiangRequestActivity.class);
				
				// The request screen receives the won-prize record's cId and title, not the
				// merchant id.
				intent.putExtra("id", mUserLotterypondObject.cId);
				intent.putExtra("title", mUserLotterypondObject.cTitle);
				startActivity(intent);

				break;
			}
			case R.id.management_my_exchange_back: {
				UserDuiJiangActivity.this.finish();
				break;
			}
			case R.id.businessinfo_2ll: {//商家跳转
				// 点击调用办法
				Intent mIntent = new Intent(mContext,
						ConvenientShowActivity.class);
				ConvenientListObject item = new ConvenientListObject();
				
				// Before the detail query has answered the merchant is null, so taps on the
				// merchant block and the map do nothing.
				if(mCompanyInfoObject!=null){
					item.sId = mCompanyInfoObject.sCid;
					mIntent.putExtra("item", item);
					startActivity(mIntent);
				}
				

				break;
			}
			case R.id.management_my_exchange_map: {//地图
				// 跳转地图
				if(mCompanyInfoObject!=null){
					// The merchant's stored x and y coordinates are passed on as they are.
					showMapChose(mCompanyInfoObject.sCoordx,mCompanyInfoObject.sCoordy);
				}
				break;
			}
			case R.id.management_my_exchange_call: {//拨打电话
				// 点击调用办法
				CommonUtil.startPhoneDial(mContext, mTextViewPhone.getText().toString());

				break;
			}
			case R.id.management_my_exchange_commit: {// 兑奖按钮

				// The inputs are read fresh on every tap, so edits made after a failed check are
				// picked up.
				getContent();

				if (check()) {
					startUserDuiJiangRunnable();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 提取录入信息
	 */
	private void getContent() {
		mMoney = getValue(mEditTextPrice);// 兑奖金额
		mPwd = getValue(mEditTextPassWord);// 兑奖密码
	}

	/**
	 * 检测输入数据
	 * 
	 * @return
	 */
	private boolean check() {

		boolean ispass = false;

		// Checks run in order and only the first failing one shows a message. Double.valueOf is
		// reached only after checkMoney accepts the string, and the limit is strict, so "50000"
		// passes and "50000.01" is rejected.
		if ("".equals(mMoney)) {
			mApplicationUtil
					.ToastShow(mContext, "2131231023");
		} else if ("".equals(mPwd)) {// 2131231024
			mApplicationUtil
					.ToastShow(mContext, "2131231024");
		} else if (!CommonUtil.checkMoney(mMoney)) {// 正则 2131231022
			mApplicationUtil
					.ToastShow(mContext, "2131231022");
		} else if (50000 < Double.valueOf(mMoney)) {// 判断是否超过5万元
			mApplicationUtil
					.ToastShow(mContext, "单笔交易金额不能超过5万元！");
		} else {
			ispass = true;
		}

		return ispass;
	}
	
	/**
	 * 兩個日期比較
	 * @param date1
	 * @param date2
	 * @return
	 */
	public boolean strCompareTo(String date1, String date2) {

		// 兩個日期比較
		int temp0 = Common.objectToInteger(date1);
		// Returns true only when the first value is strictly greater, so equal values give false.
		int temp1 = Common.objectToInteger(date2);
		if (temp0 > temp1) { // 如果1>2
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not stay attached to a window that is being
		// destroyed.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * 刷新列表
	 */
	private void onFinishRefresh(boolean flag) {
		// The result goes to the caller only if it used startActivityForResult; finish follows
		// straight away in either case.
		Intent mIntent = new Intent();
		mIntent.putExtra("DuiJiang", flag);
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
