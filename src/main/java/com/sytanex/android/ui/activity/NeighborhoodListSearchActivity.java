/*
 * Shows a paged list of neighborhood search results for a keyword, fetched on a background thread
 * by a single reused NeighborhoodResultRunnable. A keyword can arrive in the intent extra "url",
 * be typed, or come from a tapped suggestion row, system speech recognition or the iFlytek dialog.
 * Every path ends by clicking mSearchBtn, which resets the page to 1, clears the adapter and
 * starts a fetch. The lock flag lets one fetch run at a time, and its callback appends each page
 * and advances mPage for the footer's "more" button. The back key collapses the open search bar
 * into the keyword header.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.NeighborhoodResultAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodResultRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodListSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code passed to CommonUtil.startVoiceCall and matched again in onActivityResult.
	 */
	public static final int REQUEST_VOICE = 1;

	private NeighborhoodResultAdapter mNeighborhoodResultAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomProgressDialogVoice;

	private NeighborhoodResultRunnable mNeighborhoodResultRunnable;
	/**
	 * True from the moment a fetch starts until its refreshUI finishes; while true,
	 * startNeighborhoodResultRunnable returns at once.
	 */
	private boolean NeighborhoodResultRunnableLock = false;

	private ListView mListView;
	private View mNearbyFooter;
	private Button mButtonMore;
	private TextView mNearbyNoInfo;
	/**
	 * Page sent with the next fetch: reset to 1 by each new search and raised only when a reply's
	 * arg1 differs from it; showImage also uses it to bound which rows get images.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	//Tab布局变量	
	private ImageButton mSearchBtn;

	private LinearLayout mSearchDefLayout;//头部搜索栏预定义布局
	private TextView mSearchDefTextView;//头部搜索栏显示关键字
	private LinearLayout mSearchLayout;  //头部搜索栏布局
	private EditText mSearchEditText;    //搜索输入框

	private ListView mSearchList;	     //热词列表或联想列表

	private ImageButton mSearchClear;    //搜索输入框清楚按钮

	private ImageButton mVoiceBtn;
	private ImageButton mVoiceBtn2;
	private RecognizerDialog isrDialog2;
	private String mAppid = "YOUR_IFLYTEK_APP_ID";//讯飞AppId

	private TabHost mTabHost;	         //容器
	private String mSearchKey;
	/**
	 * While true, back with the search bar open finishes the activity instead of collapsing the
	 * bar; cleared by any fetch start or by a keyword from the intent.
	 */
	private boolean mFirstSearch = true; //是否第一次搜索
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVar must come first: it creates and shows mCustomProgressDialog, which fillData
		// hides when there is nothing to load.
		initVar();
		setContentView(R.layout.activity_neighborhood_list_search);
		// The search views must exist before fillData, which clicks mSearchDefTextView or
		// mSearchBtn depending on the intent extras.
		builderSearchUI();
		builderVoiceUI();
		fillData();
	}

	private void fillData() {
		mListView = (ListView)findViewById(R.id.neighborhood_search_listview);
		mNeighborhoodResultAdapter = new NeighborhoodResultAdapter(mContext);

		mNearbyNoInfo = (TextView)findViewById(R.id.nearby_no_info);
		mNearbyFooter = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		mButtonMore = (Button)mNearbyFooter.findViewById(R.id.common_more_btn);
		mButtonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonMore.setText(R.string.Common_Text_Loading);
				startNeighborhoodResultRunnable(mSearchKey);
			}
		});
		// The footer is added before setAdapter; older Android versions require that order for
		// addFooterView.
		mListView.addFooterView(mNearbyFooter);

		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mNeighborhoodResultAdapter);
		mListView.setOnItemClickListener(this);

		mListView.setFocusable(false);

		// With no extras nothing is loaded. An empty key opens the search bar with the footer
		// hidden. A non-empty key is put in the box and searched through the button's own click
		// path.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mSearchKey = mBundle.getString("url");
			if (CommonUtil.isNull(mSearchKey)) {
				mCustomProgressDialog.hide();
				mNearbyFooter.setVisibility(View.GONE);
				mSearchDefTextView.performClick();
			} else {
				mSearchEditText.setText(mSearchKey);
				mFirstSearch = false;
				mSearchBtn.performClick();
			}
		} else {
			mCustomProgressDialog.hide();
		}
	}

	/**
	 * Does nothing while a fetch is in flight; a search changed meanwhile is run when it returns.
	 * The runnable is built once and reused, so its fields are overwritten before each start.
	 */
	protected void startNeighborhoodResultRunnable(String Key) {	
		// Cleared even when the lock turns this call into a no-op.
		mFirstSearch = false;
		if (NeighborhoodResultRunnableLock) {
			return ;
		} else {
			mCustomProgressDialog.show();
			NeighborhoodResultRunnableLock = true;
		}
		// Built once, so refreshUI can read the mKws and mPage of the request it answers from this
		// same object.
		if (mNeighborhoodResultRunnable == null) {
			mNeighborhoodResultRunnable = new NeighborhoodResultRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				public void refreshUI(Message msg) {
					// A reply for an earlier search or page is dropped and the current one loaded.
					if (!String.valueOf(mSearchKey).equals(String.valueOf(mNeighborhoodResultRunnable.mKws))
							|| mPage != mNeighborhoodResultRunnable.mPage) {
						NeighborhoodResultRunnableLock = false;
						startNeighborhoodResultRunnable(mSearchKey);
						return;
					}
					mNearbyNoInfo.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mNearbyFooter.setVisibility(View.VISIBLE);
					// 1 carries a result list; RESULT_EMPTY_DATA swaps the list for the no-info
					// text; any other code puts a load-error label on the more button, and tapping
					// it retries the same page.
					switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Common_Text_More);
							List<NeighborhoodResultObject> mlist = (ArrayList<NeighborhoodResultObject>) msg.obj;
							if (mlist != null) {
								mNeighborhoodResultAdapter.mNeighborhoodResultObjects.addAll(mlist);
								CommonUtil.listClear(mlist);
							}
							mNeighborhoodResultAdapter.notifyDataSetChanged();
							mButtonMore.setVisibility(View.VISIBLE);
							// If a reply has arg1 3 while mPage is 1, mPage becomes 2 and the
							// button stays. When page 3 returns with arg1 3, the button hides and
							// mPage stays 3.
							if (mPage == msg.arg1) {
								mButtonMore.setVisibility(View.GONE);
							} else {
								mPage++;
							}
							break;
						case BaseRunnable.RESULT_EMPTY_DATA:
							mListView.setVisibility(View.GONE);
							mNearbyNoInfo.setVisibility(View.VISIBLE);
							break;
						default:
							mButtonMore.setText(R.string.Common_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
					}
					mCustomProgressDialog.hide();
					NeighborhoodResultRunnableLock = false;
				}
			});
		}
		// Each start re-reads the city and community id from ManageData's config and overwrites
		// the shared object, then runs it on a fresh thread.
		mNeighborhoodResultRunnable.mCity = ManageData.mConfigObject.sCity;
		mNeighborhoodResultRunnable.mCid = Common.objectToInteger(ManageData.mConfigObject.sCommunityId);
		mNeighborhoodResultRunnable.mPage = mPage;
		mNeighborhoodResultRunnable.mPageSize = mPageSize;
		mNeighborhoodResultRunnable.mKws = Key;
		new Thread(mNeighborhoodResultRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// dismiss, not hide, so the dialog window is released before the activity goes away.
		CommonUtil.listClear(mNeighborhoodResultAdapter.mNeighborhoodResultObjects);
		mTabHost = null;
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	  /**
	   * 初始化变量
	   */
	  private void initVar() {
		    // 不能点击back键退出
		    CustomProgressDialog.setBackCanncel(false);
		    // 创建进度条
		    mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		    // Shown at once; fillData or the first fetch callback hides it.
		    mCustomProgressDialog.show();

		    mCustomProgressDialogVoice = CustomProgressDialog.createDialog(mContext);
	  }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header view is added, so item positions map straight to adapter indexes.
		NeighborhoodResultObject item = (NeighborhoodResultObject) mNeighborhoodResultAdapter.getItem(position);
		Intent intent = new Intent(this, NeighborhoodListInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * 搜索UI控件初始化
	 */
	private void builderSearchUI() {
		mTabHost = (TabHost)findViewById(R.id.tabhost);		

		mSearchClear = (ImageButton)findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				mSearchEditText.setText("");
			}
		});

		//头部搜索栏布局
		mSearchLayout = (LinearLayout)findViewById(R.id.search_main_layout);

		//搜索框
		mSearchEditText = (EditText)findViewById(R.id.search_main_text);
		mSearchEditText.setOnKeyListener(CommonUtil.onKey);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//输入框得到焦点时，自动打开输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSearchEditText, 0);
				}
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		//联想下拉列表
		mSearchList = (ListView)findViewById(R.id.search_main_list);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击热词或联想词，执行搜索
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search runs on whatever is in the box; the tapped row's text is not copied
				// into it.
				mSearchBtn.performClick();
			}
		});

		//搜索按钮
		mSearchBtn = (ImageButton)findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String keyword = mSearchEditText.getText().toString();
				// An empty box does nothing.
				if (keyword.length() >= 1) {
					//显示加载圈
					mCustomProgressDialog.show();

					// This clears mSearchEditText, so the keyword is read beforehand and written
					// back into the box just below.
					hiddenOrShowSearch(true);
					//隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
					mSearchDefTextView.setText(keyword);
					mSearchEditText.setText(keyword);

					//隐藏底部加载更多按钮
					mButtonMore.setVisibility(View.GONE);

					//数据适配器重新初始化
					mListView.clearTextFilter();
					// The old results are cleared and the adapter re-set so the new search starts
					// from an empty list; the scroll listener is attached here.
					CommonUtil.listClear(mNeighborhoodResultAdapter.mNeighborhoodResultObjects);
					mListView.setAdapter(mNeighborhoodResultAdapter);
					mListView.setOnScrollListener(onScroll);

					//初始化自定义变量
					mPage = 1;
					mSearchKey = keyword;

					startNeighborhoodResultRunnable(keyword);
				}
			}
		});

		mSearchDefLayout = (LinearLayout)findViewById(R.id.search_def_layout);

		mSearchDefTextView = (TextView)findViewById(R.id.search_def_text);
		mSearchDefTextView.setText(mSearchKey);
		mSearchEditText.setText(mSearchKey);
		mSearchDefTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hiddenOrShowSearch(false); 
			}
		});

	}

	//关闭或打开搜索布局
	private void hiddenOrShowSearch(boolean flag) {
		// true collapses to the keyword header and empties the box; false opens the bar, and
		// requestFocus fires the focus listener that shows the keyboard.
		if (flag) {//显示默认
			mTabHost.setVisibility(View.GONE);
			mSearchDefLayout.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.GONE);//隐藏热词和联想列表
			mSearchLayout.setVisibility(View.GONE);
			mSearchEditText.setText("");
		} else {//显示搜索
			mTabHost.setVisibility(View.VISIBLE);
			mSearchDefLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE); 
			mSearchEditText.requestFocus(); 
			mSearchList.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Sets ListIsScroll while the list moves; images are requested only once it goes idle, through
	 * showImage.
	 */
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {  
		@Override  
		public void onScrollStateChanged(AbsListView view, int scrollState) {  
			switch (scrollState) {  
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
					ListIsScroll = false;
					// 空闲状态  
					showImage(view);  
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
					ListIsScroll = true; 
					// 滚动状态  
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
					ListIsScroll = true;
					// 触摸后滚动状态  
					break;
			}  
		}  

		@Override  
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
		}  

		// For each visible row with a ViewHolder tag and a position tag, loads the avatar and the
		// large image from the paths stored as their view tags. Rows are loaded only below
		// mPageSize*mPage; for example, with 10 and 2 that is positions 0 to 19.
		private void showImage(AbsListView view) {
			NeighborhoodResultAdapter.ViewHolder mViewHolder = null;

			int count = view.getChildCount(); 
			for (int i = 0; i < count; i++) {
				mViewHolder = (NeighborhoodResultAdapter.ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object tmp = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if (tmp != null) {
						int position = Common.objectToInteger(tmp);
						if (position < (mPageSize*mPage)) {
							//头像处理
							tmp = mViewHolder.userimg.getTag();
							if (tmp != null) {
								String photopath = (String)tmp;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.userimg, photopath, -1);
							}

							//大图处理
							tmp = mViewHolder.img.getTag();
							if (tmp != null) {
								String picpath = (String)tmp;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.img, picpath, -1);
							}
						}
					}
				}
			}
		}
	};



	/**
	 * When bIsVoice is false, the system voice button is hidden and disabled, and the iFlytek
	 * dialog is created with its button shown.
	 */
	private void builderVoiceUI() {
		mVoiceBtn = (ImageButton)findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton)findViewById(R.id.search_btn_voice2);

		if (!ManageData.mConfigObject.bIsVoice) {
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);

			isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
			if (isrDialog2 != null) {
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}

		/**
		 * 系统识别UI
		 */
		mVoiceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.startVoiceCall(NeighborhoodListSearchActivity.this, REQUEST_VOICE);
			}
		});

		/**
		 * 讯飞识别UI
		 */
		mVoiceBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isrDialog2 != null) {
					isrDialog2.setEngine("vsearch", null, null);
					isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
					isrDialog2.show();
					// A new listener, and so a new MscSpeakModel with a null speakString, is set
					// on each tap; only the first non-null batch of results is kept.
					isrDialog2.setListener(new RecognizerDialogListener() {
						MscSpeakModel data = new MscSpeakModel();
						@Override
						public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
							if (results != null) {
								StringBuilder builder = new StringBuilder();
								for (RecognizerResult recognizerResult : results) {
									builder.append(recognizerResult.text);
								}
								if (data.speakString == null) {
									data.speakString = String.valueOf(builder);
									data.speakString = CommonUtil.strRemoveMark(data.speakString);
								}
							}
						}

						@Override
						public void onEnd(SpeechError error) {
							if (data.speakString != null && !data.speakString.equals("")) {
								mCustomProgressDialogVoice.hide();

								// Clicking the header opens the search bar, then the search button
								// collapses it again and runs the search.
								mSearchDefTextView.performClick();

								mSearchEditText.setText(data.speakString);
								mSearchBtn.performClick();
								isrDialog2.dismiss();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 返回键：搜索栏打开时关闭搜索栏，否则退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With the search bar open, both the down and the up event are consumed here. With the
		// header showing, only the down event (action 0) finishes the activity; the up event goes
		// to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mSearchDefLayout.getVisibility() == View.GONE) {
				if (mFirstSearch) {
					finish();
					return true;
				}
				hiddenOrShowSearch(true);
				return true;
			} else  if (event.getAction() < 1 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		} 
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; for REQUEST_VOICE the first candidate in EXTRA_RESULTS
		// becomes the keyword.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				//系统语音返回结果
				case REQUEST_VOICE:
					if (resultCode == RESULT_OK && data != null) {
						mSearchDefTextView.performClick();
						ArrayList<String> mList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						String content = mList.get(0);
						mSearchEditText.setText(content);
						mSearchBtn.performClick();
					}
					break;
			}
		}
	}
}
