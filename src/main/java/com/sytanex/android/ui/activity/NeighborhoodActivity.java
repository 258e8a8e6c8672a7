/*
 * Shows a grid of neighborhood categories for the configured community and returns the chosen one
 * to the calling activity as a result with catId and catName extras. fillData opens a progress
 * dialog, wires the title, grid and casual-look button, clears the static category list in
 * NeighborhoodAdapter and starts a background load. The load's refreshUI callback fills that
 * shared list or shows a retry panel. A boolean lock keeps only one load running, and a finished
 * load whose community differs from cid is thrown away and started again. The search text and both
 * voice buttons open NeighborhoodListSearchActivity with the query in the "url" extra.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.NeighborhoodAdapter;
import com.sytanex.android.data.adapter.NeighborhoodAdapter.ViewHolder;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodCatObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodActivity extends BaseActivity {

	private GridView mGridView;
	private NeighborhoodAdapter mNeighborhoodAdapter;
	private NeighborhoodRunnable mNeighborhoodRunnable;
	private CustomProgressDialog mCustomProgressDialog;
	private LinearLayout mNoInfoText;

	private TextView mSearchDefTextView;
	/**
	 * Query from the platform speech recognizer, sent with the next search-text tap and then reset
	 * to "".
	 */
	private String content = "";

	// 定义语音管理
	private ImageButton mVoiceBtn;
	private ImageButton mVoiceBtn2;
	/**
	 * Passed to RecognizerDialog as "appid=" plus this value.
	 */
	private String mAppid = "YOUR_APP_ID";
	// 语音转换文字面板
	private RecognizerDialog isrDialog;

	/**
	 * Community the current load is for; it is compared with the runnable's mCity in refreshUI and
	 * with the config in onResume.
	 */
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighborhood);
		fillData();
		builderSearchUI();
		builderVoiceUI();
	}

	/**
	 * True while a load thread runs; it is set in startNeighborhoodRunnable and cleared in
	 * refreshUI, so retry taps or onResume cannot start a second load.
	 */
	private boolean mNeighborhoodRunnableLock = false;
	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.show();

		initTitle();
		initGridView();
		// canClick still holds its initial true here, so the button starts visible until sendTitle
		// checks the loaded size.
		initCasualLook();
		// cid must be set before the load starts, because startNeighborhoodRunnable copies it into
		// mCity.
		cid = ManageData.mConfigObject.sCommunityId;
		
		// The list is static and shared, so entries left by an earlier instance are removed before
		// this load appends.
		CommonUtil.listClear(NeighborhoodAdapter.mNeighborhoodCatObjects);

		// 加载分类
		startNeighborhoodRunnable();
	}

	private Button mButton01;

	private void initCasualLook() {
		mButton01 = (Button) findViewById(R.id.neighborhood_casuallook);
		mButton01.setOnClickListener(onClick);
		if (canClick)
			mButton01.setVisibility(View.VISIBLE);
		else
			mButton01.setVisibility(View.GONE);

	}

	/**
	 * Images are fetched only when the grid comes to rest; touch scrolling and flinging just set
	 * ListIsScroll.
	 */
	OnScrollListener onScroll = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				showImage(view);
				break;
			// 正在滚动时
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			// 手指抬起后惯性滑动时
			case OnScrollListener.SCROLL_STATE_FLING:
				ListIsScroll = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// Walks the visible children and reads the holder and position tags. The pic view's tag
		// holds the image URL string, which is passed to the async loader with -1.
		private void showImage(AbsListView view) {
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				ViewHolder mViewHolder = (ViewHolder) view.getChildAt(i)
						.getTag(R.id.Adapter_Tag_ViewHolder);

				if (mViewHolder != null) {
					Object positionObj = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						int position = Common.objectToInteger(positionObj);

						int size = 0;
						if (NeighborhoodAdapter.mNeighborhoodCatObjects != null) {
							size = NeighborhoodAdapter.mNeighborhoodCatObjects
									.size();
						}

						// Skips stale children. For example, after the list is cleared to size 0,
						// no position passes and nothing is loaded.
						if (position < size) {
							Object picObj = mViewHolder.pic.getTag();
							if (picObj != null) {
								String pic = (String) picObj;
								mApplicationUtil.getManageData().mAsynImageLoader
										.showImageAsyn(mViewHolder.pic, pic, -1);
							}
						}
					}
				}
			}
		}
	};

	private void initGridView() {

		mNoInfoText = (LinearLayout) findViewById(R.id.content_no_info);
		mGridView = (GridView) findViewById(R.id.neighborhood_gridview);
		mNeighborhoodAdapter = new NeighborhoodAdapter(mContext);
		mGridView.setAdapter(mNeighborhoodAdapter);
		// A transparent selector removes the pressed highlight on grid cells.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnScrollListener(onScroll);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's cId and cTitle go back to the caller as catId and catName.
				NeighborhoodCatObject item = (NeighborhoodCatObject) parent
						.getItemAtPosition(position);
				// 返回所选分类
				Intent intent = new Intent();
				intent.putExtra("catId", item.cId);
				intent.putExtra("catName", item.cTitle);
				NeighborhoodActivity.this.setResult(Activity.RESULT_OK, intent); // 返回主界面
				NeighborhoodActivity.this.finish();

			}

		});
		// A tap on the empty-state panel goes to onClick, which restarts the load.
		mNoInfoText.setOnClickListener(onClick);
	}

	/**
	 * Does nothing while the lock is set. One runnable is created and reused, and each call sets
	 * mCity to the current cid and runs it on a new Thread.
	 */
	private void startNeighborhoodRunnable() {
		if (!mNeighborhoodRunnableLock) {
			mCustomProgressDialog.show();
			mNeighborhoodRunnableLock = true;
			if (mNeighborhoodRunnable == null) {
				mNeighborhoodRunnable = new NeighborhoodRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								// A load started for an earlier community is discarded and
								// the current community is loaded instead.
								if (!cid.equals(mNeighborhoodRunnable.mCity)) {
									// The lock must be cleared first, or the restart call would
									// return without doing anything.
									mNeighborhoodRunnableLock = false;
									startNeighborhoodRunnable();
									return;
								}
								switch (msg.what) {
								// what == 1 means success, with obj holding the category list. Its
								// items are appended to the shared list, and the received list is
								// then cleared.
								case 1:
									mNoInfoText.setVisibility(View.GONE);
									mGridView.setVisibility(View.VISIBLE);

									@SuppressWarnings("unchecked")
									List<NeighborhoodCatObject> mlist = (ArrayList<NeighborhoodCatObject>) msg.obj;
									if (mlist != null) {
										NeighborhoodAdapter.mNeighborhoodCatObjects
												.addAll(mlist);
										CommonUtil.listClear(mlist);
									}

									sendTitle();
									mNeighborhoodAdapter
											.notifyDataSetChanged();
									break;
								// Any other code treats obj as message text: it is toasted and the
								// retry panel replaces the grid.
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									mGridView.setVisibility(View.GONE);
									mNoInfoText.setVisibility(View.VISIBLE);
									break;
								}
								// The discarded-community path returns before this point, but the
								// load it restarts shows the dialog again and releases the lock
								// later.
								mNeighborhoodRunnableLock = false;
								mCustomProgressDialog.hide();
							}

						});
			}
			mNeighborhoodRunnable.mCity = cid;
			new Thread(mNeighborhoodRunnable).start();
		}
	}

	// 是否可点击
	private boolean canClick = true;

	/**
	 * The casual-look button is shown only when the list has at least one entry. For example, a
	 * size of 0 hides it with GONE.
	 */
	protected void sendTitle() {

		int size = NeighborhoodAdapter.mNeighborhoodCatObjects.size();
		if (size <= 0) {
			canClick = false;
		} else {
			canClick = true;
		}
		mButton01.setVisibility(canClick ? View.VISIBLE : View.GONE);
	}

	private void builderSearchUI() {
		mSearchDefTextView = (TextView) this.findViewById(R.id.search_def_text);
		mSearchDefTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						NeighborhoodListSearchActivity.class);
				// content is cleared after it is passed, so a later plain tap opens the search
				// with an empty query.
				intent.putExtra("url", content);
				content = "";
				startActivity(intent);
			}
		});
	}

	private void builderVoiceUI() {
		// 界面调用加载
		mVoiceBtn = (ImageButton) this.findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton) this.findViewById(R.id.search_btn_voice2);
		// When bIsVoice is false, the platform voice button is hidden and the RecognizerDialog
		// button is enabled instead. Otherwise mVoiceBtn2 keeps the visibility set in its layout.
		if (!ManageData.mConfigObject.bIsVoice) {
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			isrDialog = new RecognizerDialog(mContext, "appid=" + mAppid);

			if (isrDialog != null) {
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}
		mVoiceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.startVoiceCall(NeighborhoodActivity.this,
						R.id.requestcode_result_voice);
			}
		});

		mVoiceBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 语音转换文字
				if (isrDialog != null) {
					// 设置参数
					isrDialog.setEngine("vsearch", null, null);
					// 更改采样率
					isrDialog.setSampleRate(RATE.rate16k);

					// 显示听写对话框
					isrDialog.show();

					// Each tap sets a new listener with a fresh MscSpeakModel, so text from one
					// session does not carry into the next.
					isrDialog.setListener(new RecognizerDialogListener() {
						MscSpeakModel data = new MscSpeakModel();

						@Override
						public void onResults(
								ArrayList<RecognizerResult> results,
								boolean isLast) {
							if (results != null) {
								StringBuilder builder = new StringBuilder();
								for (RecognizerResult recognizerResult : results) {
									builder.append(recognizerResult.text);
								}
								// Only the first non-null batch of results is kept, with marks
								// removed by strRemoveMark. Later callbacks in the same session
								// are ignored.
								if (data.speakString == null) {
									data.speakString = String.valueOf(builder);
									data.speakString = CommonUtil
											.strRemoveMark(data.speakString);
								}
							}
						}

						@Override
						public void onEnd(SpeechError error) {
							// The search opens only when some text was recognized. The error
							// argument is not checked.
							if (data.speakString != null
									&& !data.speakString.equals("")) {
								// 跳转到语音搜索结果页
								Intent intent = new Intent(mContext,
										NeighborhoodListSearchActivity.class);
								intent.putExtra("url", data.speakString);
								startActivity(intent);
							}
						}
					});

				}
			}
		});
	}

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.neighborhood_casuallook:
				Intent intent = new Intent();
				// Category id "0" with this fixed label is the casual-look choice.
				intent.putExtra("catId", "0");
				intent.putExtra("catName", "随便逛逛");
				NeighborhoodActivity.this.setResult(Activity.RESULT_OK, intent); // 返回主界面
				NeighborhoodActivity.this.finish();

				break;
			case R.id.content_no_info:// 无数据时重新加载分类
				startNeighborhoodRunnable();
				break;
			default:
				break;
			}
		}
	};

	private void initTitle() {
		Button bckbtn = (Button) findViewById(R.id.common_top_back_btn);
		bckbtn.setOnClickListener(onClick);// 左侧按钮
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Neighborhood_Title01));
	}

	@Override
	protected void onDestroy() {
		// The shared static list is emptied so it does not outlive this screen.
		CommonUtil.listClear(NeighborhoodAdapter.mNeighborhoodCatObjects);
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from any request is ignored.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case R.id.requestcode_result_voice:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<String> matches = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches != null) {
						// The first match is taken and trimmed. performClick then reuses the
						// search-text path, which sends content and resets it.
						content = matches.get(0);
						content = Common.strTrim(content);
						if (content != null) {
							mSearchDefTextView.performClick();
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {

		// If the community changed while this screen was away, the list is cleared and reloaded.
		// If a load is still running, the lock blocks this call, but that load's refreshUI finds
		// its mCity differs from the new cid and restarts it.
		if (!cid.equals(ManageData.mConfigObject.sCommunityId)) {
			cid = ManageData.mConfigObject.sCommunityId;
			CommonUtil.listClear(NeighborhoodAdapter.mNeighborhoodCatObjects);
			startNeighborhoodRunnable();
			super.onResume();
		} else {
			super.onResume();
		}
	}

}
