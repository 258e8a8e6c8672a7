/*
 * Collects a reason, a description and an optional picture for the item whose id arrives in the
 * launching intent, and submits them as a request on a background thread. On creation it fetches
 * the list of reasons. When that succeeds, setAbout and createShowPop build a pop menu, and
 * picking an entry sets mRid and the reason text. Picking an image runs through onActivityResult:
 * the raw picture goes to crop (request 4), then to ArtFilterActivity, and the filtered path ends
 * up in mPicPath with mChangLogo set. Submitting runs checkNull and then
 * startDuiJiangRequestRunnable, which copies the form and coordinates into a reused runnable and
 * finishes the activity on success.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.data.object.UserDuiJiangRequestReasonObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserDuiJiangRequestReasonRunnable;
import com.sytanex.android.ui.runnable.user.UserDuiJiangRequestRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.List;

public class UserDuiJiangRequestActivity extends BaseActivity {
	private Button mBackBtn, mRequestBtn;
	private LinearLayout mReasonChose;
	private EditText mReasonAbout;
	private ImageView mImageView;
	private TextView mReason;

	/**
	 * Empty string means "not chosen yet"; checkNull treats "" in mId or mRid as missing input.
	 */
	private String mRid = "", mId = "", mCoord_x = "", mCoord_y = "";

	private CustomProgressDialog mCustomProgressDialog,mCustomImageDialog;
	private UserDuiJiangRequestReasonRunnable mUserDuiJiangRequestReasonRunnable;
	private UserDuiJiangRequestRunnable mUserDuiJiangRequestRunnable;

	private List<UserDuiJiangRequestReasonObject> mUserDuiJiangRequestReasonObject;
	/**
	 * Size of the last fetched reason list; the menu click listener uses it to bound its title
	 * search.
	 */
	private int mCountCat = 0;
	/**
	 * Becomes true only after a filtered image comes back, and only then is mPicPath attached to
	 * the upload.
	 */
	private boolean mChangLogo=false;
	private String mPicPath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it only needs the intent; the "id" string extra must
		// be present, since its value is dereferenced directly.
		initVar();
		setContentView(R.layout.activity_user_duijiang_request);
		startDuiJiangRequestReasonRunnable();
		fillData();
	}

	private void initVar() {
		// Set before both dialogs are created so the static setting is in place when createDialog
		// runs.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
		mId = getIntent().getStringExtra("id").toString();
	}

	private void fillData() {
		initTitle();
		initContent();
		initCamera(this, mCustomImageDialog);
	}

	private void initTitle() {
		// Title
		mBackBtn = (Button) findViewById(R.id.user_duijiang_back_btn);
		mRequestBtn = (Button) findViewById(R.id.user_duijiang_request_post_btn);

		mBackBtn.setOnClickListener(onClick);
		mRequestBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		mReasonChose = (LinearLayout) findViewById(R.id.user_duijiang_request_reason_chose);
		mReasonChose.setOnClickListener(onClick);
		mReason = (TextView) findViewById(R.id.user_duijiang_request_reason);
		mReasonAbout = (EditText) findViewById(R.id.user_duijiang_request_about);
		mImageView=(ImageView)findViewById(R.id.user_duijiang_request_addimage);
		mImageView.setOnClickListener(onClick);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared post-image list that onActivityResult adds the chosen picture to.
		ImgGetUtil.delPostImageObject();
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_duijiang_back_btn:
				finish();
				break;
			case R.id.user_duijiang_request_post_btn:
				checkNull();
				break;
			case R.id.user_duijiang_request_reason_chose:
				// The menu exists only after a successful fetch; while a fetch is running the tap
				// does nothing, and after a failed fetch the tap starts a new one.
				if (canChoiseReason) {
					// 显示弹出菜单;
					popMenu.showAsDropDown(v);
				} else if (!mReasonLoading) {
					startDuiJiangRequestReasonRunnable();
				}
				break;
			case R.id.user_duijiang_request_addimage:
				mCustomImageDialog.show();
				break;
			}
		}
	};

	protected void checkNull() {
		// Checks run in order and the first failure shows its message and stops, so the request
		// only starts when id, reason and description are all present.
		if (mId.equals("")) {
			mApplicationUtil.ToastShow(mContext, "2131231052");
		} else if (mRid.equals("") || mReason.getText().toString().equals("")) {
			mApplicationUtil.ToastShow(mContext, "2131231053");
		} else if (mReasonAbout.getText().toString().trim().length() < 1) {
			mApplicationUtil.ToastShow(mContext, "2131231054");
		} else {
			startDuiJiangRequestRunnable();
		}
	}

	private void startDuiJiangRequestRunnable() {
		mCustomProgressDialog.show();
		// The runnable and its callback are built once and reused; every request field is
		// overwritten below before each start, except mImgFile.
		if (mUserDuiJiangRequestRunnable == null) {
			mUserDuiJiangRequestRunnable = new UserDuiJiangRequestRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mApplicationUtil.ToastShow(mContext,
										"2131231055");
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}
							// Runs for success and failure alike, so the progress dialog shown at
							// the start of the request is always hidden.
							mCustomProgressDialog.hide();
						}
					});
		}
		mUserDuiJiangRequestRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserDuiJiangRequestRunnable.mId = mId;
		mUserDuiJiangRequestRunnable.mRid = mRid;
		mUserDuiJiangRequestRunnable.mTitle = mReason.getText().toString();
		mUserDuiJiangRequestRunnable.mDiscript = mReasonAbout.getText()
				.toString();
		
		// mImgFile is only assigned here, so once a picture has been picked it stays on the reused
		// runnable for later submits.
		if(mChangLogo){
			mUserDuiJiangRequestRunnable.mImgFile= new File(mPicPath);
		}

		// Map info wins whenever its latitude is set; otherwise the config's own position is used.
		// x carries longitude and y carries latitude.
		if (ManageData.getMapInfo().sLatitude != null) {
			mCoord_x = ManageData.getMapInfo().sLongitude;
			mCoord_y = ManageData.getMapInfo().sLatitude;
		} else {
			mCoord_x = ManageData.mConfigObject.myLongitude;
			mCoord_y = ManageData.mConfigObject.myLatitude;
		}
		mUserDuiJiangRequestRunnable.mCoord_x = mCoord_x;
		mUserDuiJiangRequestRunnable.mCoord_y = mCoord_y;
		 
		
		new Thread(mUserDuiJiangRequestRunnable).start();
	}

	/**
	 * On failure the reason list is requested again when the reason chooser is tapped, so the menu
	 * stays disabled until a request succeeds.
	 */
	private void startDuiJiangRequestReasonRunnable() {
		if (mUserDuiJiangRequestReasonRunnable == null) {
			mUserDuiJiangRequestReasonRunnable = new UserDuiJiangRequestReasonRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mReasonLoading = false;
								mUserDuiJiangRequestReasonObject = (List<UserDuiJiangRequestReasonObject>) msg.obj;
								canChoiseReason = true;
								setAbout();
								break;
							default:
								mReasonLoading = false;
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}
						}
					});
		}
		// Set before the thread starts so a tap on the chooser during the fetch does not launch a
		// second one.
		mReasonLoading = true;
		new Thread(mUserDuiJiangRequestReasonRunnable).start();
	}

	private void setAbout() {
		// An empty list yields a zero-length array, so the menu is built but has no entries.
		mCountCat = mUserDuiJiangRequestReasonObject.size();
		String[] list = new String[mCountCat];
		if (mCountCat > 0) {
			for (int i = 0; i < mCountCat; i++) {
				list[i] = mUserDuiJiangRequestReasonObject.get(i).sTitle;
			}
		}
		createShowPop(list);
	}

	// popmenu show

	private CustomPopMune popMenu;

	/**
	 * Flips to true only in the success callback, after popMenu has been created.
	 */
	private boolean canChoiseReason = false;

	private boolean mReasonLoading = false;

	private void createShowPop(String[] catlist) {
		popMenu = new CustomPopMune(mContext,
				R.layout.adapter_convenient_catlist_chose,
				R.layout.custom_popmenu_item);
		popMenu.addItems(catlist);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Matches the clicked title against the list; the loop has no break, so if two reasons
			// share a title the later one's id is kept.
			String name = ((Adapter) parent.getAdapter())
					.getItem(position).toString();
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					if (name.equals(mUserDuiJiangRequestReasonObject.get(i).sTitle)) {
						mRid = mUserDuiJiangRequestReasonObject.get(i).sId;
						mReason.setText(mUserDuiJiangRequestReasonObject.get(i).sTitle);
					}
				}
			}
			popMenu.dismiss();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super.onActivityResult is called only on that
		// path.
		if (resultCode == RESULT_OK) {// 如果返回码是可以用的
			switch (requestCode) {
			// Code 2 takes a Uri from the returned intent, and code 3 reads the file named
			// mTempName under SDCARD_IMG_PATH; both hand the picture to the crop step, which
			// reports back as code 4.
			case 2:
				CommonUtil.startPhotoZoom(this, 4, data.getData(), 0, 0);
				break;
			case 3:
				File temp = new File(
						new StringBuilder(Constants.SDCARD_IMG_PATH)
								.append(mTempName).toString());
				CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(temp), 0, 0);
				break;
			case 4:
				// The cropped image is expected at SDCARD_IMG_CUT_TEMP, and the filter screen
				// returns its result under R.id.Image_Helper.
				if (CommonUtil.mTempImageUri != null) {
					Intent imaintent = new Intent(mContext,
							ArtFilterActivity.class);
					imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
					imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_CUT_TEMP);
					startActivityForResult(imaintent, R.id.Image_Helper);
				}
				break;
			case R.id.Image_Helper:
				// Records the filtered image path for upload, shows a small preview, and closes
				// the image dialog.
				if (data != null) {
					String imagUrl = data.getStringExtra("imagUrl");
					ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;
					imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
					ImgGetUtil.setBitmapImageView( imgobj.ImgBitmap, mImageView);
					mChangLogo=true;
					mPicPath=imgobj.Path;
					ImgGetUtil.addPostImageObject(imgobj);
					mCustomImageDialog.hide();
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
