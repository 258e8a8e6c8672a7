/*
 * Shows a business-category screen: a row of area buttons, a paged grid of keywords for the
 * selected area, and a search box with voice input. onCreate loads the area list on a background
 * thread through LotteryBusAreaKwsRunnable. When it answers, the pager is reset to a single page.
 * Each page selected for the first time starts a LotteryBusinessKwsRunnable request, and a
 * successful reply adds the next page while the server-reported page count allows. Tapping a
 * keyword or searching by text or voice opens LotteryShakedBusinessSearchActicity with the chosen
 * keyword and area.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.LotteryBusinessKwsAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusAreaKwsObject;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryBusAreaKwsRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryBusinessKwsRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * 行业分类
 * 
 * 
 */
public class LotterySearchprizesActivity extends BaseActivity {

	/**
	 * selectcatll receives one button per area; selectcatllll is its container, made visible when
	 * the area request succeeds and hidden otherwise.
	 */
	public LinearLayout selectcatll,selectcatllll;

	private TextView mNoinfo, mSearchDefTextView;

	/**
	 * 当前页
	 */
	private int mPage = 1;
	/**
	 * 显示条数
	 */
	private int mPageSize = 20;
	private ViewPager mViewPager;

	private LotteryBusAreaKwsRunnable mLotBusAreaKwsRunnable;

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * The area currently selected, set from the default-flagged area or a button click, and sent
	 * as "AreaKwsObject" with every keyword tap.
	 */
	private LotteryBusAreaKwsObject mAreaKwsObj;

	private viewPagerAdapter mViewPagerAdapter;

	/**
	 * Maps a page index as a string ("0", "1", ...) to the six-slot list built by createViewPage.
	 * It is replaced with a table holding only the first page each time the area list response arrives.
	 */
	private Hashtable<String, List<Object>> mPageItems;

	/**
	 * Tab content height, copied with mWidth into every page adapter created in createViewPage.
	 */
	private int mHeight;

	private int mWidth;
	
	private ImageButton mVoiceBtn,mVoiceBtn2;
	
	private RecognizerDialog isrDialog;// 语音听写UI
	
	/**
	 * Text handed to the search screen when the search box is clicked; it is cleared right after
	 * each launch.
	 */
	private String content = "";// 识别到的内容

	private String mAppid = "YOUR_APP_ID";// 语音开发者id

	/**
	 * Set on the first area request and not cleared anywhere in this class, so getAreaKwsData only
	 * takes effect once per activity instance.
	 */
	private boolean mLotBusAreaKwsRunLock = false;

	public static final int REQUEST_VOICE = 1;// 语音识别的code

	/**
	 * Index of the highlighted area button, read back from the button's tag; it starts at 0, so
	 * the first default area first un-highlights button 0.
	 */
	private int CurrorPoint = 0;

	/**
	 * Built only on the first successful area response, so a repeated response adds no duplicate
	 * buttons.
	 */
	private Button[] mButtons;

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	};




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before fillData and the builder methods, because they all look up
		// views with findViewById.
		setContentView(R.layout.activity_lottery_businessinfo_select_searchprizes);
		fillData();
		builderSearchUI();
		builderVoiceUI();
	

	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(mContext);
		initTitle();
		initContent();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		Button bckbtn = (Button) findViewById(R.id.common_top_back_btn);
		bckbtn.setOnClickListener(onClick);
		TextView title = (TextView) findViewById(R.id.common_top_title);
		title.setText("行业分类");

	}

	/**
	 * 初始化内容
	 */
	private void initContent() {

		mNoinfo = (TextView) findViewById(R.id.noinfo);
		selectcatll = (LinearLayout) findViewById(R.id.cat);
		selectcatllll = (LinearLayout) findViewById(R.id.catll);
		// Read from the home tab host at creation time rather than from this activity's own
		// layout.
		mHeight = HomeMainActivity.mTabHost.getTabContentView().getHeight();

		mWidth = HomeMainActivity.mTabHost.getTabContentView().getWidth();
		mViewPager = (ViewPager) findViewById(R.id.lottery_business_kws_viewpager);


		getAreaKwsData();
	}

	/**
	 * 获取区域关键词列表信息
	 */
	private void getAreaKwsData() {

		if (!mLotBusAreaKwsRunLock) {
			mCustomProgressDialog.show();
			mLotBusAreaKwsRunLock = true;
			if (mLotBusAreaKwsRunnable == null) {
				mLotBusAreaKwsRunnable = new LotteryBusAreaKwsRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1: {
									// On success the runnable delivers the area list in msg.obj.
									ArrayList<LotteryBusAreaKwsObject> mList = (ArrayList<LotteryBusAreaKwsObject>) msg.obj;

									selectcatllll.setVisibility(View.VISIBLE);
									setAreaShow(mList);
									break;
								}
								default:
									selectcatllll.setVisibility(View.GONE);
									break;
								}
								// Whatever the outcome, the pager restarts with only page "0";
								// selecting that page in setPrimaryItem is what triggers the first
								// keyword request.
								mCustomProgressDialog.hide();
								mPageItems = new Hashtable<String, List<Object>>();
								mPageItems.put("0", createViewPage());
								mViewPagerAdapter = new viewPagerAdapter();
								mViewPager.setAdapter(mViewPagerAdapter);

							}
						});
			}
			// The request is scoped to the city stored in the shared config object.
			mLotBusAreaKwsRunnable.sCityid = ManageData.mConfigObject.sCityId;
			new Thread(mLotBusAreaKwsRunnable).start();
		}
	}

	/**
	 * Creates one button per area, highlights the default area, and makes each button switch the
	 * highlight and mAreaKwsObj to its own area.
	 */
	private void setAreaShow(final ArrayList<LotteryBusAreaKwsObject> mList) {
		final int size = mList.size();
		
		if(mButtons==null){
			mButtons = new Button[size];
			for (int c = 0; c < size; c++) {
					final int x=c;
							LotteryBusAreaKwsObject lbko = mList.get(c);
								mButtons[c] = new Button(mContext);
								
								mButtons[c].setText(lbko.sName);
								mButtons[c].setTextSize(14);
							
								mButtons[c].setTag(c);
								// 0xFFFFFF has a zero alpha byte, so unselected buttons get a
								// transparent background.
								mButtons[c].setBackgroundColor(0xFFFFFF);
								mButtons[c].setPadding(10, 3, 10, 5);

									// A default-flagged area becomes the initial selection; if
									// several are flagged, the last one wins because each moves
									// the highlight from CurrorPoint.
									if(lbko.sIsdef){
										mAreaKwsObj = mList.get(c);
										mButtons[CurrorPoint].setBackgroundDrawable(null);
										mButtons[CurrorPoint].setTextColor(Color.rgb(0, 0, 0));
										mButtons[c].setBackgroundResource(R.drawable.list_item_type);
										mButtons[c].setTextColor(Color.rgb(255, 255, 255));
										// The tag holds the button's index c, so CurrorPoint
										// tracks which button to un-highlight next.
										CurrorPoint=Common.objectToInteger(mButtons[c].getTag().toString());
									}
									
									mButtons[c].setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
									
											// The captured index x picks the area, so the
											// selection does not depend on the tag.
											mAreaKwsObj = mList.get(x);
											mButtons[CurrorPoint].setBackgroundDrawable(null);
											mButtons[CurrorPoint].setTextColor(Color.rgb(0, 0, 0));
											Button btn=(Button)v;
											btn.setBackgroundResource(R.drawable.list_item_type);
											btn.setTextColor(Color.rgb(255, 255, 255));
											CurrorPoint=Common.objectToInteger(btn.getTag().toString());
										}
									});
									//区域id点击事件
									
									selectcatll.addView(mButtons[c]);
									
								}
						}

	}

	/**
	 * 获取商家关键词列表
	 * 
	 * @param curror
	 *            当前分页
	 */
	private void startLotteryBusinessKwsRunnable(final int curror) {
		// The callback finds the page's views by the page index curror in mPageItems, using the
		// slot order set up by createViewPage.
		LotteryBusinessKwsRunnable mLotBusKwsRunnable = new LotteryBusinessKwsRunnable(
				new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {

						List<Object> item = mPageItems.get(String
								.valueOf(curror));

						final GridView gridView = (GridView) item.get(1);
						LotteryBusinessKwsAdapter lotteryBusinessKwsAdapter = (LotteryBusinessKwsAdapter) item
								.get(2);
						final ProgressBar progressBar = (ProgressBar) item
								.get(4);
						final Button btnRefresh = (Button) item.get(5);
						switch (msg.what) {
						case 1: {
							List<LotteryBusinessKwsObject> mlist = (List<LotteryBusinessKwsObject>) msg.obj;
							if (mlist != null) {
								lotteryBusinessKwsAdapter.mLotteryBusinessKwsObjects
										.addAll(mlist);
								CommonUtil.listClear(mlist);
							}
							mViewPagerAdapter.notifyDataSetChanged();
							lotteryBusinessKwsAdapter.notifyDataSetChanged();
							// mPage is one counter shared by all pages. Starting at 1 with
							// msg.arg1 = 3, a first success makes it 2 and adds key "1". A second
							// success makes it 3 and adds key "2". A third makes it 4, which is
							// past 3, so no page is added.
							mPage++;
							if (mPage <= msg.arg1) {
								mPageItems.put(mPage - 1 + "",
										createViewPage());
							}
							gridView.setVisibility(View.VISIBLE);
							mViewPager.setVisibility(View.VISIBLE);
							mNoinfo.setVisibility(View.GONE);
							btnRefresh.setVisibility(View.GONE);
							break;
						}
						// Code 65 changes nothing on the page, but it still falls through to
						// hiding the progress bar and the dialog below.
						case 65:
							break;
						// An empty reply clears the page's list and shows the no-info text in
						// place of the pager.
						case BaseRunnable.RESULT_EMPTY_DATA: {
							CommonUtil.listClear(lotteryBusinessKwsAdapter.mLotteryBusinessKwsObjects);
							lotteryBusinessKwsAdapter.notifyDataSetChanged();
							gridView.setVisibility(View.VISIBLE);
							mNoinfo.setVisibility(View.VISIBLE);
							mViewPager.setVisibility(View.GONE);
							btnRefresh.setVisibility(View.GONE);
							break;
						}
						// Any other result hides the grid and shows a refresh button. Clicking it
						// re-requests the same page index, with the progress bar showing
						// meanwhile.
						default: {
							gridView.setVisibility(View.GONE);
							btnRefresh.setVisibility(View.VISIBLE);
							btnRefresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progressBar.setVisibility(View.VISIBLE);
									v.setVisibility(View.GONE);
									startLotteryBusinessKwsRunnable(curror);
								}
							});
							break;
						}
						}
						// Runs for every result code, so neither spinner stays visible after a
						// reply.
						progressBar.setVisibility(View.GONE);
						mCustomProgressDialog.hide();
					}
				});
		mLotBusKwsRunnable.mCityid = ManageData.mConfigObject.sCityId;
		// The page sent is the shared counter's value at the moment the request starts, not
		// curror.
		mLotBusKwsRunnable.mPage = mPage;
		mLotBusKwsRunnable.mPageSize = mPageSize;

		new Thread(mLotBusKwsRunnable).start();
	}

	/**
	 * 创建新页
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Object> createViewPage() {

		LotteryBusinessKwsAdapter mLotteryBusinessKwsAdapter = new LotteryBusinessKwsAdapter(
				mContext);
		mLotteryBusinessKwsAdapter.mHeight = mHeight;
		mLotteryBusinessKwsAdapter.mWidth = mWidth;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(
						R.layout.adapter_lottery_business_kws_group_item,
						null);
		GridView gridView = (GridView) layout
				.findViewById(R.id.lottery_business_kws_group_gridview);
		gridView.setAdapter(mLotteryBusinessKwsAdapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the search screen with the tapped keyword and whichever area is selected
				// at tap time.
				LotteryBusinessKwsObject item = (LotteryBusinessKwsObject) parent
						.getItemAtPosition(position);
				Intent intent2 = new Intent(LotterySearchprizesActivity.this,
						LotteryShakedBusinessSearchActicity.class);
				intent2.putExtra("KwsObject", item);
				intent2.putExtra("AreaKwsObject", mAreaKwsObj);
				startActivity(intent2);
			}
		});

		Button btnRefresh = (Button) layout
				.findViewById(R.id.lottery_business_kws_group_refresh_btn);
		ProgressBar mProgressBar = (ProgressBar) layout
				.findViewById(R.id.lottery_business_kws_group_progress_bar);
		// Added to the list as a Boolean; setPrimaryItem compares its string form with "false" to
		// request each page only once.
		boolean requestFlag = false;
		List<Object> obj = new ArrayList<Object>();
		obj.add(layout);
		obj.add(gridView);
		obj.add(mLotteryBusinessKwsAdapter);
		obj.add(requestFlag);
		obj.add(mProgressBar);
		obj.add(btnRefresh);
		return obj;
	}

	@Override
	protected void onDestroy() {
		// The dialog was created in fillData, so it is dismissed here to release it with the
		// activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 组装搜索框UI
	 */
	private void builderSearchUI(){
		mSearchDefTextView = (TextView) findViewById(R.id.search_def_text);
		mSearchDefTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LotterySearchprizesActivity.this, LotteryShakedBusinessSearchActicity.class);
				intent.putExtra("kws", content);
				// Clearing after use keeps later plain clicks on the box from reusing an old voice
				// result.
				content = "";
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 组装语音UI
	 */
	private void builderVoiceUI(){
		mVoiceBtn = (ImageButton)findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton)findViewById(R.id.search_btn_voice2);
		
		// When voice is enabled in config, the system recognizer button is shown; otherwise the
		// RecognizerDialog button is shown instead.
		boolean voiceState = ManageData.mConfigObject.bIsVoice;
		if(voiceState == false){
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			isrDialog = new RecognizerDialog(mContext, "appid=" + mAppid);
			if(isrDialog != null){
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}else{
			mVoiceBtn.setVisibility(View.VISIBLE);
			mVoiceBtn.setEnabled(true);
			mVoiceBtn2.setVisibility(View.GONE);
			mVoiceBtn2.setEnabled(false);
		}
		
		mVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back in onActivityResult under REQUEST_VOICE.
				CommonUtil.startVoiceCall(LotterySearchprizesActivity.this, REQUEST_VOICE);
			}
		});
		
		mVoiceBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isrDialog != null) {
					isrDialog.setEngine("vsearch", null, null);// 设置引擎
					isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);// 设置采样率
					isrDialog.show();
					// A new listener, and with it a fresh MscSpeakModel, is attached on every
					// click, so each session starts with no text.
					isrDialog.setListener(new RecognizerDialogListener() {
						MscSpeakModel data = new MscSpeakModel();// 识别到的内容

						@Override
						public void onResults(
								ArrayList<RecognizerResult> results,
								boolean isLast) {
							if (results != null) {
								StringBuilder builder = new StringBuilder();
								for (RecognizerResult recognizerResult : results) {
									builder.append(recognizerResult.text);
								}
								// Only the first non-null batch of results is kept, concatenated
								// and stripped by strRemoveMark; later callbacks in the same
								// session are ignored.
								if (data.speakString == null) {
									data.speakString = String.valueOf(builder);
									data.speakString = CommonUtil.strRemoveMark(data.speakString);
								}
							}
						}

						@Override
						public void onEnd(SpeechError error) {
							// The search opens only when some non-empty text was recognized,
							// whatever error is reported.
							if (data.speakString != null
									&& !data.speakString.equals("")) {
								Intent intent = new Intent(
										LotterySearchprizesActivity.this,
										LotteryShakedBusinessSearchActicity.class);
								intent.putExtra("kws", data.speakString);
								startActivity(intent);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A dismissed recognizer leaves the search untouched.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case REQUEST_VOICE: {
			if (resultCode == LotterySearchprizesActivity.RESULT_OK && data != null) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (matches != null) {
					// Only the first recognition match is used.
					String arg = matches.get(0);
					// A non-null trimmed match is stored in content, and clicking the search box
					// sends it to the search screen.
					if ((content = Common.strTrim(arg)) != null) {
						mSearchDefTextView.performClick();
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Serves pages from mPageItems by their string index, so the page count grows as keyword
	 * replies add entries.
	 */
	class viewPagerAdapter extends PagerAdapter {
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			String curror = position + "";
			List<Object> item = mPageItems.get(curror);
			if (item == null || item.size() < 1) {
				item = createViewPage();
				mPageItems.put(curror, item);
			}
			// The flag is flipped to true right away, so selecting the page again while its
			// request is pending does not send another.
			if ("false".equals(item.get(3).toString())) {
				startLotteryBusinessKwsRunnable(position);
				item.set(3, true);
			}
			if (container instanceof View) {
				container.requestFocus();
				container.refreshDrawableState();
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which
			// picks up the pages added after each reply.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mPageItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// If no entry exists for the position, null is returned and nothing is added to the
			// container.
			if (mPageItems.size() >= position
					&& mPageItems.containsKey(position + "")) {
				view = (View) mPageItems.get(position + "").get(0);
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored layout for that position; the entry stays in mPageItems so the
			// page can be re-added later.
			if (getCount() >= 1) {
				((ViewPager) container).removeView((View) mPageItems.get(
						String.valueOf(position)).get(0));
			}
		}
	}
	

	

	
	
}
