/*
 * An activity that lists the communities of a city page by page from the server, with keyword
 * search and voice input. onCreate runs initVar, sets the layout, builds the title, search head
 * and list, starts the first page load and then wires the voice buttons. Each page load runs a
 * CommunityRunnable on a new thread. Its refreshUI callback appends results to the adapter, moves
 * the page counter and clears a lock flag, so only one load runs at a time. The "changecommunity"
 * extra picks the mode, and the mode decides what a list tap does. Mode 0 fetches post info and
 * saves the pick into ManageData.mConfigObject, mode 1 asks for confirmation in a dialog and
 * returns the name and id, and mode 2 returns them straight away.
 */
package com.sytanex.android.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.sytanex.android.data.adapter.CommunityAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CommunityObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.CommunityRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends BaseActivity  implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the system voice recognizer, matched in onActivityResult.
	 */
	public static final int REQUEST_VOICE = 0x01;

    protected LayoutInflater mInflater = null;
    private static final String mTag = "CommunityActivity";
    /**
     * Static, so the confirmation dialog outlives any single instance; onDestroy dismisses it and
     * nulls it.
     */
    public static AlertDialog mCommunityChangeAlert = null;

	/**
	 * Private Field
	 */
	private CommunityAdapter mCommunityAdapter;
	private ListView mListView;
	private View mCommonEnd;
	private Button mButtonMore;

    private CommunityRunnable mCommunityRunnable;
    /**
     * Set when a page load starts and cleared at the end of refreshUI. Calls made while it is set
     * are dropped, not queued.
     */
    private boolean mCommunityRunnableLock = false; //同时只允许一个提交请求

    private CommunityRunnable mCommunityPostInfoRunnable;  //在点击事件的时候启动
    private boolean mCommunityPostInfoRunnableLock = false; //同时只允许一个提交请求

	private String mCity;
	private String mCityId;
	private String mLongitude = "0", mLatitude = "0";
	/**
	 * mPage is the next page to request. Search resets it to 1, and refreshUI raises it while more
	 * pages remain.
	 */
	private int mPage = 1, mPageSize = 10;

	private CustomProgressDialog mCustomProgressDialog;

    private int CommunityMode = 0;        //判断模式0选择小区 1更改小区，2收藏小区

	public CommunityObject mCommunityObject;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // In collect mode back returns an empty OK result. Otherwise it opens city
                // selection, and its result closes this screen through onActivityResult.
                case R.id.community_back:{
                    if(CommunityMode == 2){
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }else{
                        Intent intent = new Intent(CommunityActivity.this,CityActivity.class);
                        startActivityForResult(intent,R.id.requestcode_homemain_community);
                    }
                }

                    break;
                case R.id.search_main_clear_btn:
                    mSearchEditText.setText("");
                    break;
                case R.id.search_main_btn:
                    searchCommunity();
                    break;

                case R.id.search_def_text:
                    hiddenOrShowSearch(false);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Runs before setContentView because it only builds the inflater and progress dialog,
		// which need no views.
		initVar();
        setContentView(R.layout.activity_community_change);
        fillData();
		startCommunityRunnable();

		//语音--搜索
		builderVoiceUI();

    }

	private void initVar() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

    private void fillData() {
        initTitle();
        initHead();
        initContent();
    }

	private void initTitle() {
        Button back = (Button) findViewById(R.id.community_back);
        back.setOnClickListener(onClick);

        // Defaults come from the saved config; collect mode may replace the city id below.
        mCity = ManageData.mConfigObject.sCity;
        mCityId = ManageData.mConfigObject.sCityId;

        TextView mCityText = (TextView) findViewById(R.id.city);
        try {
            // If there are no extras or no "changecommunity" key, the call throws, the catch only
            // logs, and CommunityMode stays 0.
            String sMode = getIntent().getExtras().get("changecommunity").toString();
            if("yes".equals(sMode)){
                // Change mode hides the back button and both back views, so the user can leave
                // only by picking a community or with the back key.
                CommunityMode = 1;
                View mBackView = findViewById(R.id.community_back_view1);
                View mBackView2 = findViewById(R.id.community_back_view2);
                back.setVisibility(View.GONE);
                mBackView.setVisibility(View.GONE);
                mBackView2.setVisibility(View.GONE);
            }else if("collect".equals(sMode)){
			    CommunityMode = 2;
                // A nonzero "sCity" extra overrides the city id. The city name is blanked because
                // only the id is known, so the title shows empty.
                int cityid = getIntent().getExtras().getInt("sCity", 0);
                if(cityid !=0){
                    mCityId= cityid+"";
                    mCity ="";
                }
            }
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, "CommunityActivity","变更选择小区Error！");
        }

        mCity = CommonUtil.isNull(mCity)?"":mCity;
		mCityText.setText(mCity);
	}

    private ImageButton mSearchClear;
    private TextView mSearchDefTextView;
    private LinearLayout mSearchDefLayout;
    private LinearLayout mSearchLayout;
    private ListView mSearchList;
    private EditText mSearchEditText;
    private ImageButton mSearchBtn;
    private String mKey;

	private void initHead() {
        mSearchClear = (ImageButton) findViewById(R.id.search_main_clear_btn);
        mSearchClear.setOnClickListener(onClick);

        mSearchDefLayout = (LinearLayout) findViewById(R.id.search_def_layout);
        mSearchDefTextView = (TextView) findViewById(R.id.search_def_text);
        mSearchDefTextView.setOnClickListener(onClick);

        mSearchBtn = (ImageButton) findViewById(R.id.search_main_btn);
        mSearchBtn.setOnClickListener(onClick);

        mSearchLayout = (LinearLayout) findViewById(R.id.search_main_layout);

        mSearchEditText = (EditText) findViewById(R.id.search_main_text);
        mSearchEditText.setOnKeyListener(CommonUtil.onKey);

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchEditText,0);
                }
            }
        });

        mSearchList = (ListView) findViewById(R.id.search_main_list);
	}

	private void initContent() {
        mListView = (ListView) findViewById(R.id.common_list_view_show);
        // 加载更多（adapter_common_footer）
        mCommonEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
        mButtonMore = (Button) mCommonEnd.findViewById(R.id.common_more_btn);
        mButtonMore.setText(R.string.Common_Text_LoadError);
        mButtonMore.setVisibility(View.GONE);
        mButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMore.setText(R.string.Common_Text_Loading);
                startCommunityRunnable();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(mCommonEnd);

        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mCommunityAdapter = new CommunityAdapter(mContext);
        mListView.setAdapter(mCommunityAdapter);
        mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item is kept in a field because startCommunityPostInfoRunnable and its
		// callback read it later.
		mCommunityObject = (CommunityObject) mCommunityAdapter.getItem(position);
        switch (CommunityMode){
            case 0:
                startCommunityPostInfoRunnable();
                break;
            case 1:
                String msg = getString(R.string.Dialog_Community_ChangeMessage);
                // The community title fills the format slot in the change-confirmation message.
                msg = String.format(msg,mCommunityObject.sTitle);
                final String communityName = mCommunityObject.sTitle;
                final String communityId = mCommunityObject.sId;
                // The dialog's OK handler returns the captured name and id. The final copies keep
                // the values of this tap even if mCommunityObject changes later.
                mCommunityChangeAlert = DialogUtil.getINTERNAL()
                        .showChangeCancel(
                                mContext,
                                R.string.Dialog_Community_ChangeTitle,
                                msg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent();
                                        intent.putExtra("communityName", communityName);
                                        intent.putExtra("communityId",communityId);
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }
                                }, R.string.Dialog_Button_Ok);
                mCommunityChangeAlert.show();
                break;
            case 2:
                Intent intent = new Intent();
                intent.putExtra("communityName", mCommunityObject.sTitle);
                intent.putExtra("communityId",mCommunityObject.sId);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
	}

	@Override
	protected void onDestroy() {
        // Dismisses the progress dialog so a load still in flight does not leave it attached to a
        // destroyed window.
        mCustomProgressDialog.dismiss();
        if (mCommunityChangeAlert != null) {
            mCommunityChangeAlert.dismiss();
            mCommunityChangeAlert = null;
        }
		super.onDestroy();
	}

    private void searchCommunity(){
        String keyword = mSearchEditText.getText().toString();
        // An empty keyword does nothing. Otherwise the search switches back to the list view,
        // hides the keyboard and starts a fresh search.
        if(keyword.length() >=1){
            mCustomProgressDialog.show();
            hiddenOrShowSearch(true);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);
            mSearchDefTextView.setText(keyword);
            mSearchEditText.setText(keyword);
            mKey = keyword;

            mButtonMore.setVisibility(View.GONE);
            mListView.clearTextFilter();

            // The old rows are cleared and the adapter is set again, so results start from the
            // top. mPage goes back to 1 so the runnable fetches the first page for mKey.
            CommonUtil.listClear(mCommunityAdapter.mCommunityObjects);
            mListView.setAdapter(mCommunityAdapter);

            mPage = 1;

            startCommunityRunnable();
        }
    }

    /**
     * A false flag opens the search editor and its list and hides the main list. A true flag
     * restores the collapsed search bar and the main list and clears the typed text.
     */
    private void hiddenOrShowSearch(boolean flag){
        if(!flag){
            mSearchDefLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
            mSearchEditText.requestFocus();
            mSearchList.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            mSearchDefLayout.setVisibility(View.VISIBLE);
            mSearchList.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.GONE);
            mSearchEditText.setText("");
            mListView.setVisibility(View.VISIBLE);
        }
    }
    private ImageButton mVoiceBtn;
    private ImageButton mVoiceBtn2;
    private RecognizerDialog isrDialog2;
    private String mAppid = "YOUR_IFLYTEK_APPID";
    private void builderVoiceUI(){
        mVoiceBtn = (ImageButton) findViewById(R.id.search_btn_voice);
        mVoiceBtn2 = (ImageButton) findViewById(R.id.search_btn_voice2);

        // When the config's voice flag is off, the system voice button is hidden and the button
        // for the in-app recognizer dialog is shown instead.
        if(!ManageData.mConfigObject.bIsVoice){ //语音
            mVoiceBtn.setVisibility(View.GONE);
            mVoiceBtn.setEnabled(false);
            isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
            //启用讯飞
            if(isrDialog2 !=null){
                mVoiceBtn2.setVisibility(View.VISIBLE);
                mVoiceBtn2.setEnabled(true);
            }
        }

        mVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.startVoiceCall(CommunityActivity.this, REQUEST_VOICE);
            }
        });
        mVoiceBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isrDialog2 !=null){
                    isrDialog2.setEngine("vsearch", null, null);
                    isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
                    isrDialog2.show();
                    // The listener is a new object on each tap, so its data holder starts empty
                    // for every recognition session.
                    isrDialog2.setListener(new RecognizerDialogListener() {
                        MscSpeakModel data = new MscSpeakModel();
                        @Override
                        public void onEnd(SpeechError error) {
                            // The recognized text is fed through the same path as typing. It
                            // expands the search bar, fills the text box and clicks search, and
                            // the dialog closes only when text was recognized.
                            if (data.speakString != null && !data.speakString.equals("")) {
                                mCustomProgressDialog.hide();
                                mSearchDefTextView.performClick();
                                mSearchEditText.setText(data.speakString);
                                mSearchBtn.performClick();
                                isrDialog2.dismiss();
                            }
                        }

                        @Override
                        public void onResults(ArrayList<RecognizerResult> results,boolean isLast) {
                            if (results == null)
                                return;
                            StringBuilder builder = new StringBuilder();
                            for (RecognizerResult recognizerResult : results) {
                                builder.append(recognizerResult.text);
                            }
                            // Only the first non-null result batch is kept. Later batches in the
                            // same session are ignored and punctuation is stripped with
                            // strRemoveMark.
                            if (null == data.speakString) {
                                data.speakString = String.valueOf(builder);
                                data.speakString = CommonUtil.strRemoveMark(data.speakString);
                            }
                        }
                    });
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back-key order: collect mode returns an empty OK result, a non-numeric saved community
        // id exits the app, an open search editor collapses, and otherwise the activity finishes
        // on key down, since ACTION_DOWN is 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(CommunityMode==2){
                setResult(RESULT_OK,new Intent());
                finish();
                return flag;
            }else if(!CommonUtil.isNumber(ManageData.mConfigObject.sCommunityId)){
                CommonUtil.exitSoftWare(mContext, mApplicationUtil);
                return flag;
            }else if(mSearchDefLayout.getVisibility() ==View.GONE){
                hiddenOrShowSearch(true);
                return true;
            }else if(event.getAction() < 1){
                finish();
                return true;
            }
        }
        // Keys the branches above do not handle go to the default behaviour.
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        switch (requestCode){
            case REQUEST_VOICE:
                if (resultCode == RESULT_OK && data != null) {

                    mSearchDefTextView.performClick();
                    // This is the extra key under which the system recognizer returns its match
                    // list; only the first, best match is used.
                    ArrayList<String> matches = data
                            .getStringArrayListExtra("android.speech.extra.RESULTS");
                    // 显示语音听写结果
                    if (matches != null) {
                        String content = matches.get(0);
                        mSearchEditText.setText(content);
                        mSearchBtn.performClick();
                    }
                }
                break;
            case R.id.requestcode_homemain_community:{
                // City selection finished, so this screen returns an empty OK result to its own
                // caller.
                setResult(RESULT_OK,new Intent());
                finish();
            }
                break;
            default:
                break;
        }

    }

	/**************Server Start***************
	 * 主题换页
	 */
	private void startCommunityRunnable(){
        // The progress dialog is shown only for page 1. Later pages show "loading" on the more
        // button instead.
        if(!mCommunityRunnableLock){
            mCommunityRunnableLock = true;
            if (this.mPage == 1) {
                mCustomProgressDialog.show();
            }

            // The runnable and its callback are built once and reused. Each call sets the current
            // page, city, keyword and coordinates on it and starts a new thread.
            if (mCommunityRunnable == null) {
                mCommunityRunnable = new CommunityRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // Hides the dialog only on page 1, matching the show in
                        // startCommunityRunnable.
                        if (mPage == 1) {
                            mCustomProgressDialog.hide();
                        }
                        switch (msg.what) {
                            case 1: {
                                mButtonMore.setText(R.string.Common_Text_More);
                                mCommunityAdapter.mCommunityObjects.addAll((List<CommunityObject>) msg.obj);
                                mCommunityAdapter.notifyDataSetChanged();
                                mListView.setVisibility(View.VISIBLE);
                                if (mPage == 1) {
                                    mListView.setSelection(0);
                                }
                                int visbMode = View.GONE;
                                // msg.arg1 is compared with mPage as the last page. For example,
                                // with mPage 1 and arg1 3, mPage becomes 2 and the more button is
                                // shown; once mPage equals arg1 the footer is hidden.
                                if (mPage != msg.arg1) {
                                    mPage++;
                                    visbMode = View.VISIBLE;
                                }
                                mCommonEnd.setVisibility(visbMode);
                                mButtonMore.setVisibility(visbMode);
                                break;
                            }
                            // Codes 8, 9 and empty data hide the footer and show msg.obj as a
                            // toast; on page 1 the list is hidden too.
                            case 8:
                            case 9:
                            case BaseRunnable.RESULT_EMPTY_DATA:
                                mCommonEnd.setVisibility(View.GONE);
                                if (mPage == 1) {
                                    mButtonMore.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                }
                                mApplicationUtil.ToastShow(mContext,
                                        msg.obj.toString());
                                break;
                            default:
                                // Any other code shows the load-error text on the more button, so
                                // a tap retries the same page.
                                mListView.setVisibility(View.VISIBLE);
                                mCommonEnd.setVisibility(View.VISIBLE);
                                mButtonMore.setText(R.string.Common_Text_LoadError);
                                mButtonMore.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The lock is cleared only here, so a load that never calls refreshUI
                        // blocks all later loads.
                        mCommunityRunnableLock = false;
                    }
                });
            }
            mCommunityRunnable.mCity = mCity;
            mCommunityRunnable.mCityId = mCityId;
            mCommunityRunnable.mPage = mPage;
            mCommunityRunnable.mPageSize = mPageSize;

            // GPS coordinates are sent only when the chosen city is the GPS city; otherwise the
            // last values sent are kept, which start at "0".
            if(ManageData.mConfigObject.gpsCityId.equals(mCityId)){
               mLatitude = ManageData.getMapInfo().sLatitude;
               mLongitude = ManageData.getMapInfo().sLongitude;
            }
            // mKey stays null until the first search, so earlier loads send no keyword.
            mCommunityRunnable.mKws = mKey;
            mCommunityRunnable.mCoord_x = mLongitude;
            mCommunityRunnable.mCoord_y = mLatitude;
            new Thread(mCommunityRunnable).start();
        }
	}

    /**************Server Start***************
     * 主题选择
     */
    private void startCommunityPostInfoRunnable(){
        // Has its own lock and runnable, separate from the page loads, so a detail request can run
        // during paging.
        if(!mCommunityPostInfoRunnableLock){
            mCommunityPostInfoRunnableLock = true;
            mCustomProgressDialog.show();

            if (mCommunityPostInfoRunnable == null) {
                mCommunityPostInfoRunnable = new CommunityRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:{
                                    CommunityObject item = (CommunityObject) msg.obj;
                                    if(item !=null){
                                        // Cache keys end with the community id; a failed or non-1
                                        // reply stores "0" times and a blank phone instead.
                                        mACache.put("start_time" + mCommunityObject.sId, item.sPStartTime);
                                        mACache.put("end_time" + mCommunityObject.sId, item.sPEndTime);
                                        mACache.put("start_end_phone"+mCommunityObject.sId, item.sPPhone);
                                    }
                            }
                            break;
                            default:
                                mACache.put("start_time" + mCommunityObject.sId, "0");
                                mACache.put("end_time" + mCommunityObject.sId, "0");
                                mACache.put("start_end_phone"+mCommunityObject.sId, " ");
                                break;
                        }
                        mCommunityPostInfoRunnableLock = false;
                        mCustomProgressDialog.hide();
                        // On any reply the tapped community becomes the saved selection in the
                        // config, and the activity returns OK.
                        ManageData.mConfigObject.sCommunity = mCommunityObject.sTitle;
                        ManageData.mConfigObject.sCommunityId = mCommunityObject.sId;
                        ManageData.mConfigObject.sLatitude = mCommunityObject.sLatitude;
                        ManageData.mConfigObject.sLongitude = mCommunityObject.sLongitude;
                        ManageData.mConfigObject.sXq_cover = mCommunityObject.sCover;

                        ManageData.mConfigObject.save();

                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
            // mCid and mCaseType 2 set this runnable up for the request whose reply refreshUI
            // reads as one CommunityObject.
            mCommunityPostInfoRunnable.mCid = mCommunityObject.sId;
            mCommunityPostInfoRunnable.mCaseType = 2;
            new Thread(mCommunityPostInfoRunnable).start();
        }
    }
}
