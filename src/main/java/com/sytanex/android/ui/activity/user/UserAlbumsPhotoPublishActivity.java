/*
 * Screen for publishing a photo album: the user enters a title and description, adds up to eight
 * images, and sends them through UserAlbumsPhotoPublishRunnable on a background thread. Each image
 * goes through a chain of activity results: gallery pick (request 2) or camera capture (request
 * 3), then crop (request 4), then ArtFilterActivity (request R.id.Image_Helper). The last result
 * appends the saved path to the static mThumbList and shows its bitmap in a grid with four images
 * per row. The static count names the thumbnail files and places them in the grid; it is reset
 * when the screen finishes, and mThumbList is cleared in onDestroy.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.user.UserAlbumsPhotoPublishRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * @Title: UserAlbumsPhotoPublishActivity.java
 * @Package com.sytanex.android.ui.activity.user
 * @Description: 发表相册页面
 */
public class UserAlbumsPhotoPublishActivity extends BaseActivity {
	/** 小图计数，用于生成小图文件名 */
	private static int count = 1;
	/** 上传组 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();

	/** 头部按钮 */
	private Button mButton01;
	/** 头部标题 */
	private TextView mTextView01;
	/** 标题信息 */
	private EditText mEditText01;
	
	/** 图片增加按钮 */
	private ImageButton mImageButton01;
	/** 图片增加窗口 */
	private CustomProgressDialog mCustomImageDialog;

	/** 等待 */
	private CustomProgressDialog mCustomProgressDialog;

	/** 发表相册 */
	private UserAlbumsPhotoPublishRunnable mUserAlbumsPhotoPublishRunnable;
	/** 是否使用发表相册Runnable标记 */
	private boolean mUserAlbumsPhotoPublishRunnableLock = false;
	/** 标题 */
	private String mName;
	/** 内容 */
	private String mDescript;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initVar();
		// initVar runs before the layout is set because it only builds dialogs; fillData must come
		// after, since it looks up views in this layout.
		this.setContentView(R.layout.activity_user_albums_photo_publish);
		this.fillData();
	}

	/**
	 * @Title: initVar
	 * @Description: 初始化变量
	 */
	private void initVar() {
		// Set before either dialog is created, so that both are created with this setting.
		CustomProgressDialog.setBackCanncel(false);
		this.mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		this.mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
	}

	/**
	 * @Title: fillData
	 * @Description: 获得数据
	 */
	private void fillData() {
		this.initTitle();
		this.initContent();
		// Wires the image source dialog to this activity; its gallery or camera choices come back
		// through onActivityResult as request 2 or 3.
		this.initCamera(this,mCustomImageDialog);
	}

	/**
	 * @Title: initContent
	 * @Description: 初始化内容
	 */
	private void initContent() {
		mEditText01 = (EditText) this.findViewById(R.id.user_albums_photo_publish_fascia);
		mImageButton01 = (ImageButton) this.findViewById(R.id.user_albums_photo_publish_addimage);
		mImageButton01.setOnClickListener(onClick);
	}

	/**
	 * @Title: initTitle
	 * @Description: 初始化头部按钮
	 */
	private void initTitle() {
		mButton01 = (Button) this.findViewById(R.id.user_albums_photo_publish_back);
		mTextView01 = (TextView) this.findViewById(R.id.user_albums_photo_publish_publish);
		mButton01.setOnClickListener(onClick);
		mTextView01.setOnClickListener(onClick);
	}

	/**
	 * @Title: checkContent
	 * @Description: 检查信息填写完整性
	 */
	private boolean checkContent() {
		boolean flag = false;

		mName = mEditText01.getText().toString().trim();
		// The description field is read here rather than stored, and may be empty; only the title
		// and images are required.
		mDescript = ((EditText) this.findViewById(R.id.user_albums_photo_publish_addimginfo)).getText().toString().trim();

		// Checks run in order, so a missing title is reported before missing images and only one
		// toast is shown.
		if ("".equals(mName)) {
			mApplicationUtil.ToastShow(mContext, "请输入标题！");
		} else if (mThumbList.isEmpty()) {
			mApplicationUtil.ToastShow(mContext, "至少添加一张图片！");
		}else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		// mThumbList is static and would outlive this activity, so it is emptied here along with
		// the stored image objects.
		CommonUtil.listClear(mThumbList);//上传组
		ImgGetUtil.delPostImageObject();//清除图片对象
		mCustomImageDialog.dismiss();
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * @Title: startUserAlbumsPhotoPublishRunnable
	 * @Description: 发送发布相册数据
	 */
	private void startUserAlbumsPhotoPublishRunnable() {
		// The lock blocks a second upload while one is running, such as from repeated taps on
		// publish; only the callback releases it.
		if (!mUserAlbumsPhotoPublishRunnableLock) {// 如果占用则放弃使用
			mUserAlbumsPhotoPublishRunnableLock = true;
			mCustomProgressDialog.show();
			// The runnable and its callback are created once and reused; its request fields are
			// reassigned before each run.
			if (mUserAlbumsPhotoPublishRunnable == null)
				mUserAlbumsPhotoPublishRunnable = new UserAlbumsPhotoPublishRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:// 如果返回正确数据
							// 发送成功！
							mApplicationUtil.ToastShow(mContext, "2131231117");
							// 返回相册页
							onFinishRefresh();
							break;
						// An upload failure shows its message and still leaves the page, like
						// success.
						case BaseRunnable.IMAGE_UPLOAD_FAIL:// 如果返回错误信息
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							// 返回相册页
							onFinishRefresh();
							break;
						// Any other result shows its message but keeps the page open, so the user
						// can publish again.
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// 隐藏等待界面
						mUserAlbumsPhotoPublishRunnableLock = false;
						// Runs after every branch, so the lock and progress dialog are always
						// reset whatever the result.
						mCustomProgressDialog.hide();
					}
				});
			mUserAlbumsPhotoPublishRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserAlbumsPhotoPublishRunnable.mAid = "";
			mUserAlbumsPhotoPublishRunnable.mDescript = mDescript;
			mUserAlbumsPhotoPublishRunnable.mName = mName;
			new Thread(mUserAlbumsPhotoPublishRunnable).start();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Returns RESULT_OK so the caller can refresh, and resets count before the back action
		// finishes the screen.
		onFinishRefresh();
		super.onBackPressed();
	}
	
	/**
	* @Title: onFinishRefresh
	* @Description: 返回刷新数据
	 */
	private void onFinishRefresh(){
		// 初始化小图总数
		count = 1;
		// The result intent carries no extras; the caller gets only RESULT_OK.
		Intent data=new Intent();
		// 设置返回数据
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	/*
	 * 这里是跨活动之间数据交互 先获取选择相片数据再添加数据到list集合里发布时提交
	 */
	private LinearLayout mImageLayout;
	/**
	 * Slot in the current row that the next bitmap is drawn into.
	 */
	private ImageView miv;
	/**
	 * Most recently inflated row of four slots; later images reuse it until a new row is needed.
	 */
	private View cont;

	/**
	 * <p>
	 * Title: addImageView
	 * </p>
	 * <p>
	 * Description:这里是引用布局文件，循环找到控件将图片添加进去显示
	 * </p>
	 */
	private void addImageView(Bitmap image) {
		if (image != null) {
			mImageLayout = (LinearLayout) findViewById(R.id.photo_publish_addimagell);
			mImageLayout.setVisibility(View.VISIBLE);
		    // Picks a slot from count: count 1 gives 1 (new row, first slot), 4 gives 0 (fourth
		    // slot), and 5 gives 1 again, starting a second row.
		    int temp=count%4;
			if (temp==1) {
				// Only the first image of each group of four inflates a row, so cases 0, 2 and 3
				// depend on cont from an earlier call.
				cont = getLayoutInflater().inflate(
						R.layout.activity_photo_publish_imgtable, null);
				mImageLayout.addView(cont);
			}
			switch (temp) {
			case 0:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic4);
				break;
			case 1:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic1);
				break;
			case 2:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic2);
				break;
			case 3:
				miv = (ImageView) cont.findViewById(R.id.image_show_pic3);
				break;
			}
			setImageView(image);
		}
	}

	/**
	 * <p>
	 * Title: setImageView
	 * </p>
	 * <p>
	 * Description:这里是显示图片位图
	 * </p>
	 */
	private void setImageView(Bitmap image) {
		if (image != null) {
			ImgGetUtil.setBitmapImageView(image, miv);
		}
	}

	/**
	 * @Description: 点击监听
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_albums_photo_publish_back:
				// 结束页面刷新数据
				onFinishRefresh();
				break;
			case R.id.user_albums_photo_publish_publish:
				// 检查信息填写完整性
				if (checkContent()) {
					// 发送发布相册请求
					startUserAlbumsPhotoPublishRunnable();
				}
				break;
			case R.id.user_albums_photo_publish_addimage:
				// 显示添加图片选择窗口
				mCustomImageDialog.show();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		// Results that are not RESULT_OK, such as a cancelled pick, are ignored and never reach
		// super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// 调用系统图库后获取图片信息
				Uri uri = intent.getData();
				// Gallery and camera results both go to the crop step with request code 4.
				CommonUtil.startPhotoZoom(this, 4, uri, 0, 0);
				break;
			case 3:
				// 调用系统摄像头获取图片信息
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(this, 4, Uri.fromFile(temp), 0, 0);
				break;
			case 4:
				// 获取系统裁剪信息
				if (CommonUtil.mTempImageUri != null) {

					Intent imaintent = new Intent(mContext,
							ArtFilterActivity.class);
					// ArtFilterActivity reads the crop from the temp path and saves to a name
					// built from count; for count 3 that is thumb3.jpg under SDCARD_IMG_PATH.
					imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
					imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_PATH
							+ "thumb" + count + ".jpg");

					startActivityForResult(imaintent, R.id.Image_Helper);
				}
				break;
			case R.id.Image_Helper:
				if (intent != null) {
					final String imagUrl = intent.getStringExtra("imagUrl");
					final ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;// 图片保存路径
					// A small bitmap is loaded back from the saved path for the grid.
					imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);// 取得图片位图
					// 添加进待上传组
					mThumbList.add(imagUrl);
					// 隐藏添加图片选择窗口
					mCustomImageDialog.hide();
					// 进入发布页时查找控件将图片显示出来
					addImageView(imgobj.ImgBitmap);
					// 增加发布活动图片对象到管理类
					ImgGetUtil.addPostImageObject(imgobj);
					// count is raised only after addImageView has used it to choose a slot.
					count++;
					// 照片达到8张将不能再添加
					if (count >= 9) {
						findViewById(R.id.user_albums_photo_publish_addimagell)
								.setVisibility(View.GONE);
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
