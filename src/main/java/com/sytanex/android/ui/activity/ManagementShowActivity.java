/*
 * Shows one management notice. The notice in the "item" extra supplies an id, and a background
 * ManagementNoticeShowRunnable fetches the details for it. Its callback then fills the title,
 * time, content and up to two thumbnails. A progress dialog stays up from the first request until
 * success or the last failed retry. The lock flag and the retry counter are shared between
 * startManagementNoticeShowRunnable and its callback, so only one fetch thread runs at a time.
 * Tapping a thumbnail opens the full image list in ImagePagerActivity at that position.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ManagementNoticeObject;
import com.sytanex.android.data.object.ManagementNoticeShowObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.ManagementNoticeShowRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ManagementShowActivity extends BaseActivity {
	private ManagementNoticeObject item;
	private String mId;
	private ManagementNoticeShowRunnable mManagementNoticeShowRunnable;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * True while a fetch thread is running. It is set just before the thread starts and cleared at
	 * the top of the callback.
	 */
	private boolean ManagementNoticeShowRunnableLock = false;
	/**
	 * Counts the requests made, starting at 1 for the first one. Failures retry until it reaches
	 * 5, so at most five requests are sent.
	 */
	private int mRunnCount = 1;
	private TextView mTitle, mTime, mContent;
	private LinearLayout mImgll;
	private ImageView mImg01, mImg02;
	/**
	 * Null until the first successful result. The thumbnail click handler reads its sImg list.
	 */
	private ManagementNoticeShowObject mManagementNoticeShowObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_management_show);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		this.mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void fillData() {
		// 返回按钮
		Button back = (Button) findViewById(R.id.management_top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The "item" extra must hold a ManagementNoticeObject. Only its sId is used here, and the
		// request starts as soon as the views are bound.
		item = (ManagementNoticeObject) getIntent().getSerializableExtra("item");
		mId = item.sId;
		mTitle = (TextView) findViewById(R.id.management_notice_title);
		mTime = (TextView) findViewById(R.id.management_notice_time);
		mContent = (TextView) findViewById(R.id.management_notice_content);
		// 图片
		mImgll = (LinearLayout) findViewById(R.id.management_notice_imgll);
		mImg01 = (ImageView) findViewById(R.id.management_notice_img1);
		mImg02 = (ImageView) findViewById(R.id.management_notice_img2);
		mImg01.setOnClickListener(onClick);
		mImg02.setOnClickListener(onClick);
		startManagementNoticeShowRunnable(mId);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONArray listary = null;
			try {
				// Full-size images come from sImg, while the thumbnails come from sThumb. The
				// clicked view picks position 0 or 1 in this full list.
				listary = new JSONArray(mManagementNoticeShowObject.sImg);
			} catch (JSONException e) {
				e.printStackTrace();
				// A list that cannot be parsed opens nothing.
				return;
			}
			String[] img = new String[listary.length()];
			for (int i = 0, n = listary.length(); i < n; i++) {
				try {
					img[i] = listary.get(i).toString();
				} catch (JSONException e) {
					// A failing entry leaves null at that index, which keeps positions aligned
					// with the thumbnails.
					e.printStackTrace();
				}
			}
			switch (v.getId()) {
			case R.id.management_notice_img1:
				showImage(img, 0);
				break;
			case R.id.management_notice_img2:
				showImage(img, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds one ShowImageObject per URL and passes the list as "data" and the start position as
	 * "curror". An out-of-range index is clamped; for example, index 1 with a single image becomes
	 * 0. A null or empty array starts nothing.
	 */
	private void showImage(String[] imgstr, int index) {
		if (imgstr != null) {
			int arylength = imgstr.length;
			if (arylength >= 1) {
				if (index < 0) {
					index = 0;
				}
				if (index >= arylength) {
					index = arylength - 1;
				}
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				Bundle bundle = new Bundle();
				List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();
				for (int i = 0; i < imgstr.length; i++) {
					ShowImageObject item = new ShowImageObject();
					item.sTitle = "";
					item.sImg = imgstr[i];
					item.sDescript = "";
					item.isSelfHlep = true;
					imgData.add(item);
				}
				Serializable serData = (Serializable) imgData;
				bundle.putSerializable("data", serData);
				bundle.putSerializable("curror", index);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
	}

	private void startManagementNoticeShowRunnable(String id) {
		// The callback is built once and reused by every retry. Each later call only updates the
		// id and may start a new thread.
		if (this.mManagementNoticeShowRunnable == null) {
			this.mManagementNoticeShowRunnable = new ManagementNoticeShowRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					// Released first, so the retry below can start its thread.
					ManagementNoticeShowRunnableLock = false;
					switch (msg.what) {
					case 1:
						mManagementNoticeShowObject = new ManagementNoticeShowObject();
						mManagementNoticeShowObject = (ManagementNoticeShowObject) msg.obj;

						mTitle.setText(mManagementNoticeShowObject.sTitle);
						mTime.setText(mManagementNoticeShowObject.sTime);
						mContent.setText(mManagementNoticeShowObject.sContent);
						if (!CommonUtil.strIsNull(mManagementNoticeShowObject.sThumb)) {
							JSONArray listary = null;
							String[] imageAry = null;
							try {
								listary = new JSONArray(mManagementNoticeShowObject.sThumb);
							} catch (JSONException e) {
								e.printStackTrace();
								// This break leaves the switch, so the dialog is still hidden
								// below.
								break;
							}
							imageAry = new String[listary.length()];
							for (int i = 0, n = listary.length(); i < n; i++) {
								try {
									imageAry[i] = listary.get(i).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Thumbnails show only when the first entry is not empty. The loop
							// then fills at most the two ImageViews; for example, three thumbs
							// load only the first two.
							if (imageAry != null && imageAry.length > 0) {
								if (!CommonUtil.isNull(imageAry[0])) {
									mImgll.setVisibility(View.VISIBLE);
									ImageView[] v = new ImageView[] { mImg01, mImg02 };
									for (int i = 0; i < imageAry.length && i < 2; i++) {
										ApplicationUtil.getManageData();
										ManageData.mAsynImageLoader.showImageAsyn(v[i], imageAry[i], -1);
									}
								}
							}

						}
						break;
					default:
						// Any result other than 1 counts as a failure. With the counter at 1 to 4,
						// it is raised and the request is restarted, and returning here skips the
						// hide so the dialog stays up. At 5, a timeout toast is shown instead.
						if (mRunnCount < 5) {
							mRunnCount += 1;
							startManagementNoticeShowRunnable(mId);
							return;
						} else {
							mApplicationUtil.ToastShow(mContext, "请求超时");
						}
						break;
					}
					// Runs after both branches, so success and final failure both hide the dialog.
					mCustomProgressDialog.hide();
				}
			});
		}
		mCustomProgressDialog.show();
		this.mManagementNoticeShowRunnable.mId = id;
		// If a fetch is still running, only the id changes and no second thread is started.
		if (!ManagementNoticeShowRunnableLock) {
			ManagementNoticeShowRunnableLock = true;
			new Thread(this.mManagementNoticeShowRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
