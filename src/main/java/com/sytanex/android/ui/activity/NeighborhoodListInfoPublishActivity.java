/*
 * Screen for publishing a neighborhood post in the category passed in the "category" intent extra.
 * onCreate builds the form, sets up the camera dialog and starts a background location lookup that
 * fills the address field. Picked or captured images go through crop and a filter screen, and each
 * result is added to a four-per-row thumbnail grid. The post button checks the fields, then runs
 * NeighborhoodPublishRunnable on a new thread. Its callback closes the screen with RESULT_OK. The
 * static thumbnail list and image counter are shared by every instance and are reset when the
 * screen ends.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.data.object.NeighborhoodCatObject;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodPublishRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.ArrayList;

public class NeighborhoodListInfoPublishActivity extends BaseActivity {

	/** 图片缩略地址列表 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();

	/**
	 * Shared by all instances. It starts at 1, goes up by one per added image, and goes back to 1
	 * in onDestroy and in onFinishRefresh. It picks both the grid slot and the thumbnail file name.
	 */
	private static int count = 1;
	private LinearLayout mLinearLayout01;// 楼盘名称，还有点击事件
	private LinearLayout mLinearLayout02;// 地址
	private LinearLayout mLinearLayout03;// 金额
	private LinearLayout mLinearLayout04;// 电话
	private LinearLayout mLinearLayout05;// 内容
	private EditText mEditText01;// 楼盘名称
	private EditText mEditText02;// 地址
	private ImageView mAddressImageView;// 地址定位图标
	private EditText mEditText03;// 金额
	private EditText mEditText04;// 电话
	private EditText mEditText05;// 内容
	private TextView mTextView01;// 分类
	private ImageButton mImageButton01;// 图片+
	private CustomProgressDialog mCustomImageDialog;
	private LinearLayout mImageLayout;
	private View cont;
	private ImageView miv;// 显示的图片小框
	/**
	 * Trimmed input copied in by checkContent and later handed to the publish runnable.
	 */
	private String title, content, price, phone;// 数据
	private RefreshLocationRunnable mRefreshLocationRunnable;// 定位
	private CustomProgressDialog mCustomProgressDialog;//线程
	private NeighborhoodPublishRunnable mNeighborhoodPublishRunnable;//发表内容
	private NeighborhoodCatObject category;

	/**
	 * True while a publish thread is running, so a second tap on the post button starts no new
	 * thread; the publish callback sets it back to false.
	 */
	private boolean mNeighborhoodPublishRunnableLock = false;
	/**
	 * True while a location thread is running, so repeated taps on the locate icon start only one
	 * lookup at a time.
	 */
	private boolean myLocationLock = false;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighborhood_list_info_publish);
		fillData();
	}

	/**
	 * 初始化基本数据
	 * */
	private void fillData() {
		// Both dialogs are created after this call, so neither can be cancelled with the back key.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);

		// The caller must supply this extra; initCategory and the publish step read it without a
		// null check.
		category = (NeighborhoodCatObject) getIntent().getSerializableExtra("category");

		initTitle();// 初始化顶部导航栏
		// initContent must run before initCategory, because initCategory changes the visibility of
		// the rows that initContent looks up.
		initContent();// 初始化发表内容
		initCategory();
		initCamera(this, mCustomImageDialog);// 摄像头功能模块
		startLocation();// 初始化定位功能
	}

	/**
	 * 初始化分类
	 * 
	 * */
	private void initCategory() {
		mTextView01 = (TextView) findViewById(R.id.neighborhood_list_info_publish_category);// 分类
		mTextView01.setText(category.cTitle);
		// Each entry is parsed as an integer: 2 shows the address row, 4 shows the amount row, and
		// any other value changes nothing.
		String[] includes = category.cIncludes;
		int length = includes.length;
		for (int i = 0; i < length; i++) {
			switch (Common.objectToInteger(includes[i])) {
			case 2:// 地址
				mLinearLayout02.setVisibility(View.VISIBLE);
				break;
			case 4:// 金额
				mLinearLayout03.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// The phone row is shown for every category, and the address row ends up hidden, whatever
		// the loop above set.
		mLinearLayout04.setVisibility(View.VISIBLE);// 默认显示电话
		// 地址栏始终隐藏
		mLinearLayout02.setVisibility(View.GONE);
	}

	/**
	 * 初始化发表内容
	 * */
	private void initContent() {
		mEditText01 = (EditText) findViewById(R.id.neighborhood_list_info_publish_fascia);// 楼盘名称
		mEditText02 = (EditText) findViewById(R.id.neighborhood_list_info_publish_address);// 地址
		// The address can't be typed in; it is filled only by the location callback in
		// startLocation.
		mEditText02.setFocusable(false);// 不可进入
		mAddressImageView = (ImageView) findViewById(R.id.neighborhood_list_info_publish_address_img);
		mEditText03 = (EditText) findViewById(R.id.neighborhood_list_info_publish_value);// 金额
		mEditText04 = (EditText) findViewById(R.id.neighborhood_list_info_publish_tel);// 电话
		mEditText05 = (EditText) findViewById(R.id.neighborhood_list_info_publish_addcaption);// 内容
		mLinearLayout05 = (LinearLayout) findViewById(R.id.neighborhood_list_info_publish_addcaptionll);// 内容

		mImageButton01 = (ImageButton) findViewById(R.id.neighborhood_list_info_publish_addimage);// 图片按钮

		mLinearLayout01 = (LinearLayout) findViewById(R.id.neighborhood_list_info_publish_fascialayout);// 楼盘

		mLinearLayout02 = (LinearLayout) findViewById(R.id.neighborhood_list_info_publish_ll_address);// 地址
		mLinearLayout03 = (LinearLayout) findViewById(R.id.neighborhood_list_info_publish_ll_value);// 金额
		mLinearLayout04 = (LinearLayout) findViewById(R.id.neighborhood_list_info_publish_ll_tel);// 电话

		mLinearLayout01.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLinearLayout01.setFocusable(true);
				mLinearLayout01.setFocusableInTouchMode(true);
				mLinearLayout01.requestFocus();
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		{
			mImageButton01.setOnClickListener(onClick);
			mAddressImageView.setOnClickListener(onClick);// 获取定位
			mLinearLayout05.setOnClickListener(onClick);
		}

	}

	/**
	 * 初始化顶部导航栏
	 * */
	private void initTitle() {
		Button bckbtn = (Button) findViewById(R.id.common_top_back_btn);
		bckbtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Neighborhood_Publish_Title));
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText(getString(R.string.Neighborhood_Publish));
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setOnClickListener(onClick);
	}

	/**
	 * 增加图片显示信息
	 * */
	private void addImageView(Bitmap image) {
		if (image != null) {
			mImageLayout = (LinearLayout) findViewById(R.id.photo_publish_addimagell);
			mImageLayout.setVisibility(View.VISIBLE);
			// The slot comes from the shared counter. For example, count 5 gives 1, so a new
			// four-image row is inflated and the image goes in its first cell. Count 8 gives 0,
			// the fourth cell of the row inflated when count was 5.
			int temp = count % 4;
			if (temp == 1) {
				cont = getLayoutInflater().inflate(R.layout.activity_photo_publish_imgtable, null);
				mImageLayout.addView(cont);
			}
			switch (temp) {
			case 1:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic1);
				break;
			case 2:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic2);
				break;
			case 3:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic3);
				break;
			case 0:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic4);
				break;
			}

			// Cells 2 to 4 reuse the cont row inflated earlier, so each call depends on the calls
			// before it having kept count in order.
			setImageView(image);
		}
	}

	/**
	 * 设置显示的图片框
	 * */
	private void setImageView(Bitmap image) {
		if (image != null)
			ImgGetUtil.setBitmapImageView(image, miv);
	}

	/**
	 * 检查输入的信息
	 * */
	protected boolean checkContent() {
		// Returns true only when every check passes, and only the first failing check shows a
		// toast.
		boolean falg = false;
		title = mEditText01.getText().toString().trim();
		content = mEditText05.getText().toString().trim();
		price = mEditText03.getText().toString().trim();
		// The later fields are read even when the title is empty, so they always hold the latest
		// text.
		phone = mEditText04.getText().toString().trim();
		// 检查输入
		if ("".equals(title)) {
			mApplicationUtil.ToastShow(mContext, "请输入标题！");
		} else if (!CommonUtil.isNull(price) && !CommonUtil.checkMoney(price)) {
			mApplicationUtil.ToastShow(mContext, "金额输入有误！");
		} else if (!CommonUtil.isNull(phone) && phone.length() > 12) {
			mApplicationUtil.ToastShow(mContext, "电话号码输入有误！");
		} else if (content.length() < 1) {
			mApplicationUtil.ToastShow(mContext, "详细内容不能为空！");
		} else {
			falg = true;
		}
		return falg;
	}

	/**
	 * 回收功能
	 * */
	@Override
	protected void onDestroy() {
		CommonUtil.listClear(mThumbList);// 清除缓存数据
		count = 1;
		ImgGetUtil.delPostImageObject();
		mCustomImageDialog.dismiss();
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 提交内容
	 * */
	private void neighborhoodPublishRunnable() {
		// The dialog is shown on every tap, even when a publish is already running; the running
		// publish's callback hides it.
		mCustomProgressDialog.show();
		if (mNeighborhoodPublishRunnable == null) {
			// Created once and reused. Its parameters are reset before each run.
			mNeighborhoodPublishRunnable = new NeighborhoodPublishRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					// Success, and an image upload failure, both close the screen through
					// onFinishRefresh. Any other result only shows the message and leaves the form
					// open for another try.
					case 1:
						mApplicationUtil.ToastShow(mContext, "2131231117");
						onFinishRefresh();
						break;
					case BaseRunnable.IMAGE_UPLOAD_FAIL:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						onFinishRefresh();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					mNeighborhoodPublishRunnableLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		// 设置参数
		if (!mNeighborhoodPublishRunnableLock) {
			mNeighborhoodPublishRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mNeighborhoodPublishRunnable.mCid = ManageData.mConfigObject.sCommunityId;
			mNeighborhoodPublishRunnable.mTitle = title;
			mNeighborhoodPublishRunnable.mContent = content;
			mNeighborhoodPublishRunnable.mType = category.cId;
			mNeighborhoodPublishRunnable.mPhone = phone;
			mNeighborhoodPublishRunnable.mPrice = price;
			// The longitude goes in as the x coordinate and the latitude as the y coordinate.
			mNeighborhoodPublishRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
			mNeighborhoodPublishRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
			mNeighborhoodPublishRunnable.mAddress = Common.strTrim(mEditText02.getText().toString());
			mNeighborhoodPublishRunnableLock = true;
			new Thread(mNeighborhoodPublishRunnable).start();
		}
	}

	/**
	 * 监听事件
	 * */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.neighborhood_list_info_publish_address_img:// 获取定位
				startLocation();
				break;
			case R.id.neighborhood_list_info_publish_addimage:// 上传图片
				mCustomImageDialog.show();
				break;
			case R.id.neighborhood_list_info_publish_addcaptionll:// 弹出内容编辑框
				mEditText05.requestFocus();
				mInputMethodManager.toggleSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.common_top_back_btn:// 返回键
				onFinishRefresh();
				break;
			case R.id.common_top_post_btn:
				// Publishing starts only after checkContent has filled title, content, price and
				// phone.
				if (checkContent())
					neighborhoodPublishRunnable();
				break;
			}
		}
	};

	/**
	 * 地址功能
	 * */
	private void startLocation() {
		if (mRefreshLocationRunnable == null) {
			mRefreshLocationRunnable = new RefreshLocationRunnable(mManageData, new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						// On success, the located city's name and code are stored in the config
						// and saved, and the address field shows the map address. Otherwise it
						// shows the configured city.
						CityObject item = (CityObject) msg.obj;
						ManageData.mConfigObject.gpsCity = item.sName;
						ManageData.mConfigObject.gpsCityId = item.sCode;
						ManageData.mConfigObject.save();

						mEditText02.setText(ManageData.getMapInfo().sAddress);
						break;
					default:
						mEditText02.setText(ManageData.mConfigObject.sCity);
						break;
					}
					myLocationLock = false;
				}
			});
		}
		// 设置参数
		if (!myLocationLock) {
			myLocationLock = true;
			new Thread(mRefreshLocationRunnable).start();
		}
	}

	/**
	 * 完结功能。 结束当前Activity
	 * */
	private void onFinishRefresh() {
		// The counter is reset here as well as in onDestroy, so a new instance starts numbering
		// images at 1 again.
		count = 1;
		Intent data = new Intent();
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 回调功能
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, and in that case super is not called either.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Gallery picks and camera shots both go to cropping with request code 4. A camera
			// shot is read from the file named mTempName under the image directory.
			case 2:// 图片选择
				CommonUtil.startPhotoZoom(this, 4, data.getData(), 0, 0);
				break;
			case 3:// 拍照
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(temp), 0, 0);
				break;
			case 4:// 裁剪
				// The filter screen gets the crop temp path and a target path named after the
				// current count. For example, the third image is written as thumb3.jpg.
				if (CommonUtil.mTempImageUri != null) {
					Intent imaintent = new Intent(mContext, ArtFilterActivity.class);
					imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
					imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_PATH + "thumb" + count + ".jpg");
					startActivityForResult(imaintent, R.id.Image_Helper);
				}
				break;
			case R.id.Image_Helper:
				if (data != null) {
					String imagUrl = data.getStringExtra("imagUrl");
					ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;
					// A reduced bitmap is loaded from the filtered file for the grid, and its path
					// is kept in the static list.
					imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
					mThumbList.add(imgobj.Path);
					mCustomImageDialog.hide();
					addImageView(imgobj.ImgBitmap);
					// The counter is incremented only after addImageView has used it to choose a
					// cell. When it reaches 9, eight images have been added, and the add-image
					// area is hidden.
					count++;
					if (count >= 9) {
						findViewById(R.id.neighborhood_list_info_publish_addimagell).setVisibility(View.GONE);
					}
					ImgGetUtil.addPostImageObject(imgobj);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
