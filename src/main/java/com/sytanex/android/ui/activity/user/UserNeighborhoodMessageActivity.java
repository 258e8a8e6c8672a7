/*
 * Runs a private-message conversation with one neighbour, passed in as the "item" extra. onCreate
 * reads the extras, builds the title, list and send views, starts the first history request, then
 * arms a timer that polls for newer messages every five seconds. Every list request goes through
 * stratUserNeighborhoodMessageListRunnable, which stores its mode in the static ReMode, sets time
 * cursors on a reused runnable and runs it on a new thread; the callback reads ReMode to replace,
 * prepend or append rows. A successful send triggers a mode 2 list request to fetch the new
 * message.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserNeighborhoodMessageListAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.user.UserNeighborhoodMessageListRunnable;
import com.sytanex.android.ui.runnable.user.UserNeighborhoodMessageSendRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邻里类: 邻里私信
 */
public class UserNeighborhoodMessageActivity extends BaseActivity {
	private EditText mEditText01;
	private TextView mTextView01;
	private Button mButton01, mButton02, mButtonMore;
	private ListView mListView01;
	private View mFooterEnd;
	// 数据主体
	private UserNeighborhoodObject item;
	private UserNeighborhoodMessageListObject listItem;
	private UserNeighborhoodMessageListAdapter mUserNeighborhoodMessageListAdapter;
	// 接口
	private UserNeighborhoodMessageListRunnable mUserNeighborhoodMessageListRunnable;
	private UserNeighborhoodMessageSendRunnable mUserNeighborhoodMessageSendRunnable;
	/**
	 * Set before a list request starts and cleared only at the end of its callback, so any request
	 * made meanwhile, timer polls included, is dropped rather than queued.
	 */
	private boolean mUserNeighborhoodMessageListRunnableLock = false;
	/**
	 * Same guard for sending: taps on send are ignored until the send callback has run.
	 */
	private boolean mUserNeighborhoodMessageSendRunnableLock = false;
	private CustomProgressDialog mCustomProgressDialog;
	private InputMethodManager mInputMethodManager;
	// 参数
	private String mActivity;
	private String content;
	// 标志
	private static Timer timer;
	/**
	 * Mode of the list request in flight: 0 initial load, 1 older history, 2 refresh after
	 * sending, 3 silent poll. The lock keeps it unchanged until the callback that reads it has
	 * finished.
	 */
	public static int ReMode = 0;
	private int mPageSize = 5;
	/**
	 * Paging cursors copied from the first element of each response: early_time fetches older
	 * messages, late_time newer ones.
	 */
	private String early_time = "0", late_time = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before fillData because initTitle reads item and the first list request needs the
		// progress dialog.
		initVar();
		setContentView(R.layout.activity_user_neighborhood_message);
		fillData();
	}

	/**
	 * 初始化 变量
	 */
	private void initVar() {
		// Reset because the static field may still hold the last mode of an earlier instance.
		ReMode = 0;
		item = (UserNeighborhoodObject) getIntent().getSerializableExtra(
				"item");
		mActivity = getIntent().getStringExtra("mActivity");
		// 创建等待框_1
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		initTitle();
		initContent();
		initSend();
		// 自动刷新
		audotimer();
	}

	/**
	 * 发送 控件对象
	 */
	private void initSend() {
		mButton02 = (Button) findViewById(R.id.user_neighborhood_message_send);
		mEditText01 = (EditText) findViewById(R.id.user_neighborhood_message_edit);
		mButton02.setOnClickListener(onClick);
	}

	/**
	 * 内容 控件对象
	 */
	private void initContent() {
		mListView01 = (ListView) findViewById(R.id.user_neighborhood_message_listview);
		mListView01.setSelector(new ColorDrawable(0));
		// 设置适配器
		mUserNeighborhoodMessageListAdapter = new UserNeighborhoodMessageListAdapter(
				mContext);
		// The footer layout is used as a header, so its button sits above the oldest message and
		// loads older history; it stays hidden until a response shows whether more exists.
		mFooterEnd = getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stratUserNeighborhoodMessageListRunnable(1);
			}
		});
		mListView01.addHeaderView(mFooterEnd);
		mListView01.setAdapter(mUserNeighborhoodMessageListAdapter);
		mListView01.setDivider(null);// 不显示分割线
		mListView01.setDividerHeight(0);
		mListView01.setFocusable(false);// 不获得焦点
		mListView01.setOnScrollListener(onScroll);
		stratUserNeighborhoodMessageListRunnable(0);// 载入默认聊天记录
	}

	/**
	 * 页面 title控件
	 */
	private void initTitle() {
		mButton01 = (Button) findViewById(R.id.user_neighborhood_send_back);
		mTextView01 = (TextView) findViewById(R.id.user_neighborhood_send_title);
		mTextView01.setText("给" + item.cNickname + "发消息");
		mButton01.setOnClickListener(onClick);
		if ("UserNoticeActivity".equals(mActivity)) {
			mTextView01.setText("回复");
		}
	}

	/**
	 * 启动线程:邻里私信列表
	 * 
	 * @param reMode
	 */
	private void stratUserNeighborhoodMessageListRunnable(int reMode) {
		if (!mUserNeighborhoodMessageListRunnableLock) {
			mUserNeighborhoodMessageListRunnableLock = true;
			// 赋新值
			ReMode = reMode;
			if (ReMode == 1) { // 查看更多
				mButtonMore.setText(R.string.Common_Text_Loading);
			}
			// Only the initial load clears rows and shows the dialog; modes 2 and 3 change nothing
			// visible until data arrives.
			if (ReMode == 0) { // 清空
				// 初始化启动
				// 显示
				mCustomProgressDialog.show();
				// 清空
				CommonUtil.listClear(mUserNeighborhoodMessageListAdapter.mList);
				mListView01.clearTextFilter();
			}
			// 发起线程查询
			if (mUserNeighborhoodMessageListRunnable == null) {
				mUserNeighborhoodMessageListRunnable = new UserNeighborhoodMessageListRunnable(
						new IRefreshUIContainer() {

							public void refreshUI(Message msg) {
								// 处理消息
								switch (msg.what) {
								case 1:
									mButtonMore.setText("查看历史记录");
									@SuppressWarnings("unchecked")
									ArrayList<UserNeighborhoodMessageListObject> mlist = (ArrayList<UserNeighborhoodMessageListObject>) msg.obj;
									if (mlist != null) {
										// The first element carries the cEarly_time and cLate_time
										// cursors for the next request.
										listItem = mlist.get(0);
										int vistMode = 0;
										switch (ReMode) {
										case 1: // 查看更多
											// 判断是否可以继续查看
											if (msg.arg1 == 0) {
												// 8 is View.GONE and the default 0 is View.VISIBLE;
												// a zero arg1 means no older history remains, so the
												// header is hidden and removed.
												vistMode = 8;
												// 如果最后一条为空则把footer删除
												mListView01
														.removeHeaderView(mFooterEnd);
											}
											// 查看更多重新加载楼层头部
											mFooterEnd.setVisibility(vistMode);
											// Inserting from the batch's end keeps its order above
											// existing rows: rows [A,B] and batch [x,y] give
											// [y,A,B], then [x,y,A,B].
											for (int i = mlist.size() - 1; i >= 0; i--) {
												mUserNeighborhoodMessageListAdapter.mList
														.addFirst(mlist.get(i));
											}
											early_time = listItem.cEarly_time;
											if (!mListView01
													.isStackFromBottom()) {
												mListView01
														.setStackFromBottom(true);
											}
											mListView01
													.setStackFromBottom(false);
											break;
										case 2:
										case 3: // 回复,自动加载
											// Newer messages are appended in order and only
											// late_time advances, so older paging is unaffected.
											for (int i = 0; i < mlist.size(); i++) {
												mUserNeighborhoodMessageListAdapter.mList
														.addLast(mlist.get(i));
											}
											// Set after an empty initial load; the first appended
											// batch then removes the header once, since there is
											// no earlier history to page.
											if (canRemove) { // 删除haader
												mListView01
														.removeHeaderView(mFooterEnd);
												canRemove = false;
											}
											late_time = listItem.cLate_time;
											// 拉到最底部
											mListView01.setStackFromBottom(true);
											break;
										// Initial load keeps response order and takes both cursors
										// from the same first element.
										default: // 默认加载
											if (msg.arg1 == 0) {
												vistMode = 8;
												// 如果最后一条为空则把footer删除
												mListView01
														.removeHeaderView(mFooterEnd);
											}
											mFooterEnd.setVisibility(vistMode);
											mUserNeighborhoodMessageListAdapter.mList
													.addAll(mlist);
											early_time = listItem.cEarly_time;
											late_time = listItem.cLate_time;
											break;
										}
										// 清空数组
										CommonUtil.listClear(mlist);
										// 刷新界面
										mUserNeighborhoodMessageListAdapter
												.notifyDataSetChanged();
									}
									break;
								// These codes and the default branch behave alike: except during a
								// poll, the header reappears with the error text so tapping it
								// retries, and msg.obj is toasted.
								case 0:
								case 15:
								case 18:
								case 65:
								case 97:
									// 失败
									if (ReMode != 3) { // 自动加载不提示
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore
												.setText(R.string.Common_Text_LoadError);
										mApplicationUtil.ToastShow(mContext,
												msg.obj.toString());
									}
									break;
								// Empty results hide the header except during polling; after an
								// empty initial load canRemove is set.
								case BaseRunnable.RESULT_EMPTY_DATA: // 空值,hide
									if (ReMode != 3) { // 自动加载不隐藏
										mFooterEnd.setVisibility(View.GONE);
									}
									if (ReMode == 0) {
										canRemove = true;
									}
									break;
								default:
									if (ReMode != 3) { // 自动加载不提示
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore
												.setText(R.string.Common_Text_LoadError);
										mApplicationUtil.ToastShow(mContext,
												msg.obj.toString());
									}
									break;
								}
								// Runs after every outcome, releasing the lock so the next
								// request, including the next timer tick, can start.
								mCustomProgressDialog.hide();
								mUserNeighborhoodMessageListRunnableLock = false;
							}
						});
			}
			// 参数初始化
			mUserNeighborhoodMessageListRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mUserNeighborhoodMessageListRunnable.mCount = mPageSize;
			mUserNeighborhoodMessageListRunnable.mUid_send = Common
					.objectToInteger(item.cUid.trim());
			mUserNeighborhoodMessageListRunnable.mUserId = ManageData.mConfigObject.sLoginId;
			// 设置需要时间戳
			switch (ReMode) {
			case 1: // 查看更多
				mUserNeighborhoodMessageListRunnable.mEarly_time = early_time;
				mUserNeighborhoodMessageListRunnable.mLate_time = "";
				break;
			case 2:
			case 3: // 回复
				mUserNeighborhoodMessageListRunnable.mLate_time = late_time;
				mUserNeighborhoodMessageListRunnable.mEarly_time = "";
				break;
			default:
				break;
			}
			
			// 线程启动
			new Thread(mUserNeighborhoodMessageListRunnable).start();
		}
	}

	/**
	 * 点击事件处理
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_neighborhood_send_back: // 返回
				onFinishRefresh();
				break;
			case R.id.user_neighborhood_message_send: // 发送消息
				// 发起请求
				content = Common.strTrim(mEditText01.getText().toString());
				if (checkContent()) {
					userMessageSendRunnable();
				} else
					Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 处理后退按键
	 */
	@Override
	public void onBackPressed() {
		onFinishRefresh();
		super.onBackPressed();
	}

	/**
	 * 结束activity,并返回数据给父层
	 */
	private void onFinishRefresh() {
		Intent data = new Intent();
		// The caller always receives OK with an empty Intent, whether the user pressed back or
		// the back button.
		setResult(RESULT_OK, data);
		finish();
	}

	/* 点击输入框以外区域时隐藏软键盘 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, and the event always goes on to super so normal touch
		// handling continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (mApplicationUtil.isShouldHideInput(v, ev, true)) {
				mApplicationUtil.hideSoftInput(v.getWindowToken(),
						mInputMethodManager);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/* listview滚动事件监听 */
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// When scrolling stops, images for visible rows are loaded; touching or flinging sets
			// ListIsScroll so loading waits.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动停下，这样以实现当快速滑动时，不加载图片。
				ListIsScroll = false;
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 用户在手指离开屏幕之前，由于用力滑动了一下，图片不会加载。
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 手指触摸滚动，图片不加载
				ListIsScroll = true;
				break;
			}
		}

		private void showImage(AbsListView view) {
			// Only on-screen rows are walked, using the ViewHolder and position tags the adapter
			// stores on each.
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				UserNeighborhoodMessageListAdapter.ViewHolder mViewHolder = (UserNeighborhoodMessageListAdapter.ViewHolder) view
						.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder == null) {
					continue;
				}
				Object positionObj = view.getChildAt(i).getTag(
						R.id.Adapter_Tag_Position);
				if (positionObj != null) {
					final int position = Common.objectToInteger(positionObj);
					int size = 0;
					if (mUserNeighborhoodMessageListAdapter.mList != null) {
						size = mUserNeighborhoodMessageListAdapter.mList
								.size();
					}
					// Positions not below the adapter's list size, such as stale ones after
					// clearing, are skipped.
					if (position >= size) {
						continue;
					}
					Object headObj = mViewHolder.receiveuserimg.getTag();
					if (headObj != null) {
						String head = (String) headObj;
						mApplicationUtil.getManageData().mAsynImageLoader
								.showImageAsyn(mViewHolder.receiveuserimg,head, -1);
					}
					Object picObj = mViewHolder.senduserimg
							.getTag();
					if (picObj != null) {
						String pic = (String) picObj;
						mApplicationUtil.getManageData().mAsynImageLoader
								.showImageAsyn(mViewHolder.senduserimg, pic,-1);
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * 邻里私信 是否第一次加载 标识
	 */
	private boolean canRemove = false;

	/**
	 * Built on the activity's thread, so timer ticks reach handleMessage there and start a mode 3
	 * poll.
	 */
	Handler autoGalleryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				stratUserNeighborhoodMessageListRunnable(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 邻里私信发送状态Runnable
	 */
	private void userMessageSendRunnable() {
		// On success the send callback leaves the dialog open; the mode 2 list callback hides it.
		if (!mUserNeighborhoodMessageSendRunnableLock) {
			mUserNeighborhoodMessageSendRunnableLock = true;
			// 显示
			mCustomProgressDialog.show();
			// 发起线程查询
			if (mUserNeighborhoodMessageSendRunnable == null) {
				mUserNeighborhoodMessageSendRunnable = new UserNeighborhoodMessageSendRunnable(
						new IRefreshUIContainer() {
							public void refreshUI(Message msg) {
								// 处理消息
								switch (msg.what) {
								case 1:
									mEditText01.setText("");
									mApplicationUtil.ToastShow(mContext,
											"2131231117");
									// Mode 2 fetches messages newer than late_time, bringing the
									// sent one into the list.
									stratUserNeighborhoodMessageListRunnable(2);
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									mCustomProgressDialog.hide();
									break;
								}
								mUserNeighborhoodMessageSendRunnableLock = false;
							}
						});
			}
			// 参数初始化
			mUserNeighborhoodMessageSendRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mUserNeighborhoodMessageSendRunnable.mContent = content;
			mUserNeighborhoodMessageSendRunnable.mFid = item.cUid;
			// 线程开启
			new Thread(mUserNeighborhoodMessageSendRunnable).start();
		}

	}

	/**
	 * 自动刷新消息
	 */
	private void audotimer() {
		// 先注销多余的timer任务
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		// Used as both first delay and period: the first poll fires five seconds after setup, then
		// every five seconds.
		long time = 5 * 1000; // 5s
		timer.schedule(new TimerTask() {
			public void run() {
				autoGalleryHandler.sendEmptyMessage(1);
			}
		}, time, time);

	}

	/**
	 * 检测发送内容
	 * 
	 * @return
	 */
	private boolean checkContent() {
		// Content that Common.strTrim leaves null or empty is rejected with a toast instead of
		// sent.
		boolean ret = true;

		if (content == null || content.length() == 0) {
			ret = false;
		}

		return ret;
	}

	protected void onDestroy() {
		// 清空listView
		CommonUtil.listClear(UserNeighborhoodMessageListAdapter.mList);
		CommonUtil
				.mapClear(UserNeighborhoodMessageListAdapter.mListPoistion);
		mCustomProgressDialog.dismiss();
		// 回收自动收刷新消息任务
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = null;
		autoGalleryHandler = null;
		super.onDestroy();
	}

}
