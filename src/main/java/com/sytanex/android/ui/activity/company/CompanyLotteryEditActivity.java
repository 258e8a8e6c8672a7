/*
 * Activity screen where a company fills in and posts a lottery prize: type, title, price or
 * discount, quantity, reach distance, win chance, end time, a cover image, up to four gallery
 * images and a description. On creation it starts two background requests, one for the company's
 * score and one for a price-to-distance table. Each price edit rebuilds the distance popup from
 * that table. Images go through camera or album, then crop, then ArtFilterActivity, and their
 * paths are collected in the static CompanyLotteryRunnable.mThumbList, with the cover at index 0.
 * The post button runs checkNullString, which on success hands all fields to
 * CompanyLotteryRunnable.
 */
package com.sytanex.android.ui.activity.company;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.CompanyLotteryDistancePriceObject;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.company.CompanyInfoRunnable;
import com.sytanex.android.ui.runnable.company.CompanyLotteryDistancePriceRunnable;
import com.sytanex.android.ui.runnable.company.CompanyLotteryRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 抽奖编辑
 */
public class CompanyLotteryEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	//对应data下的CompanyLotteryDistancePriceRunnable的operation参数
	private final static String OPERATION_DISTANCEPRICE = "list";
	
	private RadioGroup mRadioGroup;
	private LinearLayout mTitlell;
	private EditText mTitle;
	private EditText mPrice;
	private TextView mPerce1;
	private TextView mPerce2;
	private EditText mNumber;
	private TextView mDistanceView;
	private TextView mLotteryChance;
	private TextView mEndTime;
	private EditText mTime;
	private EditText mAddress;
	private ImageButton mAddPicf;
	private ImageView mPicSrc1f;
	private ImageButton mAddPic;
	private TextView mPicTishi;
	private ImageView mPicSrc1;
	private ImageView mPicSrc2;
	private ImageView mPicSrc3;
	private ImageView mPicSrc4;
	private EditText mDiscript;
	private LinearLayout mDiscriptll;
	private CheckBox mCheckBox;
	private TextView mSorce;
	/**
	 * True while adding a gallery image (mAddPic), false while adding the cover (mAddPicf);
	 * setImageView and onActivityResult read it to pick the target view, crop size, file name and
	 * list slot.
	 */
	private boolean typeFlag = false;
	private CustomPopMune popMenu;
	private CustomPopMune popMenu2;
	/**
	 * Prize type "1", "2" or "3", set in onCheckedChanged; "2" hides the title and builds it from
	 * the price, and "3" treats the price field as a discount percentage.
	 */
	private String mType = "1";

	private CompanyInfoObject userBusinessesObject;
	private List<CompanyLotteryDistancePriceObject> mCompanyLotteryDistancePriceObject;
	private CustomProgressDialog mCustomImageDialog;
	private CustomProgressDialog mCustomProgressDialog;
	private CompanyInfoRunnable mCompanyInfoRunnable;
	private CompanyLotteryDistancePriceRunnable mLotteryDistancePriceRunnable;
	private CompanyLotteryRunnable mCompanyLotteryRunnable;
	private String mSorceStr;
	/**
	 * Chosen distance in meters without the "米" suffix; reset to "0" on every price change, so a
	 * distance must be picked again after the last price edit before posting.
	 */
	private String mDistanceStr="0";			
	/**
	 * Retry counters for the info and distance-price requests; a failure at a count below 5
	 * increments it and restarts, otherwise the screen finishes.
	 */
	private int mRunnCount = 1;					//请求次数
	private int mRunnCount2 = 1;					//请求次数
	
	private String[] list;
	/**
	 * Static count of gallery images shown so far; it indexes the image slots and the thumb file
	 * name and is zeroed in fillData because it outlives the activity.
	 */
	private static int count=0;
	private Calendar mCalendar=null; 
	/**
	 * Keeps the time picker from appending a time more than once per date pick; onDateSet clears
	 * it.
	 */
	private boolean TimerSet=false;
	/**
	 * mChangLogo turns true once a gallery image is added, mChangLogo2 once a cover exists; both
	 * are required to post, and mChangLogo2 is also sent as isUpLoadLogo.
	 */
	private boolean mChangLogo = false;
	private boolean mChangLogo2 = false;
	
	/**
	 * Becomes true only after a price of at least 1 has been typed, so taps on the distance view
	 * do nothing before that.
	 */
	protected boolean canUsePopMune = false;	//是否可以使用PopMenu
	
	/**
	 * Trimmed and defaulted by checkNullString, then read by startCompanyLotteryRunnable when
	 * posting.
	 */
	private String str_title = "";
	private String str_number = "";
	private String str_price = "";
	private static final int DATE_DIALOG_END = 1;
	private static final int DATE_TIME_DIALOG = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_lottery_edit);
		fillData();
		startLotteryDistancePriceRunnable();
	}

	private void fillData() {
		// The back-cancel setting is applied before both dialogs are created here; initCamera at
		// the end needs mCustomImageDialog to exist already.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
		mSorceStr = "0";
		// The thumb list, count and the update screen's IMG_COUNT are static, so they are cleared
		// to drop images left over from an earlier screen.
		CommonUtil.listClear(CompanyLotteryRunnable.mThumbList);
		count = 0;
		CompanyLotteryUpdateActivity.IMG_COUNT = 0;
		startCompanyInfoRunnable();
		initTitle();
		initContent();
		initCamera(CompanyLotteryEditActivity.this, mCustomImageDialog);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Company_Lottery_Edit_Top_Title));

		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText(getString(R.string.Company_Lottery_Edit_Top_Button));
		mPostBtn.setVisibility(View.VISIBLE);
	}


	/**
	 * 初始化内容区
	 */
	private void initContent() {
		mRadioGroup = (RadioGroup) findViewById(R.id.company_lottery_edit_radio_group);
		mTitlell = (LinearLayout) findViewById(R.id.company_lottery_edit_titlell);
		mTitle = (EditText) findViewById(R.id.company_lottery_edit_title);
		mPrice = (EditText) findViewById(R.id.company_lottey_edit_one_price);
		mPerce2 = (TextView) findViewById(R.id.company_lottey_edit_pricetv2);
		mPerce1 = (TextView) findViewById(R.id.company_lottey_edit_pricetv1);
		mNumber = (EditText) findViewById(R.id.company_lottey_edit_num);
		mDistanceView = (TextView) findViewById(R.id.company_lottey_edit_destance_view);
		mLotteryChance = (TextView) findViewById(R.id.company_lottey_edit_win);
		mEndTime = (TextView) findViewById(R.id.company_lottey_edit_end_time);
		mTime = (EditText) findViewById(R.id.company_lottey_edit_time);
		mAddress = (EditText) findViewById(R.id.company_lottey_edit_address);
		mAddPicf = (ImageButton) findViewById(R.id.company_lottery_edit_add_picf);
		mPicSrc1f = (ImageView) findViewById(R.id.company_lottery_edit_pic_src1f);
		mAddPic = (ImageButton) findViewById(R.id.company_lottery_edit_add_pic);
		mPicTishi = (TextView) findViewById(R.id.company_lottery_edit_add_tishi);
		mPicSrc1 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src1);
		mPicSrc2 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src2);
		mPicSrc3 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src3);
		mPicSrc4 = (ImageView) findViewById(R.id.company_lottery_edit_pic_src4);
		mDiscript = (EditText) findViewById(R.id.company_lottery_edit_add_discript);
		mDiscriptll = (LinearLayout) findViewById(R.id.company_lottery_edit_add_discriptll);
		mCheckBox = (CheckBox) findViewById(R.id.company_lottery_edit_post_old_user);
		mSorce = (TextView) findViewById(R.id.company_lottery_edit_score);
		mSorce.setText(mSorceStr);

		mRadioGroup.setOnCheckedChangeListener(this);
		mPrice.addTextChangedListener(onTextWatcher);
		mDiscriptll.setOnClickListener(onClick);
		mAddPic.setOnClickListener(onClick);
		mAddPicf.setOnClickListener(onClick);
		mDistanceView.setOnClickListener(onClick);
		mEndTime.setOnClickListener(onClick);
		mLotteryChance.setOnClickListener(onClick);
		
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		// Back finishes without a result; post only validates here, and the request is started
		// from checkNullString.
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn://发布
				checkNullString();
				break;
			// Tapping the description area focuses the description field and toggles the soft
			// keyboard for it.
			case R.id.company_lottery_edit_add_discriptll: 

				mDiscript.requestFocus();
				mInputMethodManager.toggleSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.company_lottery_edit_add_pic:
				typeFlag = true;
				mCustomImageDialog.show();
				break;
			case R.id.company_lottery_edit_add_picf:
				typeFlag = false;
				mCustomImageDialog.show();
				break;
			case R.id.company_lottey_edit_end_time:
				  showDialog(DATE_DIALOG_END);
				break;
			case R.id.company_lottey_edit_win://中奖几率
				shhowLotteryChance();
				break;
				
			// popMenu is only built by createShowPop after a valid price matched the distance
			// table, hence both checks.
			case R.id.company_lottey_edit_destance_view://距离
				if(canUsePopMune && popMenu != null){
				popMenu.showAsDropDown(view);
				}
				break;
			}
		}
	};

	/**
	 * The runnable is built once and reused; every call, including each retry, starts a new Thread
	 * on the same instance.
	 */
	private void startCompanyInfoRunnable() {
		if (mCompanyInfoRunnable == null) {
			mCompanyInfoRunnable = new CompanyInfoRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					// A success stores the company object and shows its sPop_score, with "0" when
					// the score is empty.
					case 1://返回的信息对象
						userBusinessesObject = (CompanyInfoObject) msg.obj;
						mSorceStr = userBusinessesObject.sPop_score;
				        mSorce.setText(CommonUtil.strIsNull(mSorceStr) ? "0" : mSorceStr);
						break;
					// With mRunnCount starting at 1, a request that keeps failing is tried 5 times
					// in total before the screen closes with the error text.
					case 14:
						if (mRunnCount < 5) {
							mRunnCount++;
							startCompanyInfoRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					case 0:
					default://请求失败
						if (mRunnCount < 5) {
							mRunnCount++;
							startCompanyInfoRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					}
					// Runs after every result, whichever branch was taken.
					mCustomProgressDialog.hide();
				}
			});
				
				
		}
	    mCompanyInfoRunnable.mOperation = "info";
		mCompanyInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		new Thread(mCompanyInfoRunnable).start();
	}

	/**
	 * 启动服务开始请求
	 */
	private void startCompanyLotteryRunnable() {
		if (mCompanyLotteryRunnable == null) {
			mCompanyLotteryRunnable = new CompanyLotteryRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mApplicationUtil
								.ToastShow(mContext, "2131231210");
								Intent data = new Intent();
								setResult(RESULT_OK, data);
								finish();
								break;
							// An image upload failure closes the screen; any other failure only
							// shows the message and leaves the form open for another try.
							case BaseRunnable.IMAGE_UPLOAD_FAIL:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
							}
							mCustomProgressDialog.hide();
						}
					});
		}
		mCustomProgressDialog.show();
		
		mCompanyLotteryRunnable.mOperation = "edit";
		mCompanyLotteryRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		
		// Type "2" gets a generated title, e.g. price "50" gives "50元代金券".
		mCompanyLotteryRunnable.mTitle = "2".equals(mType) ? 
				(str_price + "元代金券") : str_title;
		mCompanyLotteryRunnable.mType = mType;
		// Type "3" sends the value as mDiscount with a null price; every other type sends it as
		// mPrice with a null discount.
		mCompanyLotteryRunnable.mPrice = null;
		mCompanyLotteryRunnable.mDiscount = str_price;
		if(!"3".equals(mType)){
			mCompanyLotteryRunnable.mPrice = str_price;
			mCompanyLotteryRunnable.mDiscount = null;
		}
		mCompanyLotteryRunnable.mNum = str_number;
		mCompanyLotteryRunnable.isUpLoadLogo = mChangLogo2;
		mCompanyLotteryRunnable.mDistance = String.valueOf(mDistanceStr);
		mCompanyLotteryRunnable.mEndTime = mEndTime.getText().toString();
		mCompanyLotteryRunnable.mAddress = mAddress.getText().toString();
		mCompanyLotteryRunnable.mInfo = mDiscript.getText().toString();
		mCompanyLotteryRunnable.mChance = mLotteryChance.getText().toString();
		
		// The GPS city is preferred, with the configured city as fallback when it is empty.
		if(!CommonUtil.strIsNull(ManageData.mConfigObject.gpsCity)){
			mCompanyLotteryRunnable.mCity = ManageData.mConfigObject.gpsCity;
		}else{
			mCompanyLotteryRunnable.mCity = ManageData.mConfigObject.sCity;
		}
		
		// mSend is "1" when the old-user checkbox is ticked, else "0".
		if(mCheckBox.isChecked()){
			mCompanyLotteryRunnable.mSend = "1";
		}else{
			mCompanyLotteryRunnable.mSend = "0";
		}
		new Thread(mCompanyLotteryRunnable).start();
	}

	/**
	 * Checks run in order; the first failure shows a toast, focuses the field where there is one
	 * and returns, so the request starts only when every check passes.
	 */
	private void checkNullString() {
		str_title = mTitle.getText().toString().trim();
		str_number = mNumber.getText().toString().trim();
		str_price = mPrice.getText().toString().trim();
		// Empty title becomes "" and empty number or price becomes "0", so the numeric checks
		// below never see an empty string.
		str_title=CommonUtil.isNull(str_title)?"":str_title;
		str_number=CommonUtil.isNull(str_number)?"0":str_number;
		str_price=CommonUtil.isNull(str_price)?"0":str_price;
		// Only type "2" may have an empty title, because its title is generated from the price.
		if(!"2".equals(mType)&&str_title.length() < 1){
			mApplicationUtil.ToastShow(mContext, "2131231199");
			mTitle.requestFocus();
			return;
		}
		// For type "3" the value is a percentage that must parse as a number between 1 and 100
		// inclusive.
		if ("3".equals(mType)) {
			if (!CommonUtil.isNumber(str_price)) {
				mApplicationUtil.ToastShow(mContext,"优惠只能是1~100之间的数字！");
				mPrice.requestFocus();
				return;
			}
			double pri = CommonUtil.strToDouble(str_price, 0.0);
			if (pri > 100||pri<1) {
				mApplicationUtil.ToastShow(mContext,"优惠只能是1~100之间的数字！");
				mPrice.requestFocus();
				return;
			}
		}
		if (!"3".equals(mType)&&!CommonUtil.checkMoney(str_price)) {
			mApplicationUtil.ToastShow(mContext, "请输入正确的金额！");
			mPrice.requestFocus();
			return;
		}
		// Both branches above have already checked the format, so the parse here relies on them;
		// the 1 to 49999 range applies to every type, e.g. 50000 is rejected.
		double pic=Double.parseDouble(str_price);
		if(pic<1){
			mApplicationUtil.ToastShow(mContext, "2131231201");
			mPrice.requestFocus();
			return;
		}
		if (pic > 49999) {
			mApplicationUtil.ToastShow(mContext, "金额只能小于5万元！");
			mPrice.requestFocus();
			return;
		}
		if(Common.objectToInteger(str_number, 0) < 1){
			mApplicationUtil.ToastShow(mContext, "2131231202");
			mNumber.requestFocus();
			return;
		}
		// Fails whenever no distance was picked since the last price change, because the price
		// watcher resets mDistanceStr to "0".
		if(Common.objectToInteger(mDistanceStr) < 1){
			mApplicationUtil.ToastShow(mContext, "2131231203");
			return;
		}
		if(mEndTime.getText().length()< 1){
			mApplicationUtil.ToastShow(mContext, "2131231204");
			return;
		}
		// A cover is checked first, then at least one gallery image.
		if(!mChangLogo2){
			mApplicationUtil.ToastShow(mContext, "封面图片是必须的！");
			return;
		}
		if(!mChangLogo){
			mApplicationUtil.ToastShow(mContext, "2131231206");
			return;
		}
		if(mDiscript.getText().length()< 1){
			mApplicationUtil.ToastShow(mContext, "2131231207");
			mDiscript.requestFocus();
			return;
		}
		
		// Sending to old users needs a score of at least 1.
		if(mCheckBox.isChecked()&&Common.objectToInteger(mSorceStr)<1){
			mApplicationUtil.ToastShow(mContext, "您需要消耗的积分不足！");
			return;
		}
		
		startCompanyLotteryRunnable();
	}
	
	
	/**
	 * 监听输入价格框
	 * */
	TextWatcher onTextWatcher = new TextWatcher() {

		// beforePrice is captured before each edit so that afterTextChanged reacts only when the
		// text really changed.
		String beforePrice;
		String changePrice;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforePrice = mPrice.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			changePrice = mPrice.getText().toString();
			if (!beforePrice.equals(changePrice)) {		
				// Any change clears the distance, since the allowed distances depend on the price.
				mDistanceView.setText("");
				mDistanceStr = "0";
				if (!changePrice.equals("")) {
					Double afterPrice = CommonUtil.strToDouble(changePrice, 0.0);
					// A price below 1, or one that does not parse (read as 0.0), returns before a
					// new distance list is built.
					if( afterPrice<1){				
						return;
					}
					canUsePopMune = true;
					setAbout(afterPrice);
				}
			}
		}
	};

	/**
	 * Item text such as "500米" is shown as is and stored as "500" in mDistanceStr.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popMenu.setPosition(position);
			String name = parent.getAdapter().getItem(position).toString();
			mDistanceView.setText(name);
			mDistanceStr = name.replace("米", "");
			popMenu.dismiss();
		}
	};
	
	//选择中奖几率
	private void shhowLotteryChance() {
		// The nine choices "10%" through "90%" are built once, e.g. i = 0 gives "1" + "0%"; the
		// chosen text is later sent as mChance unchanged.
		if (list == null || list.length != 9) {
			list = new String[9];
			for (int i = 0; i < list.length; i++) {
				list[i] = String.valueOf(i + 1) + "0%";
			}
		}
		// A new popup is created on each tap and shown under the chance view.
		popMenu2 = new CustomPopMune(mContext,
				R.layout.adapter_convenient_distancelist_chose,
				R.layout.custom_popmenu_item);
		popMenu2.addItems(list);
		popMenu2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = parent.getAdapter().getItem(position).toString();
				mLotteryChance.setText(name);
				popMenu2.dismiss();
			}
		});
		popMenu2.showAsDropDown(mLotteryChance);	
	}
	
	/**
	 * The cover always replaces mPicSrc1f; a gallery image goes to the slot named by count, which
	 * the caller increments only after this call.
	 */
	private void setImageView(Bitmap image) {
		if (!typeFlag) {
			ImgGetUtil.setBitmapImageView(image, mPicSrc1f);
		} else {
			if (image != null) {
				if(count > 3) return;
				try{
					ImageView imgv = null;
					switch (count) {
					case 0:
						imgv = mPicSrc1;
						break;
					case 1:
						imgv = mPicSrc2;
						break;
					case 2:
						imgv = mPicSrc3;
						break;
					// The fourth gallery image hides the add button and hint, so no fifth can be
					// requested.
					case 3:
						imgv = mPicSrc4;
						mAddPic.setVisibility(View.GONE);
						mPicTishi.setVisibility(View.GONE);
						break;
					}
					ImgGetUtil.setBitmapImageView(image, imgv);
				}catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				}	
			}		
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Releases the image objects registered by addPostImageObject and both dialogs before the
		// activity goes away.
		ImgGetUtil.delPostImageObject();
		mCustomProgressDialog.dismiss();
		mCustomImageDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {		
		String mPerce1Str = "价    值";
		String mPerce2Str = "";	
		mType = "2";
		int visbMode = View.GONE;
		if(checkedid == R.id.company_lottery_edit_radio_button1){
			mType = "1";
			visbMode = View.VISIBLE;
		}else if(checkedid == R.id.company_lottery_edit_radio_button3){
			mPerce1Str = "优    惠";
			mPerce2Str = "%";	
			mType = "3";
			visbMode = View.VISIBLE;
		}
		mPerce1.setText(mPerce1Str);
		mPerce2.setText(mPerce2Str);
		mTitlell.setVisibility(visbMode);
	}
	
	/**
	 * The Activity calls this only the first time each id is shown, so both pickers start at the
	 * date and time of first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 mCalendar=Calendar.getInstance();
		 switch (id) {
			case DATE_DIALOG_END://结束日期
				dialog = new DatePickerDialog(this,
		                new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								TimerSet=false;
								// monthOfYear is zero-based and nothing is padded, e.g. month 0,
								// day 7 gives year-1-7.
								String str=year+"-"+(monthOfYear+1) + "-" + dayOfMonth;
		                		mEndTime.setText(str);
		                		mTime.setText(str);
		                		 // Picking a date goes straight on to the time picker.
		                		 showDialog(DATE_TIME_DIALOG);//日期时间
							}
		                  
		                }, 
		                mCalendar.get(Calendar.YEAR), 
		                mCalendar.get(Calendar.MONTH), 
		                mCalendar.get(Calendar.DAY_OF_MONTH) 
		            );
		        break;
		        
			case DATE_TIME_DIALOG: 
				if(!TimerSet){
					dialog=new TimePickerDialog(this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay,
										int minute) {
									if(!TimerSet)
									{
										// Hour and minute are not padded, e.g. 9 and 5 give
										// "9:5:00", appended to the date already in mEndTime.
										String hour=hourOfDay+":"+minute+":00";
										String str=mEndTime.getText().toString();
										mEndTime.setText(str+" "+hour);
										mTime.setText(str+" "+hour);
										TimerSet=true;
									}
								}
							}, mCalendar.get(Calendar.HOUR_OF_DAY),
							mCalendar.get(Calendar.MINUTE), false);					        	
				}
				break;
		}
		return dialog;
	}
	
	
	 //根据价格设置距离
    private void setAbout(Double afterPrice){
	
    	// Before the table has arrived, the request is restarted with the retry counter at 0, one
    	// attempt more than at startup, and no menu is built; the price must change again after
    	// the data arrives.
    	if(mCompanyLotteryDistancePriceObject==null){
      		mRunnCount2=0;
    		startLotteryDistancePriceRunnable();
    	}else{
    		int count=0;
    		int oneDistance = 0;
    		List<CompanyLotteryDistancePriceObject> data=mCompanyLotteryDistancePriceObject;
    		int allDistance;
    		
    			int max,min=0;
    			// Every row is scanned without breaking, so a later match overrides an earlier
    			// one; a price in [min, max) takes that row, a price above max takes the last row.
    			for (int i =0,num=data.size(); i < num; i++){
    				 min=Integer.parseInt(data.get(i).sMin);
    					 max=Integer.parseInt(data.get(i).sMax);
      			if( min <= afterPrice && afterPrice < max){						
						allDistance= Integer.parseInt(data.get(i).sDistance);
						oneDistance = Integer.parseInt(data.get(i).sDiff);
						// count is how many steps of sDiff fit in sDistance, e.g. distance 1000
						// and diff 200 give 5.
						count = allDistance / oneDistance;
					}else if(afterPrice>max){
						allDistance = Integer.parseInt(data.get(num-1).sDistance);
						oneDistance = Integer.parseInt(data.get(num-1).sDiff);
						count = allDistance / oneDistance;
					}
    				
    			}
    		
    			// Continuing that example, the options are 200米, 400米, 600米, 800米 and 1000米; with
    			// no match count stays 0 and no new popup is built.
    			if (count >= 1){
    				String [] list = new String[count];    			
    				for (int i = 0; i < count; i++){
    					list[i] = String.valueOf((i + 1) * oneDistance) + "米";
    				}
    				createShowPop(list);    			
    			}
    	}
    }
    
    /**
     * The popup replaces popMenu but is only shown when the distance view is tapped.
     */
    private void createShowPop(String[] catlist){	
    	popMenu = new CustomPopMune(mContext, R.layout.adapter_convenient_catlist_chose, R.layout.custom_popmenu_item);
    	popMenu.addItems(catlist);
    	popMenu.setOnItemClickListener(popmenuItemClickListener);
    }
    

 // 获得距离价格关系数据
	private void startLotteryDistancePriceRunnable() {
		// Built once and reused like the info request, with the same retry rule on any result
		// other than 1.
		if (mLotteryDistancePriceRunnable == null) {
			mLotteryDistancePriceRunnable = new CompanyLotteryDistancePriceRunnable(new IRefreshUIContainer() {						
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 0:
						if (mRunnCount2 < 5) {
							mRunnCount2++;
							startLotteryDistancePriceRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					case 1:// 操作完成
						// Only stores the table; the distance popup is built from it on the next
						// price change.
						mCompanyLotteryDistancePriceObject = (List<CompanyLotteryDistancePriceObject>) msg.obj;					
						break;
					default:
						if (mRunnCount2 < 5) {
							mRunnCount2++;
							startLotteryDistancePriceRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					}				
				}		
			});
		}
		mLotteryDistancePriceRunnable.mOperation = OPERATION_DISTANCEPRICE;
		new Thread(mLotteryDistancePriceRunnable).start();
		}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, including the call to super.
		if (resultCode == RESULT_OK ) {
			int hight = 0;
			int wight = 0;

			// The cover is cropped to 800 by 600; gallery images pass 0 for both sizes.
			if(!typeFlag){
				wight = 800;
				hight = 600;	
			}
			switch (requestCode) {
			// Last step of the image chain: the filtered image path comes back, a small bitmap is
			// loaded from it and shown.
			case R.id.Image_Helper:// 回调从美化图片过来的							
				if(data != null){
					//从美化图片回调过来
					String imagUrl = data.getStringExtra("imagUrl");
					ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;
					imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
					setImageView(imgobj.ImgBitmap);
					// Gallery paths are appended and counted, while the cover is kept at index 0
					// by removing the previous cover before inserting the new one.
					if (typeFlag){
						CompanyLotteryRunnable.mThumbList.add(imgobj.Path);
						count++;
						mChangLogo=true;
					}else{						
						if (mChangLogo2) {
							CompanyLotteryRunnable.mThumbList.remove(0);
						}
						CompanyLotteryRunnable.mThumbList.add(0,imgobj.Path);
						mChangLogo2=true;
					}
					mCustomImageDialog.hide();
					ImgGetUtil.addPostImageObject(imgobj);
				}			
				break;
			// The camera result is read from the temp file name and sent to cropping under request
			// code 4.
			case 3://获取摄像头图片
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(this, 4,
					Uri.fromFile(temp), wight, hight);
				break;
			// The album result's Uri goes to the same crop step.
			case 2://获取Album里图片
				CommonUtil.startPhotoZoom(this, 4,
						data.getData(), wight, hight);
				break;
			// After a crop, ArtFilterActivity gets the crop temp file and an output path: thumb
			// plus count for gallery images, e.g. the second one is thumb1.jpg, and thumb.jpg for
			// the cover.
			case 4://截取后
				if (CommonUtil.mTempImageUri != null) {
					Intent imaintent = new Intent(mContext,	ArtFilterActivity.class);
					imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
					String imgPath = Constants.SDCARD_IMG_PATH + "thumb" + count + ".jpg";
					if(!typeFlag)
						imgPath = Constants.SDCARD_IMG_PATH + "thumb.jpg";
					imaintent.putExtra("imagUrl", imgPath);
					startActivityForResult(imaintent, R.id.Image_Helper);
				}	
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
