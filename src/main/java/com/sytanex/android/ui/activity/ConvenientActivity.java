/*
 * Shows a grid of convenience categories, returns the tapped category's id and name to the calling
 * screen, and opens a search screen from a text tap or from voice input. onCreate creates the
 * progress dialog, binds the views, starts a background load, then wires up search and voice.
 * ConvenientCatRunnable runs on its own thread and reports through refreshUI, which fills the
 * static list on ConvenientCatAdapter and clears the load lock. onResume reloads when the
 * configured community has changed, and onDestroy empties the static list.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.ConvenientCatAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomGridView;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientCatRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民   小店
 */
public class ConvenientActivity extends BaseActivity implements ViewSwitcher.ViewFactory{

	/**
	 * Request code passed to CommonUtil.startVoiceCall and matched again in onActivityResult.
	 */
	public final static int REQUEST_VOICE = 1;// 语音识别返回
	// 查询所有  便民分类
	private boolean mConvenientCatRunnableLock = false;//加锁
	/**
	 * Set in onDestroy so that a result arriving late is not added to the static adapter list
	 * after the screen has gone.
	 */
	private boolean mDestroyed = false;
	private ConvenientCatRunnable mConvenientCatRunnable;
	private Button mRefreshBtn;
	private TextView mNoInfoText;
	private CustomGridView mGridView;
	private ScrollView mScrollView;
	private ConvenientCatAdapter mConvenientCatAdapter;
	/**
	 * Never changed in this class, so each request asks for page 1 with up to pagesize items.
	 */
	private int page = 1;
	private int pagesize = 100;
	// 等待对话框提示
	private CustomProgressDialog mCustomProgressDialog;
	//搜索
	private String content = "";// 搜索内容
	private TextView mSearchDefTextView;
	private ImageButton mVoiceBtn;
	private ImageButton mVoiceBtn2;

	// 语音识别
	private RecognizerDialog isrDialog;
	// 应用ID
	private String mAppid = "YOUR_APP_ID";

	// 通用
	private String mCommunityId = "0";// 小区ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before startConvenientCatRunnable, which calls show() on mCustomProgressDialog.
		initVar();
		// 加载组件
		setContentView(R.layout.activity_convenient);
		// Views must be bound before the load starts, because refreshUI changes mRefreshBtn,
		// mNoInfoText and mGridView.
		fillData();
		startConvenientCatRunnable();
		builderSearchUI();
		builderVoiceUI();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);// 点击返回按钮取消等待提示框
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

	}

	private void fillData() {
		// 返回按钮
		Button backButton=(Button)findViewById(R.id.neighborhood_top_back);
		backButton.setOnClickListener(clickListener);
		// 随便逛逛按钮
		Button casuallookBtn=(Button)findViewById(R.id.convenient_casuallook);
		casuallookBtn.setOnClickListener(clickListener);
		// Recorded here so that onResume can tell when the configured community has changed.
		mCommunityId = ManageData.mConfigObject.sCommunityId;

		mScrollView = (ScrollView) findViewById(R.id.list_scroll_view);
		mGridView = (CustomGridView) findViewById(R.id.convenient_gridview);
		mConvenientCatAdapter = new ConvenientCatAdapter(mContext);
		mGridView.setAdapter(mConvenientCatAdapter);
		mGridView.setSelector(new ColorDrawable(0));//选中项背景色为透明
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is a ConvenientCatObject from the adapter, and its cId and cTitle go
				// back under the "catId" and "catName" keys before this screen closes.
				ConvenientCatObject mObject = (ConvenientCatObject)parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("catId", mObject.cId);
				intent.putExtra("catName", mObject.cTitle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		// 刷新
		mRefreshBtn = (Button) findViewById(R.id.convenient_refresh_btn);
		mRefreshBtn.setOnClickListener(clickListener);
		// 没有数据提示
		mNoInfoText = (TextView) findViewById(R.id.convenient_no_info);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.neighborhood_top_back:
				finish();
				break;
			// The refresh button is only made visible by the failure branch of refreshUI, so this
			// retries a failed load.
			case R.id.convenient_refresh_btn:
				startConvenientCatRunnable();
				break;
			// Returns the fixed id "0" and a fixed label under the same extra keys that a grid tap
			// uses.
			case R.id.convenient_casuallook:
				Intent intent = new Intent();
				intent.putExtra("catId", "0");
				intent.putExtra("catName", "随便逛逛");
				ConvenientActivity.this.setResult(RESULT_OK,intent);
				ConvenientActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * 查询 便民分类
	 */
	private void startConvenientCatRunnable(){
		// The dialog is shown even when a load is already running, and that load's refreshUI then
		// hides it.
		mCustomProgressDialog.show();
		// Stops a second thread from starting while one is running, and only refreshUI clears the
		// lock, so loading stays blocked until the runnable reports back.
		if(!mConvenientCatRunnableLock){
			mConvenientCatRunnableLock = true;
			// The runnable and its callback are made once and reused, and its request fields are
			// set again before each start.
			if(mConvenientCatRunnable == null){
				mConvenientCatRunnable = new ConvenientCatRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {

						// All three views are hidden first, and the branch below shows only the
						// one that fits the result.
						mRefreshBtn.setVisibility(View.GONE);
						mNoInfoText.setVisibility(View.GONE);
						mGridView.setVisibility(View.GONE);
						switch (msg.what) {
						case 1:// 成功

							mGridView.setVisibility(View.VISIBLE);
							List<ConvenientCatObject> mlist=(List<ConvenientCatObject>) msg.obj;
							// Items are appended to the static list, not swapped in, so resetData
							// empties that list before it reloads.
							if(mlist!=null && !mDestroyed){
								ConvenientCatAdapter.mConvenientCatObjects.addAll(mlist);
								// Clears the temporary list once its items have been copied into
								// the adapter list.
								CommonUtil.listClear(mlist);//清空temp
							}
							mConvenientCatAdapter.notifyDataSetChanged();//动态获得数据
							mScrollView.smoothScrollTo(0, 0);
							break;
						// In this branch and the default one, msg.obj is read as the message text
						// for the toast.
						case BaseRunnable.RESULT_EMPTY_DATA:// 没有数据
							mNoInfoText.setVisibility(View.VISIBLE);
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						default:// 失败
							mRefreshBtn.setVisibility(View.VISIBLE);
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}

						// Reached on every branch, so any result unlocks loading and hides the
						// dialog.
						mConvenientCatRunnableLock = false;
						mCustomProgressDialog.hide();
					}
				});

			}

			mConvenientCatRunnable.mCity = ManageData.mConfigObject.sCity;
			mConvenientCatRunnable.mOneOnly = "1";
			mConvenientCatRunnable.mPage = page;
			mConvenientCatRunnable.mPageSize = pagesize;
			// A new Thread is started each time around the same Runnable instance.
			new Thread(mConvenientCatRunnable).start();
		}
	}

	/**
	 * 搜索界面
	 */
	private void builderSearchUI() {
		mSearchDefTextView = (TextView) findViewById(R.id.search_def_text);
		mSearchDefTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ConvenientActivity.this, ConvenientListSearchActivity.class);
				// Sends the current content and then clears it, so a voice result such as "coffee"
				// is searched once and a later plain tap sends "".
				intent.putExtra("url", content);
				content = "";
				startActivity(intent);
			}
		});
	}

	/**
	 * 语音工具
	 */
	private void builderVoiceUI(){
		mVoiceBtn = (ImageButton)findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton)findViewById(R.id.search_btn_voice2);

		// When bIsVoice is true, the system voice button is shown; otherwise the iFlytek dialog
		// button is shown.
		if(!ManageData.mConfigObject.bIsVoice){//其他语音
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);

			// 讯飞语音
			isrDialog = new RecognizerDialog(mContext, "appid=" + mAppid);
			if(isrDialog != null){//wifly语音
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		} else{
			mVoiceBtn.setVisibility(View.VISIBLE);
			mVoiceBtn.setEnabled(true);
			mVoiceBtn2.setVisibility(View.GONE);
			mVoiceBtn2.setEnabled(false);
		}

		// 其他语音
		mVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 语音搜索
				CommonUtil.startVoiceCall(ConvenientActivity.this,REQUEST_VOICE);
			}
		});
		// wifly语音
		mVoiceBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 语音搜索
				// A new model for each tap holds the recognised text between onResults and onEnd.
				final MscSpeakModel data =  new MscSpeakModel();
				if(isrDialog != null){
					isrDialog.setEngine( "vsearch", null, null );
					isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);//16K采样率
					isrDialog.show();

					// 开始监听
					isrDialog.setListener(new RecognizerDialogListener(){

						@Override
						public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
							if(results != null) {
								StringBuilder ret = new StringBuilder();
								for (RecognizerResult result : results) {
									ret.append(result.text);
								}
								// Only the first batch is kept: for the pieces "he" and "llo" it
								// stores "hello" with marks removed, and later calls leave it
								// unchanged.
								if(data.speakString == null){
									data.speakString = ret + "";
									data.speakString = CommonUtil.strRemoveMark(data.speakString);
								}
							}
						}
						// 识别结束，有结果时进入搜索
						@Override
						public void onEnd(SpeechError error) {
							// The search screen opens only when some text was recognised, whatever
							// error is passed in.
							if(data.speakString != null && !data.speakString.equals("")) {
								Intent intent = new Intent(ConvenientActivity.this, ConvenientListSearchActivity.class);
								intent.putExtra("url", data.speakString);
								startActivity(intent);
							}
						}

					});
				}
			}
		});
	}

	@Override
	public View makeView() {
		// Builds the white 18-size TextView that ViewSwitcher.ViewFactory asks for.
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		return tv;
	}

	private void resetData() {
		mCommunityId = ManageData.mConfigObject.sCommunityId;
		mGridView.clearTextFilter();
		
		// Empties the static list first, so items from the old community are not kept when the new
		// ones are appended.
		CommonUtil.listClear(ConvenientCatAdapter.mConvenientCatObjects);
		startConvenientCatRunnable();
	}

	@Override
	protected void onResume() {
		mScrollView.smoothScrollTo(0, 0);
		// Reloads only when the configured community id is non-null and differs from the one
		// recorded, for example a change from "0" to "12".
		if(ManageData.mConfigObject.sCommunityId != null && !ManageData.mConfigObject.sCommunityId.equals(mCommunityId))
			resetData();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled voice call does nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			case REQUEST_VOICE:// 语音搜索
				if (resultCode == RESULT_OK && data != null) {
					ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (results == null)
						break;
					// Takes the first candidate from the recogniser's list.
					String strPaymentNo = results.get(0);
					strPaymentNo = Common.strTrim(strPaymentNo);
					// Stored before the null check, and performClick then runs the search tap
					// handler, which sends content and then clears it.
					content = strPaymentNo;
					if (strPaymentNo == null)
						break;
					mSearchDefTextView.performClick();
				}
				break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the list is cleared, so a load finishing afterwards cannot refill it.
		mDestroyed = true;
		CommonUtil.listClear(ConvenientCatAdapter.mConvenientCatObjects);
		// dismiss() rather than hide(), because the screen is closing for good.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
