/*
 * Lets the user edit a title and summary and share them to QQ through the Tencent SDK, with a
 * fixed target link and an optional image URL. The intent extras "title", "summary" and "imgurl"
 * seed the fields, and placeholders fill in when they are missing. Pressing share reads the fields
 * back, keeping the seeded values when a field is empty, builds the parameter bundle and calls
 * Tencent.shareToQQ. The progress dialog stays up until a listener callback or onResume hides it.
 */
package com.sytanex.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity {
	private Tencent mTencent;

	private CustomProgressDialog mCustomProgressDialog;

	private EditText mTitleet;
	private EditText mSummaryet;
	private ImageView mImgiv;
	private Button mCommitbtn;

	private String mTitle;
	private String mSummary;
	/**
	 * Sent as targetUrl with every share.
	 */
	private String mUrl = "http://www.share-app.example/app/download";
	private String mImgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();		
		setContentView(R.layout.activity_share);
		fillData();
	}

	/**
	 * One listener serves the back and share buttons and tells them apart by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.top_share:
					getContent();
					if (check()) {
						shareToQQ();
					}
					break;
				default://默认或其它按钮处理
					break;
			}
		}
	};

	private void initVar() {
		//不能点击back键退出
		CustomProgressDialog.setBackCanncel(false);
		//创建进度条
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		mTencent = Tencent.createInstance(Constants.TENCENT_APP_ID, mContext);

		mTitle = getIntent().getStringExtra("title");
		mSummary = getIntent().getStringExtra("summary");
		mImgurl = getIntent().getStringExtra("imgurl");

		mTitle = !CommonUtil.isNull(mTitle) ? mTitle : "分享的标题！";
		mSummary = !CommonUtil.isNull(mSummary) ? mSummary : "分享的摘要！";
		// An empty image URL makes shareToQQ leave out imageUrl.
		mImgurl = !CommonUtil.isNull(mImgurl) ? mImgurl : "";
	}

	private void fillData() {
		findViewById(R.id.common_top_back_btn).setOnClickListener(onClick);
		((TextView)findViewById(R.id.common_top_title)).setText("分享");

		mCommitbtn = (Button)findViewById(R.id.top_share);

		mImgiv = (ImageView)findViewById(R.id.share_imgiv);
		mTitleet = (EditText)findViewById(R.id.share_titleet);
		mSummaryet = (EditText)findViewById(R.id.share_summaryet);

		mCommitbtn.setOnClickListener(onClick);

		// Each field gets its value as both hint and text, so the hint shows again if the user
		// clears the field.
		mTitleet.setHint(mTitle);
		mTitleet.setText(mTitle);
		mSummaryet.setHint(mSummary);
		mSummaryet.setText(mSummary);

		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(mImgiv, mImgurl, -1);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Hides the dialog when the user comes back from QQ, even if no listener callback ran.
		mCustomProgressDialog.hide();
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Always true here, so every share tap goes on to shareToQQ.
	 */
	protected boolean check() {
		return true;
	}

	/**
	 * An empty field falls back to the last stored value, and non-empty text replaces it; so a
	 * cleared title still shares the previous title.
	 */
	protected void getContent() {
		String temp = mTitleet.getText().toString();
		temp = CommonUtil.isNull(temp) ? mTitle : temp;
		mTitle = temp;

		temp = mSummaryet.getText().toString();
		temp = CommonUtil.isNull(temp) ? mSummary : temp;
		mSummary = temp;

	}

	protected void shareToQQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		if (!CommonUtil.isNull(mSummary)) {
			params.putString("summary", mSummary);
		}
		params.putString("targetUrl", mUrl);
		if (!CommonUtil.isNull(mImgurl)) {
			params.putString("imageUrl", mImgurl);
		}
		params.putInt("cflag", 1);
		// Checked after the bundle is built; on null only a toast is shown and the dialog is never
		// opened.
		if (mTencent == null) {
			mApplicationUtil.ToastShow(mContext, "mTencent == null");
			return ;
		}
		// Shown before the share is handed off. Every listener callback hides it, whether the share
		// completes, fails or is cancelled, and returning to this screen hides it too.
		mCustomProgressDialog.show();
		mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	/**
	 * Receives the Tencent SDK's share outcome; doComplete gets the response JSON but only hides
	 * the dialog.
	 */
	private class BaseUiListener implements IUiListener {
		public void onComplete(JSONObject response) {
			doComplete(response);
			mCustomProgressDialog.hide();
		}
		protected void doComplete(JSONObject values) {
			mCustomProgressDialog.hide();
		}
		public void onError(UiError e) {
			mCustomProgressDialog.hide();
		}
		public void onCancel() {
			mCustomProgressDialog.hide();
		}
	}
}
