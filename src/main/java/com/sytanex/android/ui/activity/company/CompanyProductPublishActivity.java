/*
 * Form for adding one product, with a name, a description and an image, into the category passed
 * in the launching Intent. The add button opens an image dialog set up by initCamera. The chosen
 * photo passes through a crop step (request 4) and then ArtFilterActivity (R.id.Image_Helper).
 * That step's result fills imagePath and sets mChangLogo. Posting runs the checks in
 * checkNullString and, if they all pass, sends an "addproduct" request on a new thread; on success
 * it opens CompanyProductManageActivity and closes this screen.
 */
package com.sytanex.android.ui.activity.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.ConvenientShowProductRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;

public class CompanyProductPublishActivity extends BaseActivity
{
	private TextView mChoseType;
	private LinearLayout mChangeType;
	/**
	 * Category id from the "id" extra, sent as the request's mPid.
	 */
	private String mType;
	private ImageView mImageViewOld;
	private ImageView mImageViewNew;
	private LinearLayout mProductInfoll;
	private EditText mProductInfo;
	private EditText mProductName;
	private ImageButton mAddBtn;
	/**
	 * Becomes true only when an image comes back from the filter step; posting is refused until
	 * then.
	 */
	private boolean mChangLogo = false;
	private ConvenientShowProductRunnable mCompanyProductPublishRunnable;
	private CustomProgressDialog mCustomProgressDialog;
	/**添加图片，拍照片**/
	private CustomProgressDialog mCustomImageDialog;

	/**
	 * Filled by checkNullString and read when the publish request is built; a null from
	 * CommonUtil.isNull becomes "".
	 */
	private String title = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_product_publish_content);
		fillData();
	}

	private void fillData()
	{
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog.createDialog(mContext,CustomProgressDialog.ModelType.mAddProductLayout);
		// Stays hidden until a publish request starts.
		mCustomProgressDialog.hide();
		initTitle();
		initHead();
		initCamera(this, mCustomImageDialog);
	}

	private void initTitle()
	{
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Company_Product_Publish_Top_Title));

		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText(getString(R.string.Company_Product_Publish_Top_Button));
		mPostBtn.setVisibility(View.VISIBLE);
	}

	private void initHead()
	{
		// getExtras is used directly, so the launching Intent must carry extras, with "id" and
		// "name" read here.
		String sId = getIntent().getExtras().getString("id");
		String sName = getIntent().getExtras().getString("name");
		// 获取控制
		mProductName = (EditText) findViewById(R.id.company_product_publish_name);
		mProductInfo = (EditText) findViewById(R.id.company_product_publish_content_info);
		mProductInfoll = (LinearLayout) findViewById(R.id.company_product_publish_content_infoll);
		mAddBtn = (ImageButton) findViewById(R.id.company_product_publish_img_add_btn);
		mAddBtn.setOnClickListener(onClick);
		mImageViewOld = (ImageView) findViewById(R.id.company_product_publish_img_old);
		mImageViewNew = (ImageView) findViewById(R.id.company_product_publish_img_new);
		// 分类ID
		mChoseType = (TextView) findViewById(R.id.company_product_publish_type);
		mChoseType.setText(sName);
		mType = sId;
		mChangeType = (LinearLayout) findViewById(R.id.company_product_publish_type_change);
		mChangeType.setOnClickListener(onClick);

		mProductInfoll.setOnClickListener(onClick);

	}

	private View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.company_product_publish_content_infoll:
					mProductInfoll.requestFocus();
					// Toggles the soft keyboard for the focused view's window, so tapping anywhere
					// in the description area can bring the keyboard up.
					mInputMethodManager.toggleSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case R.id.common_top_back_btn:
					CompanyProductPublishActivity.this.finish();
					break;
				case R.id.common_top_post_btn:
					checkNullString();
					break;
				case R.id.company_product_publish_img_add_btn:
					mCustomImageDialog.show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Matches the addPostImageObject call made when an image is accepted.
		ImgGetUtil.delPostImageObject();
		mCustomProgressDialog.dismiss();
		mCustomImageDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 检验空表单
	 */
	private void checkNullString()
	{
		title = mProductName.getText().toString();
		content = mProductInfo.getText().toString();
		title = !CommonUtil.isNull(title) ? title : "";
		content = !CommonUtil.isNull(content) ? content : "";
		// The checks run in a fixed order: name, description, image, then the character rule of
		// CommonUtil.isAlphanumericCharacters. Only the first failure shows its toast, and no
		// request is sent.
		if (title.length() < 1)
		{
			mApplicationUtil.ToastShow(this.mContext, "2131231237");
			mProductName.requestFocus();
		}
		else if (content.length() < 1)
		{
			mApplicationUtil.ToastShow(this.mContext, "2131231239");
			mProductInfo.requestFocus();
		}
		else if (!mChangLogo)
		{
			mApplicationUtil.ToastShow(this.mContext, "2131231240");
		}
		else if (!CommonUtil.isAlphanumericCharacters(title))
		{
			mApplicationUtil.ToastShow(this.mContext, "\u6807\u9898\u53ea\u80fd\u662f\u5b57\u6bcd\u3001\u6c49\u5b57(\u5305\u542b\u4e2d\u6587\u7b26\u53f7)\u3001\u6570\u5b57\u3001\u4e0b\u5212\u7ebf(\u4e0d\u80fd\u4ee5\u4e0b\u5212\u7ebf\u5f00\u5934\u548c\u7ed3\u5c3e)\uff01");
		}
		else
		{
			// 提交内容
			startCompanyProductPublishRunnable();
		}
	}

	/**
	 * 发表信息
	 */
	private void startCompanyProductPublishRunnable()
	{
		// Created once and reused, so each post only updates its fields and starts a new Thread.
		if (mCompanyProductPublishRunnable == null)
		{
			mCompanyProductPublishRunnable = new ConvenientShowProductRunnable(new IRefreshUIContainer()
			{
				@Override
				public void refreshUI(Message msg)
				{

					switch (msg.what)
					{
						case 1:
							mApplicationUtil.ToastShow(mContext, "添加成功");
							Intent intent = new Intent(mContext, CompanyProductManageActivity.class);
							// Opens a new management screen and finishes this one, so the form is
							// not left on the back stack.
							startActivity(intent);
							CompanyProductPublishActivity.this.finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
					}
					// Runs for both success and failure, so the dialog never stays up after a
					// response.
					mCustomProgressDialog.hide();
				}

			});
		}
		mCustomProgressDialog.show();
		mCompanyProductPublishRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mCompanyProductPublishRunnable.mName = title;
		mCompanyProductPublishRunnable.mInfo = content;
		mCompanyProductPublishRunnable.mPid = mType;
		// checkNullString has already required mChangLogo, so this is always true here; the file
		// wraps the path saved from the filter step.
		if (mChangLogo)
		mCompanyProductPublishRunnable.mImgFile = new File(imagePath);
		mCompanyProductPublishRunnable.mOperation = "addproduct";
		new Thread(mCompanyProductPublishRunnable).start();
	}

	/** 图片路径 **/
	private String imagePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Canceled results are ignored completely, including the call to super.
		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
				// Request 2 sends the returned URI to the crop step, whose result comes back as
				// request 4.
				case 2:
					if (requestCode != -1)
					{
						CommonUtil.startPhotoZoom(this, 4, data.getData(), 0, 0);
					}
					break;
				// Request 3 crops the camera file stored under Constants.SDCARD_IMG_PATH with the
				// name mTempName.
				case 3:
					if (requestCode != -1)
					{
						File camear = new File(Constants.SDCARD_IMG_PATH + mTempName);
						CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(camear), 0, 0);
					}
					break;
				case 4:
					// Continues only if CommonUtil.mTempImageUri is set, and passes the crop temp
					// path as both the input and output extras of ArtFilterActivity.
					if (requestCode != -1 && CommonUtil.mTempImageUri != null)
					{
						Intent imaintent = new Intent(mContext, ArtFilterActivity.class);
						imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
						imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_CUT_TEMP);
						startActivityForResult(imaintent, R.id.Image_Helper);
					}
					break;
				case R.id.Image_Helper:
					if (data != null)
					{
						String imagUrl = data.getStringExtra("imagUrl");
						ImageObject imgobj = new ImageObject();
						imgobj.Path = imagUrl;
						// A small bitmap is loaded from the returned path and shown in
						// mImageViewOld, while mImageViewNew is hidden.
						imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
						mImageViewNew.setVisibility(View.GONE);
						// 图片路径
						imagePath = imgobj.Path;
						ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, mImageViewOld);
						mChangLogo = true;
						mCustomImageDialog.hide();

						ImgGetUtil.addPostImageObject(imgobj);
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
