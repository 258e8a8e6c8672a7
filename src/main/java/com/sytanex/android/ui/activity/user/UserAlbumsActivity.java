/*
 * Shows a user's photo album: a header with profile details and a cover image sits above a paged
 * list of album entries, with a footer button that loads more. onCreate works out which user to
 * show from the "mUid" extra, falling back to the logged-in id, then builds the title bar, the
 * header and the list. Each of these starts a background runnable, and its IRefreshUIContainer
 * callback fills views from the returned Message. Boolean lock fields stop a second request of the
 * same kind while one is outstanding, and mPage carries the cursor from one album page to the
 * next. On their own album the user can publish photos and replace the cover; the pick, crop and
 * filter results come back through onActivityResult and end in an upload.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserAlbumsAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.data.object.UserAlbumsObject;
import com.sytanex.android.data.object.UserInfoObject;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.user.UserAlbumsRunnable;
import com.sytanex.android.ui.runnable.user.UserInfoRunnable;
import com.sytanex.android.ui.runnable.user.UserPicUpdateRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;

/**
 * @描述：相册首页
 */
public class UserAlbumsActivity extends BaseActivity {

	/**
	 * Inflated in initHead and then added as a non-selectable list header in initContent, so
	 * initHead has to run first.
	 */
	private View mHeaderView;

	/**
	 * Footer that holds mButtonMore; it starts hidden and is shown when a page reports more data
	 * or when a request fails.
	 */
	private View mFooterEnd;

	private Button mButtonMore;

	private ListView mListView01;

	private UserAlbumsAdapter mUserAlbumsAdapter;

	/** 相册请求 **/
	private UserAlbumsRunnable mUserAlbumsRunnable;

	/**
	 * mImageView01 is the cover image and mImageView02 the avatar; both are filled asynchronously
	 * in setShow.
	 */
	private ImageView mImageView01, mImageView02;

	private LinearLayout mLinearLayout01;

	private TextView mTextView01, mTextView02, mTextView03, mTextView04,
			sendmss;
	// 请求
	private UserInfoRunnable mUserInfoRunnable;

	private UserPicUpdateRunnable mUserPicUpdateRunnable;

	// 参数
	private long mPage = 0;

	/**
	 * Sent as mDays on every album request, and multiplied by mPage in showImage's position bound.
	 */
	private int mPageSize = 1;

	private CustomProgressDialog mCustomImageDialog;

	public CustomProgressDialog mCustomProgressDialog;

	/**
	 * Each lock is set when a request starts and cleared in its callback, so repeated triggers are
	 * ignored while that request is in flight.
	 */
	private boolean mUserAlbumsRunnableLock = false, mUserInfoRunnableLock = false;

	/**
	 * Path of the filtered cover image chosen in onActivityResult; the upload callback reloads the
	 * bitmap from here on success.
	 */
	private String mPicPath = "";

	private UserInfoObject mUserInfoObject;

	private int mUid;

	private WindowManager wm;
	
	/**
	 * True only when the activity was started without a "mUid" extra; it is passed to the adapter
	 * before the first page loads.
	 */
	private boolean isMind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVar must run before fillData, because initHead reads wm and mUid, and the title and
		// list both depend on mUid through isPersonalLanding.
		initVar();
		setContentView(R.layout.activity_user_albums);
		fillData();
	}

	/**
	 * 实例化变量
	 */
	private void initVar() {
		wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(mContext);
		mCustomImageDialog = CustomProgressDialog
				.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
		// A value of -1 means no extra was supplied, so the album shown is the logged-in user's
		// own.
		mUid = getIntent().getIntExtra("mUid", -1);
		if(-1 == mUid){
			mUid = ManageData.mConfigObject.sLoginId;
			isMind = true;
		}
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		// initHead must come before initContent, which attaches mHeaderView to the list.
		initTitle();
		initHead();
		initContent();
		initCamera(UserAlbumsActivity.this, mCustomImageDialog);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Album_Title));
		findViewById(R.id.common_top_post_btn_leftline_one).setVisibility(
				LinearLayout.VISIBLE);
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		// Only the album owner gets the publish button; for anyone else it stays invisible but
		// still takes up its space.
		if (isPersonalLanding()) {
			mPostBtn.setBackgroundResource(R.drawable.photobtn);
			mPostBtn.setVisibility(LinearLayout.VISIBLE);
		} else {
			mPostBtn.setVisibility(LinearLayout.INVISIBLE);
		}
	}

	/**
	 * 列表
	 */
	private void initContent() {
		mListView01 = (ListView) findViewById(R.id.user_albums_listview);
		// "更多"按钮
		mFooterEnd = getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		// The footer stays hidden until the first page result decides whether it is needed.
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		// 数据绑定
		mUserAlbumsAdapter = new UserAlbumsAdapter(mContext, this,
				mApplicationUtil);
		// 头部添加
		mListView01.addHeaderView(mHeaderView, null, false);
		mListView01.addFooterView(mFooterEnd);
		mListView01.setAdapter(mUserAlbumsAdapter);
		mListView01.setDivider(null);
		mListView01.setDividerHeight(0);
		mListView01.setFocusable(false);
		mListView01.setOnScrollListener(onScroll);// 滚动条事件
		// Set before startUserAlbumsRunnable, so the adapter knows the mode before any rows
		// arrive.
		mUserAlbumsAdapter.isMind = isMind;
		startUserAlbumsRunnable();
	}

	/**
	 * 列表请求
	 */
	private void startUserAlbumsRunnable() {
		// Returns without doing anything while a page request is outstanding, so a second tap on
		// "more" cannot load the same cursor twice.
		if (!mUserAlbumsRunnableLock) {
			mUserAlbumsRunnableLock = true;
			mCustomProgressDialog.show();
			if (mUserAlbumsRunnable == null) {
				mUserAlbumsRunnable = new UserAlbumsRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// msg.what 1 means success; arg1 then tells whether more pages
								// follow (1) or not (0), and any other arg1 leaves the footer as
								// it is.
								case 1:// 成功
									UserAlbumsObject uo = (UserAlbumsObject) msg.obj;
									if (uo != null) {
										switch (msg.arg1) {
										case 0:// 无数据
											mFooterEnd
													.setVisibility(View.GONE);
											break;
										case 1:// 有数据
											// The page's cLasttime becomes the cursor for the next
											// request, so pressing "more" continues after this
											// page.
											mPage = uo.cLasttime;// 下页
											mFooterEnd
													.setVisibility(View.VISIBLE);
											mButtonMore
													.setText(R.string.Common_Text_More);
											break;
										default:// 返回参数不对无数据
											break;
										}
										// New entries are appended to the adapter's list rather
										// than replacing it, so pages build up; the refresh path
										// in onActivityResult clears that list first.
										if (uo.cList != null) {
											mUserAlbumsAdapter.mUserAlbumsObject.cList
													.addAll(uo.cList);
											CommonUtil.listClear(uo.cList);
										}
										mUserAlbumsAdapter
												.notifyDataSetChanged();
									}
									break;
								case BaseRunnable.RESULT_EMPTY_DATA:// 没有数据
									mFooterEnd.setVisibility(View.GONE);
									break;
								// On any other result the message text is toasted and the footer
								// shows the load-error label, so the same button acts as a retry.
								default:// 异常
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Common_Text_LoadError);
									break;
								}
								// The dialog is hidden and the lock released on every outcome,
								// which lets a later request start.
								mCustomProgressDialog.hide();
								mUserAlbumsRunnableLock = false;
							}
						});
			}
			mUserAlbumsRunnableLock = true;
			// The runnable is created once and reused, so uid, cursor and page size are assigned
			// again on each call.
			mUserAlbumsRunnable.mUid = mUid;
			mUserAlbumsRunnable.mLasttime = mPage;
			mUserAlbumsRunnable.mDays = mPageSize;
			new Thread(mUserAlbumsRunnable).start();
		}
	}

	/**
	 * 初始化头部
	 */
	private void initHead() {
		mHeaderView = getLayoutInflater().inflate(
				R.layout.user_albums_item_header, null);
		mImageView01 = (ImageView) mHeaderView
				.findViewById(R.id.user_albums_theme);// 主题
		mLinearLayout01 = (LinearLayout) mHeaderView
				.findViewById(R.id.user_albums_themell);// 主题
		mImageView02 = (ImageView) mHeaderView
				.findViewById(R.id.user_albums_userimg);// 头像
		mTextView01 = (TextView) mHeaderView
				.findViewById(R.id.user_albums_username);// 用户名
		mTextView02 = (TextView) mHeaderView
				.findViewById(R.id.user_albums_sexage);// 性别年龄
		mTextView03 = (TextView) mHeaderView
				.findViewById(R.id.user_albums_time);// 登录时间
		mTextView04 = (TextView) mHeaderView
				.findViewById(R.id.user_albums_address);// 地址
		sendmss = (TextView) mHeaderView
				.findViewById(R.id.user_albums_sendmss);// 信息

		LinearLayout ll = (LinearLayout) mHeaderView
				.findViewById(R.id.user_albums_infoll);
		// Worked example: a width of 1080 gives a cover height of 1080*395/544 = 784 and a top
		// margin of 1080*79000/126752 = 673, both with integer division.
		int width = wm.getDefaultDisplay().getWidth();
		int iamgeh = width * 395 / 544;
		int m0 = (width * 79000) / 126752;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		lp.setMargins(0, m0, 0, 0);
		
		ll.setLayoutParams(lp);
		
		mImageView01.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iamgeh));
		
		// The message link is hidden when the viewed uid equals the logged-in id, meaning the user
		// is looking at their own album.
		sendmss.setVisibility(View.VISIBLE);
		if(mUid==ManageData.mConfigObject.sLoginId){
			sendmss.setVisibility(View.GONE);
		}
		
		sendmss.setOnClickListener(onClick);
		mLinearLayout01.setOnClickListener(onClick);
		mImageView02.setOnClickListener(onClick);
		startUserInfoRunnable();
	}

	/**
	 * 开始个人信息请求
	 */
	private void startUserInfoRunnable() {
		// Skips the call while a profile request is outstanding.
		if (!mUserInfoRunnableLock) {
			mUserInfoRunnableLock = true;
			if (mUserInfoRunnable == null) {
				mUserInfoRunnable = new UserInfoRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:// 成功
									// On success the header is filled and the retry counter i is
									// reset to 0.
									mUserInfoObject = (UserInfoObject) msg.obj;
									setShow();
									i = 0;
									break;
								case BaseRunnable.RESULT_EMPTY_DATA:// 没有数据
									break;
								// Each failure resends the request until i reaches 5; after that
								// the error is toasted and the activity finishes.
								default:// 异常，最多重试5次
									if(i<5){
										i++;
										mUserInfoRunnableLock = false;
										startUserInfoRunnable();
									}else{
										mApplicationUtil.ToastShow(mContext, msg.obj
												.toString());
										finish();
									}
									break;
								}
								mUserInfoRunnableLock = false;
							}
						});
			}
			// The own profile is requested by login key with uid -1, and another user's profile by
			// uid with an empty key.
			if (isPersonalLanding()) {
				mUserInfoRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
				mUserInfoRunnable.mUid = -1;
			} else {
				mUserInfoRunnable.mUid = mUid;
				mUserInfoRunnable.mLoginkey = "";
			}
			new Thread(mUserInfoRunnable).start();
		}
	}

	/**
	 * Counts consecutive failed profile requests for the retry rule in startUserInfoRunnable.
	 */
	int i=0;
	
	/**
	 * 信息显示
	 */
	protected void setShow() {
		// The cover uses flag -2 and the avatar -1; setImageView passes each flag to the async
		// loader unchanged.
		setImageView(mUserInfoObject.cTop_pic, mImageView01, -2);
		System.out.println("dbg ==>"+mImageView01.getWidth()+" "+mImageView01.getHeight());
		setImageView(mUserInfoObject.cHead, mImageView02, -1);
		mTextView01.setText(mUserInfoObject.cNickname);
		mTextView02.setText(mUserInfoObject.cAge);
		// Sex "1" and any unrecognised value both show m_ico; only "0" shows w_ico.
		if ("1".equals(mUserInfoObject.cSex)) {
			mTextView02.setBackgroundResource(R.drawable.m_ico);
		} else if ("0".equals(mUserInfoObject.cSex)) {
			mTextView02.setBackgroundResource(R.drawable.w_ico);
		} else {
			mTextView02.setBackgroundResource(R.drawable.m_ico);
		}
		mTextView03.setText(mUserInfoObject.cLogin_time);
		mTextView04.setText("所在小区：" + mUserInfoObject.cXiaoqu);
	}

	private void setImageView(String url, ImageView img, int flag) {
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(img, url, flag);
	}

	@Override
	protected void onDestroy() {
		// Removes the queued post image and dismisses both dialogs before the base class is
		// destroyed.
		ImgGetUtil.delPostImageObject();
		mCustomProgressDialog.dismiss();
		mCustomImageDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 相册上传
	 */
	private void albumChange() {
		Intent intent = new Intent(mContext, UserAlbumsPhotoPublishActivity.class);
		// The result code requestcode_albums_refresh makes onActivityResult reload the list from
		// the first page.
		startActivityForResult(intent, R.id.requestcode_albums_refresh);
	}

	/**
	 * 主题更换
	 */
	private void themImgChange() {
		// Only the owner can open the cover-picker dialog; clicks from other users do nothing.
		if (isPersonalLanding()) {
			mCustomImageDialog.show();
		}
	}

	private void headerClick() {
		// Tapping the avatar opens the other user's info screen, passing the uid as a string; on
		// one's own album the tap does nothing.
		if (!isPersonalLanding()) {
			Intent intent = new Intent(mContext, UserAlbumOtherInfoActivity.class);
			intent.putExtra("uid", String.valueOf(mUid));
			startActivity(intent);
		}
	}

	/**
	 * 用户图片上传
	 */
	private void startUserPicUpdateRunnable() {
		// The upload runnable is created once; login key, operation "edit", type "0" and the file
		// at mPicPath are assigned on each call.
		if (mUserPicUpdateRunnable == null) {
			mUserPicUpdateRunnable = new UserPicUpdateRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:// 成功
								// On success the uploaded file is read back from mPicPath and set
								// on the cover view, so no second download is needed.
								Bitmap bitmap = ImgGetUtil
										.getCdcardImage(mPicPath);
								ImgGetUtil.setBitmapBackView(bitmap,
										mImageView01);
								break;
							default:// 异常
								mApplicationUtil
										.ToastShow(mContext, msg.obj.toString());
								break;
							}
							mCustomProgressDialog.hide();
						}
					});
		}
		mCustomProgressDialog.show();
		mUserPicUpdateRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserPicUpdateRunnable.mOperation = "edit";
		mUserPicUpdateRunnable.mType = "0";
		mUserPicUpdateRunnable.mImgFile = new File(mPicPath);
		new Thread(mUserPicUpdateRunnable).start();
	}

	// 滚动条
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fling and touch scrolling set ListIsScroll; images for the visible rows are
			// requested only once scrolling goes idle.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/**
		 * 加载可见项中的图片
		 * 
		 * @param view
		 */
		private void showImage(AbsListView view) {
			// Visits each visible row and, if its position passes the bound, asks the loader for
			// every ImageView in that row's inner list, using the URL stored in the view's tag.
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				UserAlbumsAdapter.ViewHolder mViewHolder = (UserAlbumsAdapter.ViewHolder) view.getChildAt(i)
						.getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object positionObj = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						int position = Common.objectToInteger(positionObj);
						// The bound is mPageSize * mPage; while mPage is 0 the bound is 0, so no
						// row loads images here.
						if (position < mPageSize * mPage) {
							int coutnt2 = mViewHolder.mListView
									.getChildCount();
							for (int j = 0; j < coutnt2; j++) {
								// Each child of the inner list is tagged with a View[]; only the
								// ImageView entries in it are loaded.
								View[] vs = (View[]) mViewHolder.mListView
										.getChildAt(j).getTag();
								int size02 = vs.length;
								for (int k = 0; k < size02; k++) {
									View v = vs[k];
									if (v instanceof ImageView) {
										ImageView img = (ImageView) v;
										ApplicationUtil.getManageData().mAsynImageLoader
												.showImageAsyn(
														img,
														(String) img.getTag(),
														-1);
									}
								}
							}
						}
					}
				}
			}
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:// 返回
				finish();
				break;
			case R.id.common_top_post_btn:// 发布
				albumChange();
				break;
			case R.id.common_more_btn:// 绑定更多
				// The button label changes to loading before the request; if a request is already
				// locked, only the label changes.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startUserAlbumsRunnable();
				break;
			case R.id.user_albums_themell:
				themImgChange();
				break;
			case R.id.user_albums_userimg:
				headerClick();
				break;
			case R.id.user_albums_sendmss:
				// On one's own album the message link is hidden again and a toast is shown instead
				// of opening a conversation.
				if(isPersonalLanding()){
					sendmss.setVisibility(View.GONE);
					mApplicationUtil.ToastShow(mContext, "您不能给自己发送信息啊！");
				}else{
					// A non-empty login key counts as logged in; otherwise the login screen opens
					// and reports back under requestcode_useralbums_refresh.
					if(!CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)){
						// The conversation screen needs the loaded profile, so the tap is ignored
						// until user info has arrived.
						if (mUserInfoObject == null) {
							break;
						}
						Intent intent = new Intent(mContext, UserNeighborhoodMessageActivity.class);
						Bundle bundle = new Bundle();
						UserNeighborhoodObject item = new UserNeighborhoodObject();
						item.cNickname = mUserInfoObject.cNickname;
						// Age and sex are strings in UserInfoObject and become integers here, with
						// 0 when they cannot be converted.
						item.cAge= Common.objectToInteger(mUserInfoObject.cAge, 0);
						item.cCname = mUserInfoObject.cXiaoqu;
						item.cFlat = mUserInfoObject.cFlat;
						item.cFloor = mUserInfoObject.cFloor;
						item.cHead = mUserInfoObject.cHead;
						item.cIdentity = mUserInfoObject.cIdentity;
						item.cSex= Common.objectToInteger(mUserInfoObject.cSex, 0);
						item.cUid = mUid+"";
						bundle.putSerializable("item", item);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, UserLoginActivity.class);
						intent.putExtra("mActivity", "mUserAlbumsActivity");
						startActivityForResult(intent, R.id.requestcode_useralbums_refresh);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 判断是不是个人的相册
	 * 
	 * @return
	 */
	private boolean isPersonalLanding() {
		// Compares the viewed uid with the logged-in id; this is the ownership test behind the
		// publish, cover and message actions.
		if (mUid == ManageData.mConfigObject.sLoginId) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 返回事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped, and the base class is called only for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A picked image and a captured photo (code 3, read from mTempName under the SD card
			// image path) both go to the crop step with request code 4 and size 1088 by 790.
			case 2:
				// 从相册选取后返回
				CommonUtil.startPhotoZoom(UserAlbumsActivity.this,
						4, data.getData(), 1088, 790);
				break;
			case 3:// 拍照后返回
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(UserAlbumsActivity.this,
						4, Uri.fromFile(temp), 1088,
						790);
				break;
			case 4:// 裁剪后返回
				// The filter screen opens only if the crop step left a temp image URI, with the
				// crop temp path passed as both "tempUrl" and "imagUrl".
				if (CommonUtil.mTempImageUri != null) {
					Intent imaintent = new Intent(mContext,
							ArtFilterActivity.class);
					imaintent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
					imaintent.putExtra("imagUrl", Constants.SDCARD_IMG_CUT_TEMP);
					startActivityForResult(imaintent, R.id.Image_Helper);
				}
				break;
			case R.id.Image_Helper:
				if (data != null) {
					String imagUrl = data.getStringExtra("imagUrl");
					final ImageObject imgobj = new ImageObject();
					imgobj.Path = imagUrl;
					imgobj.ImgBitmap = ImgGetUtil
							.getCdcardSmallImage(imgobj.Path);
					// The filtered image's path is stored for the upload callback, the picker
					// dialog is closed, and the image is queued before the upload starts.
					mPicPath = imgobj.Path;
					mCustomImageDialog.hide();
					ImgGetUtil.addPostImageObject(imgobj);
					startUserPicUpdateRunnable();
				}
				break;
			case R.id.requestcode_albums_refresh:
				// The cursor is reset to 0 and the adapter's list is cleared before reloading,
				// because the success callback appends to that list.
				mPage = 0l;
				mListView01.clearTextFilter();
				CommonUtil.listClear(mUserAlbumsAdapter.mUserAlbumsObject.cList);
				startUserAlbumsRunnable();
				break;
			case R.id.requestcode_useralbums_refresh :
				// After returning from login, the message link is shown again unless the viewed
				// uid matches the new login id.
				if(mUid==ManageData.mConfigObject.sLoginId){
					sendmss.setVisibility(View.GONE);
				}else{
					sendmss.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
