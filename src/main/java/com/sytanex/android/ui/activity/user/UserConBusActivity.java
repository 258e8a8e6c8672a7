/*
 * Shows the signed-in user's followed merchants as a paged list and lets the user open one,
 * unfollow one, or clear them all. Requests run on background threads through two lazily created
 * runnables, and each one reports back through an IRefreshUIContainer callback. That callback
 * updates the shared static list UserConBusAdapter.mUserConBusObjects, the paging fields and the
 * footer's More button. A boolean lock per runnable allows only one request of each kind at a
 * time, and only the callback releases it. The runnableMode value 1 means "load a page" and 2
 * means "clear all", and the callback branches on it.
 */
package com.sytanex.android.ui.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.UserConBusAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.UserConBusObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.ConvenientShowActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientConcernRunnable;
import com.sytanex.android.ui.runnable.user.UserConBusRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.DialogUtil;

import java.util.List;

/**
 * 
* @ClassName: UserConBusActivity
* @Description: 用户关注商家
 */
public class UserConBusActivity extends BaseActivity{
	
	/* Data */
	//页码
	private int mPage = 1,mPageSize = 10;
	/**
	 * Each lock is set before its thread starts and cleared only at the end of the matching
	 * refreshUI, so taps made while a request is in flight are ignored.
	 */
	private boolean mUserConBusRunnableLock = false,mConcernLock = false;
	private UserConBusAdapter mUserConBusAdapter;
	/**
	 * The merchant id picked from the context menu, which startConcernRunnable reads as the id to
	 * unfollow.
	 */
	private String mUid;
	/**
	 * Both runnables are created on first use and then reused, so every start overwrites the
	 * request fields of the same instance.
	 */
	private UserConBusRunnable mUserConBusRunnable;
	private ConvenientConcernRunnable mConcernRunnable;
	
	/* UI */
	private TextView mNoInfoView;
	private ListView mListView;
	private View mFooterEnd;
	private Button mButtonMore;
	
	/* Dialog */
	private CustomProgressDialog mCustomProgressDialog;
	
	/* Menu */
	private static final int ITEM1 = Menu.FIRST;
	/**
	 * Menu ids for the two context-menu entries, which onContextItemSelected compares against.
	 */
	private static final int ITEM2 = Menu.FIRST + 1;
	private View.OnCreateContextMenuListener onCreateListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, 
		View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.User_News_Keep_Management));
			menu.add(0, ITEM1, 0, R.string.User_News_Keep_Management_Show);
			menu.add(0, ITEM2, 0, R.string.User_News_Keep_Management_Delete);
		}
	};
	
	/* Listener */
	//ListView业务
	private AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition goes through the adapter, so the row object comes from the shared
			// list.
			UserConBusObject itemobj = (UserConBusObject) parent.getItemAtPosition(position);
			goToShow(itemobj);
		}
	};
	//ListView滚动
	//LOGO显示
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState) {
				case ListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Images are only fetched once scrolling stops; while the list moves, the flag
					// is set to true.
					ListIsScroll = false;
					showImage(view);
					break;
				case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ListIsScroll = true;
					break;
				case ListView.OnScrollListener.SCROLL_STATE_FLING:
					ListIsScroll = true;
					break;
				}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
		// Walks only the rows currently on screen and, for each one, starts an async load of the
		// URL that the adapter stored as the logo view's tag.
		private void showImage(AbsListView view) {
			int count = view.getChildCount();
			int size = 0;
			if(UserConBusAdapter.mUserConBusObjects != null){
				size = UserConBusAdapter.mUserConBusObjects.size();
			}
			for(int i=0;i<count;i++) {
				UserConBusAdapter.ViewHolder mViewHolder = (UserConBusAdapter.ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if(mViewHolder != null ){
					Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
					if(positionObj != null){
						// A row whose stored position is at or past the list size is skipped,
						// because the list may have been cleared while the row is still attached.
						if(Common.objectToInteger(positionObj)<size){
							Object picObj = mViewHolder.logo.getTag();
							if(picObj != null){
								String pic = (String)picObj;
								//异步获取网络图片
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.logo, pic, -1);
							}
						}
					}
				}
			}
		}
	};
	//Button
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			//更多
			case R.id.common_more_btn:
				// A More tap requests the next page; mPage was already advanced by the previous
				// successful load.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startUserConBusRunnable(1);
				break;
			//顶部包含部分
			//返回
			case R.id.common_top_back_btn:
				finish();
				break;
			//清空
			case R.id.common_top_post_btn:
				// Asks for confirmation first; only the positive answer sends a mode-2 (clear)
				// request.
				DialogUtil.getINTERNAL().showYesNo(mContext, 0, R.string.Dialog_User_ConBus_Title, 
						R.string.Dialog_User_ConBus_Message, new DialogInterface.OnClickListener() {
					//确认清空
					public void onClick(DialogInterface dialog, int which) {
						// If another request is still running, startUserConBusRunnable returns
						// without sending, and the saved values are put back unchanged.
						int page = mPage, pageSize = mPageSize;
						//重置页码
						mPage = 1;
						mPageSize = 5;
						startUserConBusRunnable(2);
						// The request has copied these values; the list keeps its paging until the clear succeeds.
						mPage = page;
						mPageSize = pageSize;
					}
				});
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_layout);
		fillData();
	}
	
	/**
	 * 
	* @Title: fillData 
	* @Description: 填充业务
	* @return void
	* @throws
	 */
	private void fillData(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		//初始化标题
		initTitle();
		//初始化内容
		initContent();
	}
	
	/**
	 * 
	* @Title: initTitle 
	* @Description: 标题
	* @return void
	* @throws
	 */
	private void initTitle(){
		//返回按钮
		Button mBackBtn = (Button)this.findViewById(R.id.common_top_back_btn);
		//设置按钮监听
		mBackBtn.setOnClickListener(onClick);
		//标题栏
		TextView mTopTitle = (TextView)findViewById(R.id.common_top_title);
		mTopTitle.setText("关注的商家");
		//顶部发布按钮
		Button mPostBtn = (Button)this.findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.publishbtn);
		mPostBtn.setText("清空");
		mPostBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * @Title: initContent 
	 * @Description: 列表
	 * @return void
	 * @throws
	 */
	private void initContent(){
		//无数据
		mNoInfoView = (TextView)findViewById(R.id.common_list_view_no_info);
		//列表
		mListView = (ListView)findViewById(R.id.common_list_view_show);
		//获取列表底部更多布局
		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		//获取更多按钮
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The footer stays hidden until the first response decides whether another page exists.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mFooterEnd.setVisibility(View.GONE);
		//注册Button事件
		mButtonMore.setOnClickListener(onClick);
		//给ListView添加底部更多布局
		mListView.addFooterView(mFooterEnd);
		
		//实例化Adapter
		mUserConBusAdapter = new UserConBusAdapter(mContext);
		//绑定Adapter
		mListView.setAdapter(mUserConBusAdapter);
		//设置分割线
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		//取消焦点
		mListView.setFocusable(false);
		//给ListView添加条目点击监听
		mListView.setOnItemClickListener(onItem);
		//ListView滚动监听
		mListView.setOnScrollListener(onScroll);
		//注册上下文菜单
		mListView.setOnCreateContextMenuListener(onCreateListener);
		
		// The first load runs as soon as the views are wired, using page 1 and size 10.
		startUserConBusRunnable(1);
	}
	
	
	/**
	 * 
	 * @Title: startUserConBusRunnable 
	 * @Description: 获取商家信息接口
	 * @return void
	 * @throws
	 */
	private void startUserConBusRunnable(int i){
		//是否可点
		if(!mUserConBusRunnableLock){
			// The lock is taken before the dialog is shown and the thread is started, and
			// refreshUI clears it after the result is handled.
			mUserConBusRunnableLock = true;
			//弹出等待框
			mCustomProgressDialog.show();
			if(null == mUserConBusRunnable){
				//实例化业务类，并向其中传入更新UI的handler
				mUserConBusRunnable = new UserConBusRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// Each result starts from the list being visible, and the branches below
						// re-hide it when there is nothing to show.
						mNoInfoView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						switch (msg.what) {
							//接口返回成功
							case 1:
								// The mode is read back from the shared runnable, and the lock
								// keeps it equal to the mode of the request that produced this
								// message.
								if(mUserConBusRunnable.runnableMode == 1){
									mButtonMore.setText(R.string.Common_Text_More);
									@SuppressWarnings("unchecked")
									List<UserConBusObject> mList = (List<UserConBusObject>)msg.obj;
									if(mList!=null){
										UserConBusAdapter.mUserConBusObjects.addAll(mList);
										CommonUtil.listClear(mList);
									}
	
									//隐藏更多按钮
									if(mPage>=msg.arg1){
										mFooterEnd.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
									}else{
										//底部显示
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
									}
									//计数器加1
									mPage = mPage+1;
									mUserConBusAdapter.notifyDataSetChanged();
								//清空
								}else if(mUserConBusRunnable.runnableMode == 2){
									mApplicationUtil.ToastShow(mContext, "清除成功！");
									// After a clear, paging restarts at page 1 with size 5, the
									// shared list is emptied and the no-data view replaces the
									// list.
									mPage = 1;
									mPageSize = 5;
									mListView.clearTextFilter();
									CommonUtil.listClear(UserConBusAdapter.mUserConBusObjects);
	
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
									mFooterEnd.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
								}
								break;
							//接口返回无数据
							case BaseRunnable.RESULT_EMPTY_DATA:
								//显示无数据
								if(1 == mPage){
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
								}
								mFooterEnd.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								break;
							//接口返回失败
							default:
								// A failed page load leaves mPage unchanged and shows the footer
								// with a load-error text, so tapping More requests the same page
								// again.
								if(mUserConBusRunnable.runnableMode == 1){
									mButtonMore.setText(R.string.Common_Text_LoadError);
									mListView.setVisibility(View.VISIBLE);
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									mFooterEnd.setVisibility(View.VISIBLE);
								}else if(mUserConBusRunnable.runnableMode == 2){
									mApplicationUtil.ToastShow(mContext, "清除失败，请重试！");
								}
								break;
						}
						mCustomProgressDialog.hide();
						mUserConBusRunnableLock = false;
					}
				});
			}
			//此次业务任务运行所需数据 
			mUserConBusRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			// The current paging values and login key are copied into the runnable before every
			// start, because the instance is shared across calls.
			mUserConBusRunnable.mPage = mPage;
			mUserConBusRunnable.mPageSize = mPageSize;
			mUserConBusRunnable.mType = 1;
			//操作模式
			mUserConBusRunnable.runnableMode = i;
			//开始运行
			new Thread(mUserConBusRunnable).start();
		}
	}
	
	/**
	 * 
	 * @Title: startConcernRunnable 
	 * @Description: 取消关注商家接口调用
	 * @return void
	 * @throws
	 */
	protected void startConcernRunnable(){
		// Guarded by its own lock, so an unfollow can run alongside a list load but not alongside
		// another unfollow.
		if(!mConcernLock){
			//弹出等待框
			mCustomProgressDialog.show();
			mConcernLock=true;
			if(null == mConcernRunnable){
				//实例化业务类，并向其中传入更新UI的handler
				mConcernRunnable = new ConvenientConcernRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
							//接口返回成功
							case 1:
								mApplicationUtil.ToastShow(mContext, "取消关注成功！");
								mListView.clearTextFilter();
								// A successful unfollow empties the list and reloads from page 1.
								// The page size is left as it is, so it is 10 unless a clear or a
								// refresh changed it to 5.
								mPage = 1;
								CommonUtil.listClear(UserConBusAdapter.mUserConBusObjects);
								mUserConBusAdapter.notifyDataSetChanged();
								//重新获取信息
								startUserConBusRunnable(1);
								break;
							//接口：其它
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mCustomProgressDialog.hide();
						mConcernLock = false;
					}
				});
			}
			//商家ID及登录key
			mConcernRunnable.mCid = Common.objectToInteger(mUid);
			mConcernRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mConcernRunnable.mType = 1;
			//开始运行
			new Thread(mConcernRunnable).start();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		//获得当前选项的ID
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo();
		// A negative id, such as the footer row's, is passed to the default handling instead of
		// being used as an index.
		if (menuInfo.id < 0) {
			return super.onContextItemSelected(menuitem);
		}
		// The row id is used directly as the index into the shared list.
		UserConBusObject itemObj = UserConBusAdapter.mUserConBusObjects.get((int) menuInfo.id);
		switch (menuitem.getItemId()) {
			//查看详细信息
			case ITEM1:
				goToShow(itemObj);
				break;
			//取消关注
			case ITEM2:
				// On success the callback empties the list, resets paging and reloads page 1; on
				// failure only a toast is shown.
				mUid = itemObj.sUid;
				startConcernRunnable();
				break;
		}
		return super.onContextItemSelected(menuitem);
	}
	
	/**
	 * 
	 * @Title: goToShow 
	 * @Description: 跳转展示界面
	 * @return void
	 * @throws
	 */
	private void goToShow(UserConBusObject itemObj){
		// Copies the merchant fields into the object type the detail screen expects; the
		// merchant's uid becomes its sId.
		ConvenientListObject item = new ConvenientListObject();
		item.sAddress = itemObj.sAddress;
		item.sTitle = itemObj.sTitle;
		item.sId = itemObj.sUid;
		item.sImg = itemObj.sLogo;
		item.sPhone = itemObj.sPhone;
		Intent intent = new Intent(mContext,ConvenientShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		// The request code ties the result back to onActivityResult, which reloads the list when
		// the detail screen returns RESULT_OK.
		startActivityForResult(intent,R.id.requestcode_conbus_refresh);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload: paging resets to page 1, size 5, and the shared list
		// is emptied before page 1 is requested.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case R.id.requestcode_conbus_refresh:
					mPage = 1;
					mPageSize = 5;
					mListView.clearTextFilter();
					CommonUtil.listClear(UserConBusAdapter.mUserConBusObjects);
					startUserConBusRunnable(1);
					break;
			}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter list is static, so it is emptied here; otherwise the rows would still be
		// there the next time this screen opens.
		CommonUtil.listClear(UserConBusAdapter.mUserConBusObjects);
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
