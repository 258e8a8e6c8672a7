/*
 * Shows the signed-in user's notices as a paged list split into five categories, chosen with a
 * radio group. Every load goes through startUserNoticeRunnable. It fills one reused
 * UserNoticeRunnable with the page, page size, login key and a category type code, then runs it on
 * a new thread. Its refreshUI callback appends rows to the static list on UserNoticeAdapter, which
 * both the adapter and this activity read and clear. A lock flag allows one request at a time, and
 * avatars are loaded only once scrolling stops.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserNoticeAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.tools.pushmsg.MsgObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.user.UserNoticeRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.List;

public class UserNoticeActivity extends BaseActivity {

	/**
	 * 自定义进度条
	 */
	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * 当前页
	 */
	private int mPage = 1;
	/**
	 * 默认一页显示多少条
	 */
	private int mPageSize = 10;

	private TextView mNoInfoText;
	private RadioGroup mRadioGroup01;

	private ListView mListView;
	private View mFooterEnd;
	private Button mButtonMore;
	private UserNoticeAdapter mUserNoticeAdapter;

	private UserNoticeRunnable mUserNoticeRunnable;
	/**
	 * Set while a request is in flight and cleared at the end of refreshUI; while it is set, a
	 * next-page request is dropped and a reload only sets mReloadPending.
	 */
	private boolean mUserNoticeRunnableLock = false;
	/**
	 * When set, the next refreshUI throws away its result and starts a fresh page-1 load, so a
	 * category change made during a request is not lost.
	 */
	private boolean mReloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice);
		fillData();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		// 由推送消息打开时，按消息类型选中对应的分类
		try {
			// Any failure here, such as an intent with no extras, is swallowed and the first
			// category stays selected. For example sType 3 checks button 5, which
			// startUserNoticeRunnable maps to type code 0. The button is checked before
			// initContent attaches onChecked, so no extra load fires; radioButtonId is set by hand
			// so the single initial load uses the pushed category.
			MsgObject pushmsg = (MsgObject)this.getIntent().getExtras().get("msg");
			if(pushmsg!=null && pushmsg.sId>1){
				switch (pushmsg.sType) {
				case 2:
					radioButtonId = R.id.user_notice_radiogroup_2;
					((RadioButton)findViewById(R.id.user_notice_radiogroup_2)).setChecked(true);
					break;
				case 3:
					radioButtonId = R.id.user_notice_radiogroup_5;
					((RadioButton)findViewById(R.id.user_notice_radiogroup_5)).setChecked(true);
					break;
				case 6:
					radioButtonId = R.id.user_notice_radiogroup_3;
					((RadioButton)findViewById(R.id.user_notice_radiogroup_3)).setChecked(true);
					break;
				}
			}
		} catch (Exception e) {
		}

		initTitle();
		initContent();
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Personal_Notice));
	}

	private void initContent() {
		mNoInfoText = (TextView) findViewById(R.id.common_list_view_no_info);

		mRadioGroup01 = (RadioGroup) findViewById(R.id.user_notice_radiogroup);
		mRadioGroup01.setOnCheckedChangeListener(onChecked);

		mListView = (ListView) findViewById(R.id.common_list_view_show);
		// The footer holds the more/retry button; it starts hidden and is shown only by refreshUI,
		// after a page arrives or a load fails.
		mFooterEnd = this.getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		mListView.addFooterView(mFooterEnd);

		mUserNoticeAdapter = new UserNoticeAdapter(mContext);
		mListView.setAdapter(mUserNoticeAdapter);

		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setOnScrollListener(onScroll);

		startUserNoticeRunnable(true);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Loads the next page: isChanged is false, so mPage and the rows already shown are
			// kept.
			case R.id.common_more_btn:
				mButtonMore.setText(R.string.Common_Text_Loading);
				startUserNoticeRunnable(false);
				break;
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};

	/**
	 * 列表滚动事件
	 */
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_FLING:
            	ListIsScroll = true;
                break;
            case SCROLL_STATE_IDLE:
            	ListIsScroll = false;
                showImage(view);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            	ListIsScroll = true;
                break;

            }
        }
        
        /** 滚动停止后加载当前可见项的头像 */
        private void showImage(AbsListView view){
        	
            // For each visible row it reads the ViewHolder and position tags and skips rows whose
            // position is not below the shared list's size. For the rest it asks the shared async
            // loader to fetch the avatar URL stored as the image view's tag.
            int childCount = view.getChildCount();
    		Log.e("jcc", "当前显示的view个数 --> "+childCount);
            int length = 0 ;
            if(UserNoticeAdapter.mUserNeighborhoodMessageListObjects != null){
                length = UserNoticeAdapter.mUserNeighborhoodMessageListObjects.size();
            }
            UserNoticeAdapter.ViewHolder mViewHolder ;
            for (int i=0;i<childCount;i++)
            {
            	mViewHolder = (UserNoticeAdapter.ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
            	if(mViewHolder != null){
            		Object object = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
            		if(object!=null){
                		int positon = Common.objectToInteger(object);
                		Log.e("jcc", "当前position --> "+positon);
                		if  (positon<length) 
                		{
                			object = mViewHolder.userimg.getTag() ;
                			if(object!=null){
                				String url = (String)object ;
                				ApplicationUtil.getManageData();
                				ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.userimg,url,
                						-1);
                			}
                		}
            		}
            	}
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
	};

	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UserNeighborhoodMessageListObject temp = 
					(UserNeighborhoodMessageListObject) parent.getItemAtPosition(position);
			// Only rows in the first category open a detail screen; clicks in the other categories
			// do nothing.
			if (R.id.user_notice_radiogroup_1 == radioButtonId) {
				UserNeighborhoodObject item = new UserNeighborhoodObject();
				item.cHead = temp.cHead;
				item.cNickname = temp.cNickname;
				item.cUid = temp.cUid;

				Intent intent = new Intent(mContext,UserNeighborhoodMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				bundle.putString("mActivity", "UserNoticeActivity");

				intent.putExtras(bundle);
				// onActivityResult handles this request code and reloads from page 1 when the
				// detail screen returns RESULT_OK.
				startActivityForResult(intent,R.id.requestcode_oneself_refresh);
			}
		}
	};

	/**
	 * radioButton选中事件
	 */
	int radioButtonId = R.id.user_notice_radiogroup_1;
	private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each selection change reloads from page 1; if a load is already running, the reload
			// is queued through mReloadPending.
			radioButtonId = group.getCheckedRadioButtonId();
			startUserNoticeRunnable(true);
		}
	};

	/**
	 * 启动获取通知信息线程
	 * 
	 * @param isChanged 是否从第一页重新加载
	 */
	private void startUserNoticeRunnable(boolean isChanged) {
		if (!mUserNoticeRunnableLock) {
			mUserNoticeRunnableLock = true;
			mCustomProgressDialog.show();
			mListView.setVisibility(View.VISIBLE);

			// A reload resets to page 1 and empties the shared list before the request starts, so
			// the old category's rows vanish at once.
			if (isChanged) {
				mListView.clearTextFilter();
				mPage = 1;
				CommonUtil.listClear(UserNoticeAdapter.mUserNeighborhoodMessageListObjects);
				mUserNoticeAdapter.notifyDataSetChanged();
			}

			// The runnable and its callback are built once; each later call only rewrites the
			// runnable's request fields and runs it on a new Thread.
			if (mUserNoticeRunnable == null) {
				mUserNoticeRunnable = new UserNoticeRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// A reload was asked for while this request ran. The result is
								// dropped, the lock is released and a page-1 load starts; that
								// load shows the dialog again.
								if (mReloadPending) {
									mReloadPending = false;
									mUserNoticeRunnableLock = false;
									startUserNoticeRunnable(true);
									return;
								}
								mListView.setVisibility(View.VISIBLE);
								mNoInfoText.setVisibility(View.GONE);
								switch (msg.what) {
								case 1:
									mButtonMore.setText(R.string.Common_Text_More);
									@SuppressWarnings("unchecked")
									List<UserNeighborhoodMessageListObject> mlist = 
											(List<UserNeighborhoodMessageListObject>) msg.obj;
									
									if (mlist != null) {
										UserNoticeAdapter.mUserNeighborhoodMessageListObjects.addAll(mlist);
										CommonUtil.listClear(mlist);
									}
									
									mFooterEnd.setVisibility(View.VISIBLE);
									// With msg.arg1 = 3, loading page 3 hides the footer while
									// page 2 leaves it visible; mPage then moves to the next page
									// to ask for, for example from 3 to 4.
									if (mPage >= msg.arg1) {
										mFooterEnd.setVisibility(View.GONE);
									}
									mPage += 1;
									mUserNoticeAdapter.notifyDataSetChanged();
									break;
								case BaseRunnable.RESULT_EMPTY_DATA:
									mFooterEnd.setVisibility(View.GONE);
									// An empty answer on page 1 swaps the list for the no-info
									// text; on later pages it only hides the footer and keeps the
									// rows already shown.
									if (1 == mPage) {
										mListView.setVisibility(View.GONE);
										mNoInfoText.setVisibility(View.VISIBLE);
									}
									break;
								// A failure toasts msg.obj's text and shows the footer with the
								// load-error text. mPage was not advanced, so tapping it retries
								// the same page.
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									mListView.setVisibility(View.VISIBLE);
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore.setText(R.string.Common_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									break;
								}

								mCustomProgressDialog.hide();
								mUserNoticeRunnableLock = false;
							}
						});
			}

			mUserNoticeRunnable.mPage = mPage;
			mUserNoticeRunnable.mPageSize = mPageSize;
			mUserNoticeRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			
			// Maps buttons 1 to 5 to type codes 5, 8, 9, 1 and 0; an id not listed leaves the
			// previous mType in place.
			switch (radioButtonId) {
			case R.id.user_notice_radiogroup_1:
				mUserNoticeRunnable.mType = 5;
				break;
			case R.id.user_notice_radiogroup_2:
				mUserNoticeRunnable.mType = 8;
				break;
			case R.id.user_notice_radiogroup_3:
				mUserNoticeRunnable.mType = 9;
				break;
			case R.id.user_notice_radiogroup_4:
				mUserNoticeRunnable.mType = 1;
				break;
			case R.id.user_notice_radiogroup_5:
				mUserNoticeRunnable.mType = 0;
				break;
			}
			new Thread(mUserNoticeRunnable).start();
		} else if (isChanged) {
			// Only reloads are remembered while locked; a next-page request made now is dropped.
			mReloadPending = true;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.requestcode_oneself_refresh:
				startUserNoticeRunnable(true);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The row list is static on UserNoticeAdapter, so it is emptied here to keep this screen's
		// rows out of the next instance.
		CommonUtil.listClear(UserNoticeAdapter.mUserNeighborhoodMessageListObjects);
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
