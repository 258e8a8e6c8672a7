/*
 * Lets the user edit a company profile passed in as the Serializable extra "item", and send the
 * changes back. On create it fills the form from that object and loads the category list on a
 * background thread to fill a drop-down. The logo can be replaced by going from gallery or camera
 * to crop to ArtFilterActivity, which ends in onActivityResult. The post button copies the fields
 * into cached strings, checks the required ones, then runs a CompanyInfoRunnable "edit" request on
 * a new thread. On result code 1 it returns RESULT_OK and finishes.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.ConvenientCatRunnable;
import com.sytanex.android.ui.runnable.company.CompanyInfoRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.List;

public class CompanyInfoEditActivity extends BaseActivity {

	/**
	 * Path of the filtered logo picked in onActivityResult; it is read only when mChangLogo is
	 * true.
	 */
	private String imgPath = "";

	/**
	 * Becomes true once a new logo has been chosen, so that the request attaches imgPath as a
	 * file. It is never reset, so later posts keep sending the image.
	 */
	private boolean mChangLogo = false;

	private CompanyInfoObject mCompanyInfoObject;

	private CustomProgressDialog mCustomProgressDialog;

	private CustomProgressDialog mCustomImageDialog;

	// 顶部
	// 更改图片按钮
	private ImageButton mImgBtn;

	// 原图
	private ImageView mImgOld;

	// 新图
	private ImageView mImgNew;

	// 基本信息
	// 基本信息名称
	private EditText mCompanyName;

	// 基本信息电话
	private EditText mCompanyPhone;

	// 基本信息网址
	private EditText mCompanyWebUrl;

	// 基本信息地址
	private EditText mCompanyAddress;

	// 基本信息类型
	private TextView mCompanyType;
	
	/**
	 * Holds the category id (cId) of the item picked in the type menu; startCompanyInfoRunnable
	 * sends it as mPid.
	 */
	private EditText mCompanyTypeId;

	// 基本信息联系人
	private EditText mCompanyConname;

	// 基本信息服务范围
	private EditText mCompanyServiceDistance;

	// 基本信息服务费
	private EditText mCompanyServicePrice;

	// 基本信息公司描述
	private EditText mCompanyDescript;

	/** 公司简介 **/
	private LinearLayout mCompanyDescriptll;

	private InputMethodManager mInputMethodManager;

	// 分类选择菜单
	private CustomPopMune popMenu;

	private CompanyInfoRunnable mCompanyInfoRunnable;

	/**
	 * Snapshot of the form, filled by getContent and read by checkNullString and
	 * startCompanyInfoRunnable; every value is set to "" rather than left null.
	 */
	private String title = "";

	private String phone = "";

	private String url = "";

	private String address = "";

	private String truename = "";

	private String km = "";

	private String price = "";

	private String content = "";

	// 点击事件
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 基本信息更换图片
			case R.id.company_info_edit_img_change_btn:
				mCustomImageDialog.show();
				break;
			// 基本信息选择分类
			case R.id.company_info_edit_type:

				popMenu.showAsDropDown(v);

				break;
			// 基本信息添加公司简介
			case R.id.company_info_edit_add_descriptll:

				mCompanyDescript.requestFocus();
				// The description field takes focus first, so the keyboard toggle uses the window
				// token of the focused view.
				mInputMethodManager.toggleSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);

				break;

			// 顶部返回按钮
			case R.id.common_top_back_btn:

				finish();

				break;
			// 顶部发布按钮
			case R.id.common_top_post_btn:

				// getContent must run before checkNullString, because validation reads the cached
				// strings and not the views.
				getContent();

				checkNullString();

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info_edit);

		fillData();
	}

	private void fillData() {

		// Both dialogs are created before the "item" check. When the extra is missing and the
		// activity finishes at once, onDestroy can still dismiss them.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		mCustomImageDialog = CustomProgressDialog.createDialog(mContext,
				CustomProgressDialog.ModelType.mAddProductLayout);

		mCompanyInfoObject = (CompanyInfoObject) getIntent()
				.getSerializableExtra("item");

		if (mCompanyInfoObject == null) {

			finish();

		} else {

			initTitle();

			initContent();

			// Hands the image-choice dialog to the base class camera setup; the gallery and camera
			// results come back through onActivityResult.
			initCamera(this, mCustomImageDialog);
		}

	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Company_Info_Edit_Top_Title));

		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText(getString(R.string.Company_Info_Edit_Update_Button));
		mPostBtn.setVisibility(View.VISIBLE);
	}

	private void initContent() {

		// basic info
		mImgBtn = (ImageButton) findViewById(R.id.company_info_edit_img_change_btn);

		mImgOld = (ImageView) findViewById(R.id.company_info_edit_img_old);

		mImgNew = (ImageView) findViewById(R.id.company_info_edit_img_new);

		mCompanyName = (EditText) findViewById(R.id.company_info_edit_name);

		mCompanyType = (TextView) findViewById(R.id.company_info_edit_type);
		
		mCompanyTypeId =  (EditText) findViewById(R.id.company_info_edit_type_id);

		mCompanyPhone = (EditText) findViewById(R.id.company_info_edit_phonenum);

		mCompanyWebUrl = (EditText) findViewById(R.id.company_info_edit_weburl);

		mCompanyAddress = (EditText) findViewById(R.id.company_info_edit_address);

		mCompanyConname = (EditText) findViewById(R.id.company_info_edit_conname);

		mCompanyServiceDistance = (EditText) findViewById(R.id.company_edit_info_service_distance);

		mCompanyServicePrice = (EditText) findViewById(R.id.company_edit_info_service_price);

		mCompanyDescript = (EditText) findViewById(R.id.company_info_edit_add_descript);

		mCompanyDescriptll = (LinearLayout) findViewById(R.id.company_info_edit_add_descriptll);

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		ApplicationUtil.getManageData();

		// The current logo is loaded asynchronously into mImgOld, which is the same view that
		// later shows a newly chosen logo.
		ManageData.mAsynImageLoader.showImageAsyn(mImgOld,
				mCompanyInfoObject.sLogo, -1);

		mCompanyName.setText(mCompanyInfoObject.sTitle);
		mCompanyPhone.setText(mCompanyInfoObject.sPhone);
		mCompanyWebUrl.setText(mCompanyInfoObject.sSite);
		mCompanyAddress.setText(mCompanyInfoObject.sAddress);
		mCompanyConname.setText(mCompanyInfoObject.sTrueName);
		mCompanyServiceDistance.setText(mCompanyInfoObject.sServiceDistance);
		mCompanyServicePrice.setText(mCompanyInfoObject.sServicePrice);
		mCompanyDescript.setText(mCompanyInfoObject.sIntro);

		mCompanyType.setOnClickListener(onClick);

		mImgBtn.setOnClickListener(onClick);
		mCompanyDescriptll.setOnClickListener(onClick);

		initTypeMenu();
	}

	/** 分类选择菜单：商家分类（api_inform/trade_list），选中后填分类名和分类ID */
	private void initTypeMenu() {
		popMenu = new CustomPopMune(mContext, R.layout.adapter_convenient_catlist_chose, R.layout.custom_popmenu_item);
		ConvenientCatRunnable runnable = new ConvenientCatRunnable(new IRefreshUIContainer() {
			@SuppressWarnings("unchecked")
			@Override
			public void refreshUI(Message msg) {
				// Only what 1 carries a category list; any other result leaves the menu empty.
				if (msg.what != 1) return;
				final List<ConvenientCatObject> types = (List<ConvenientCatObject>) msg.obj;
				// Items are added in list order, so the click position indexes straight back into
				// types for the title and id.
				for (ConvenientCatObject type : types) popMenu.addItem(type.cTitle);
				popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mCompanyType.setText(types.get(position).cTitle);
						mCompanyTypeId.setText(types.get(position).cId);
						popMenu.dismiss();
					}
				});
			}
		});
		// Requests the first page with a page size of 100 for the company's city, with mOneOnly
		// set to "1".
		runnable.mCity = String.valueOf(mCompanyInfoObject.sCity);
		runnable.mOneOnly = "1";
		runnable.mPage = 1;
		runnable.mPageSize = 100;
		new Thread(runnable).start();
	}

	private void startCompanyInfoRunnable() {

		// The runnable and its callback are built once and reused on later posts; only its request
		// fields are overwritten each time.
		if (mCompanyInfoRunnable == null) {

			mCompanyInfoRunnable = new CompanyInfoRunnable(
					new IRefreshUIContainer() {

						@Override
						public void refreshUI(Message msg) {

							// Code 1 is success and ends the activity with RESULT_OK and an empty
							// Intent. Every other code, whether listed or not, shows msg.obj as
							// the toast text.
							switch (msg.what) {
							case 1:

								mApplicationUtil.ToastShow(mContext,
										"2131231179");

								Intent data = new Intent();

								setResult(RESULT_OK, data);

								finish();

								break;

							case 0:

							case 14:

							case 18:

							case 103:

							case 104:

							case 112:

							default:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}

							// The progress dialog shown before the thread started is hidden here
							// after every result, including success.
							mCustomProgressDialog.hide();

						}
					});
		}

		mCustomProgressDialog.show();

		mCompanyInfoRunnable.mOperation = "edit";

		mCompanyInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;

		// mImgFile is set only after a logo change, and because the runnable is reused it keeps
		// that file afterwards.
		if (mChangLogo) {

			mCompanyInfoRunnable.mImgFile = new File(imgPath);

		}

		mCompanyInfoRunnable.mName = title;

		// The category id is read from the view at send time, not from the cached snapshot.
		mCompanyInfoRunnable.mPid = mCompanyTypeId.getText().toString();

		mCompanyInfoRunnable.mPhone = phone;

		mCompanyInfoRunnable.mSite = url;

		mCompanyInfoRunnable.mAddress = address;

		mCompanyInfoRunnable.mTrueName = truename;

		mCompanyInfoRunnable.mDistance = km;

		mCompanyInfoRunnable.mPrice = price;

		mCompanyInfoRunnable.mDescript = content;

		new Thread(mCompanyInfoRunnable).start();
	}

	/**
	 * Checks the required fields in a fixed order: name, phone, address, then contact. The first
	 * empty one gets a toast and focus, and nothing is sent. For example, with title "Acme" and
	 * phone "", it stops at phone. URL, distance, price and description may be empty.
	 */
	private void checkNullString() {

		if (title.length() < 1) {
			mApplicationUtil
					.ToastShow(
							mContext,
							"2131231253");
			mCompanyName.requestFocus();
			return;

		} else if (phone.length() < 1) {
			mApplicationUtil
					.ToastShow(
							mContext,
							"2131231254");
			mCompanyPhone.requestFocus();
			return;

		} else if (address.length() < 1) {
			mApplicationUtil
					.ToastShow(
							mContext,
							"2131231255");
			mCompanyAddress.requestFocus();
			return;

		} else if (truename.length() < 1) {
			mApplicationUtil
					.ToastShow(
							mContext,
							"2131231256");
			mCompanyConname.requestFocus();
			return;

		}
		startCompanyInfoRunnable();

	}

	protected void getContent() {

		title = mCompanyName.getText().toString();

		phone = mCompanyPhone.getText().toString();

		url = mCompanyWebUrl.getText().toString();

		address = mCompanyAddress.getText().toString();

		truename = mCompanyConname.getText().toString();

		km = mCompanyServiceDistance.getText().toString();

		price = mCompanyServicePrice.getText().toString();

		content = mCompanyDescript.getText().toString();

		// Any value that CommonUtil reports as null becomes "", so the length checks in
		// checkNullString never see null. Phone goes through strIsNull, while the others use
		// isNull.
		title = !CommonUtil.isNull(title) ? title : "";

		phone = !CommonUtil.strIsNull(phone) ? phone : "";

		url = !CommonUtil.isNull(url) ? url : "";

		address = !CommonUtil.isNull(address) ? address : "";

		truename = !CommonUtil.isNull(truename) ? truename : "";

		km = !CommonUtil.isNull(km) ? km : "";

		price = !CommonUtil.isNull(price) ? price : "";

		content = !CommonUtil.isNull(content) ? content : "";

	}

	@Override
	protected void onDestroy() {

		// Removes the image objects registered through addPostImageObject after a logo was picked.
		ImgGetUtil.delPostImageObject();

		mCustomImageDialog.dismiss();

		mCustomProgressDialog.dismiss();

		super.onDestroy();
	}

	/** 结果 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled result returns here without reaching super.onActivityResult.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {

		/** 手机相册获取照片数据 **/
		case 2:

			if (requestCode != RESULT_OK) {

				Uri selectedImageUri = data.getData();

				// A gallery pick goes to cropping with request code 4, which is handled below.
				CommonUtil.startPhotoZoom(this,
						4, selectedImageUri,
						0, 0);

			}
			break;
		case 3:

			if (requestCode != RESULT_OK) {

				// A camera shot is read from the temp file named by mTempName under
				// SDCARD_IMG_PATH, then sent to cropping with request code 4.
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);

				CommonUtil.startPhotoZoom(this,
						4,
						Uri.fromFile(temp), 0, 0);

			}
			break;
		case 4:

			if (requestCode != RESULT_OK
					&& CommonUtil.mTempImageUri != null) {
				// The cropped image goes to ArtFilterActivity. The crop temp path is passed as
				// both "tempUrl" and "imagUrl", and the result returns under R.id.Image_Helper.
				Intent imaintent = new Intent(mContext,
						ArtFilterActivity.class);

				imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);

				imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_CUT_TEMP);

				startActivityForResult(imaintent, R.id.Image_Helper);

			}
			break;
		case R.id.Image_Helper:

			// The filter result carries the final path in "imagUrl".
			if (data != null) {

				String imagUrl = data.getStringExtra("imagUrl");

				ImageObject imgobj = new ImageObject();

				imgobj.Path = imagUrl;
				// A reduced bitmap is loaded from the card for the preview, and the file at Path
				// is what gets uploaded.
				imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);

				// The new image is shown in mImgOld, in place of the old logo, while mImgNew is
				// hidden.
				mImgNew.setVisibility(View.GONE);

				imgPath = imgobj.Path;

				ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, mImgOld);

				mChangLogo = true;

				mCustomImageDialog.hide();

				// Registers the picked image so that onDestroy can release it through
				// delPostImageObject.
				ImgGetUtil.addPostImageObject(imgobj);

			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
