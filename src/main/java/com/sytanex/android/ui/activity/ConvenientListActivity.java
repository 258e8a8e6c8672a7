/*
 * Shows a paged list of convenience-service entries filtered by category, distance and the
 * configured community. onCreate calls fillData, which starts the category fetch, builds the
 * distance menu, wires the header and list, and requests the first page. Each request runs a
 * reusable runnable on a new thread and reports back through IRefreshUIContainer.refreshUI, while
 * boolean lock fields keep one request of each kind in flight. Any filter or community change goes
 * through resetData, which clears the adapter and reloads page 1. A header button fetches the
 * management contact and shows it in a full-screen popup with a dial button.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.ConvenientListAdapter;
import com.sytanex.android.data.adapter.ConvenientListAdapter.ViewHolder;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.ManagementLinkmanObject;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ConvenientCatRunnable;
import com.sytanex.android.ui.runnable.ConvenientListRunnable;
import com.sytanex.android.ui.runnable.ManagementLinkmanRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class ConvenientListActivity extends BaseActivity {

	/**
	 * 
	 * #listshow
	 */
	private ListView mListView;
	private Button mButtonMore;// 加载更多
	private View mFooterEnd;
	private TextView mTextNoInfoView;// 无信息提示
	private ConvenientListAdapter mConvenientListAdapter;
	/**
	 * True while a list request is in flight; startConvenientListRunnable returns at once while it
	 * is set, and refreshUI clears it after every outcome.
	 */
	private boolean ConvenientListRunnableLock = false;
	/**
	 * Set by resetData when a reset happens during an in-flight request, whose own start call then
	 * returns on the lock; the next refreshUI drops that response, which was built from the old
	 * filters, and starts a fresh request.
	 */
	private boolean mListReloadPending = false;
	private ConvenientListRunnable mConvenientListRunnable;

	/**
	 * Coordinates stay "0" until startConvenientListRunnable copies the map position, which it
	 * does only when the GPS city id equals mCityId; otherwise the last copied values are sent.
	 */
	private String mLongitude = "0";
	private String mLatitude = "0";
	private String mCityId;
	/**
	 * Next page to request: resetData sets it to 1, and refreshUI advances it only when more pages
	 * remain.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	/**
	 * Category id sent with list requests; "0" is the "不限" entry that setPopMenuOne inserts, and
	 * resetCat restores it.
	 */
	private String mPid = "0";
	/**
	 * Value looked up in the distance map from the chosen label; "0" is the unlimited choice.
	 */
	private String mDistance = "0";// 距离
	/**
	 * Community the list was last loaded for; onResume compares it with the configured one to
	 * decide whether to reset.
	 */
	private String mCommunityId = null;

	/**
	 * 
	 * #top
	 */
	private TextView mCommunity;
	/**
	 * 
	 * #menu#初始化分类
	 */
	private CustomProgressDialog mCustomProgressDialog;
	private RadioButton RadioButtonCat;// 分类选择
	private RadioButton RadioButtonDistance;// 距离选择
	private CustomPopMune popMenu;
	private CustomPopMune popMenu2;// 距离菜单

	/**
	 * 
	 * #联系一对一
	 */
	public PopupWindow popupWindow; // 一对一

	/**
	 * Category count including the "不限" entry inserted at index 0; the category lookups run only
	 * when it exceeds 1.
	 */
	int mCountCat;;

	/**
	 * 联系物管的字段
	 */
	private int mPageLink = 1;
	/**
	 * The contact request asks for one record per page, and only the first item of the result is
	 * read.
	 */
	private int mPageSizeLink = 1;
	private boolean mManagementLinkmanRunnableLock = false;

	private ManagementLinkmanRunnable mManagementLinkmanRunnable;
	/**
	 * Contact taken from the first row of the last contact response, or null; setJionShow and the
	 * call button read it.
	 */
	private ManagementLinkmanObject item;
	/**
	 * Number shown in the popup and passed to the dialer; it is "暂无" when item is null, and the
	 * call button then does nothing.
	 */
	private String phone = "";

	/************************************************************************************************************************************/
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenient_list);
		fillData();
	}

	/**
	 * Order matters: the progress dialog must exist before startConvenientCatRunnable shows it,
	 * and the header and list views must be found before startConvenientListRunnable, whose
	 * callback updates them.
	 */
	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		// 启动分类
		startConvenientCatRunnable();
		// 距离选择
		fillMuneData();
		// 初始化TOP
		initHead();
		// 分类选择按钮
		initRadioButton();
		// listview
		initCountent();
		// 访问信息
		startConvenientListRunnable();

	}

	/**
	 * 初始化TOP##
	 */
	private void initHead() {

		// 搜索按钮
		Button back = (Button) findViewById(R.id.common_top_back_btn);
		// The back button is reused as a search button: it gets the search background, and onClick
		// opens ConvenientListSearchActivity for it.
		back.setOnClickListener(onClick);
		back.setBackgroundResource(R.drawable.search_btn);

		LinearLayout titlelayout = (LinearLayout) findViewById(R.id.common_top_title_layout);
		// Tapping the title opens CommunityActivity; on return onResume sees any changed community
		// id and reloads.
		titlelayout.setOnClickListener(onClick);

		// 标题
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(getString(R.string.Convenient_List_Top_Tiltle));

		// 小区框
		mCommunity = (TextView) findViewById(R.id.common_top_title_community);
		mCommunity.setText(ManageData.mConfigObject.sCommunity);

		Button mPosBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPosBtn.setOnClickListener(onClick);
		// The post button is shown here; onClick uses it to fetch and show the management contact.
		mPosBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * 距离填充初始化##
	 */
	private void fillMuneData() {

		// 分类选择#
		RadioButtonCat = (RadioButton) findViewById(R.id.conventent_cat_button);

		// 距离选择#
		RadioButtonDistance = (RadioButton) findViewById(R.id.conventent_distance_button);

		// 距离数据
		popMenu2 = new CustomPopMune(mContext,
				R.layout.adapter_convenient_distancelist_chose,
				R.layout.custom_popmenu_item);

		// Maps each menu label to the distance value sent with the request, e.g. "<3千米" gives "3";
		// labels must match the strings passed to addItems, since the listener looks values up by
		// displayed text.
		distance = new HashMap<String, String>();

		distance.put("不限", "0");
		distance.put("<500米", "0.5");
		distance.put("<1千米", "1");
		distance.put("<3千米", "3");
		distance.put("<5千米", "5");
		distance.put("<10千米", "10");

		popMenu2.addItems(new String[] { "不限", "<500米", "<1千米", "<3千米", "<5千米",
				"<10千米" });
		popMenu2.setOnItemClickListener(popmenuItemClickListener2);

	}

	/**
	 * 设置第一个菜单数据
	 */
	private void setPopMenuOne() {

		// Runs in the category success callback: prepends a "不限" entry with id "0" to the received
		// list, so that list must be mutable and non-null. Example: 4 received categories give
		// mCountCat 5, five titles in catlist, mPid "0" and button text "不限".
		ConvenientCatObject item = new ConvenientCatObject();

		item.cId = "0";
		item.cTitle = "不限";

		data.add(0, item);
		mCountCat = data.size();

		String[] catlist = new String[mCountCat];
		// With only the inserted entry (mCountCat 1) the loop is skipped, so catlist keeps one
		// null slot and mPid and the button text keep their values.
		if (mCountCat > 1) {
			for (int i = 0; i < mCountCat; i++) {
				catlist[i] = data.get(i).cTitle;
				if (i == (0)) {
					mPid = data.get(i).cId;
					RadioButtonCat.setText(data.get(i).cTitle);
				}
			}
		}
		
		// A new menu is built on each successful fetch, replacing the earlier one and its selected
		// position.
		popMenu = new CustomPopMune(mContext,
				R.layout.adapter_convenient_catlist_chose,
				R.layout.custom_popmenu_item);
		popMenu.addItems(catlist);

		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}

	/**
	 * 初始化分类选择按钮
	 */
	private void initRadioButton() {

		// Opens ConvenientActivity for a result; onActivityResult applies the returned catId and
		// catName.
		RadioButtonCat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConvenientListActivity.this,
						ConvenientActivity.class);
				startActivityForResult(intent,
						R.id.requestcode_convenient_cat_back_refresh);
			}
		});
		RadioButtonDistance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The distance menu drops down under the tapped button.
				popMenu2.showAsDropDown(v);
			}
		});
	}

	/**
	 * 初始化listView##
	 */
	private void initCountent() {
		// mCityId is compared with the GPS city id when each request starts, to decide whether map
		// coordinates are sent.
		mCityId = ManageData.mConfigObject.sCityId;
		mCommunityId = ManageData.mConfigObject.sCommunityId;

		mListView = (ListView) findViewById(R.id.common_list_view_show);
		mTextNoInfoView = (TextView) findViewById(R.id.common_list_view_no_info);

		// The footer holds the load-more button, which starts hidden; refreshUI sets its text and
		// visibility for each outcome.
		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer,
				null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);

		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);

		mButtonMore.setOnClickListener(onClick);

		mConvenientListAdapter = new ConvenientListAdapter(mContext);

		// The footer is added before setAdapter, the order older ListView versions require for
		// footers.
		mListView.addFooterView(mFooterEnd);

		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		mListView.setAdapter(mConvenientListAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);


		// The scroll listener tracks ListIsScroll and loads logos for visible rows once scrolling
		// stops.
		mListView.setOnScrollListener(onScroll);
	}

	/**
	 * 
	 * 联系物业
	 */
	private void setJionShow() {

		// Builds a new PopupWindow on each call, filled from item, or "暂无" for name and phone when
		// no contact was found.
		String title = ManageData.mConfigObject.sCommunity + "服务站";
		String name;

		if (item == null) {
			name = "暂无";
		} else {
			name = item.sName;
		}

		phone = (item == null) ? "暂无" : item.sPhone;

		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_convenient_list_join, null, true);
		TextView mJoinTitle = (TextView) popupWindow_view
				.findViewById(R.id.convenient_list_join_title);
		TextView mJoinName = (TextView) popupWindow_view
				.findViewById(R.id.convenient_list_join_name);
		TextView mJoinPhone = (TextView) popupWindow_view
				.findViewById(R.id.convenient_list_join_phone);

		Button mJoinCall = (Button) popupWindow_view
				.findViewById(R.id.convenient_list_join_call);
		Button mJoinCancel = (Button) popupWindow_view
				.findViewById(R.id.convenient_list_join_cancel);
		LinearLayout mJoinLayout = (LinearLayout) popupWindow_view
				.findViewById(R.id.layout);

		mJoinTitle.setText(title);
		mJoinName.setText(name);
		mJoinPhone.setText(phone);

		mJoinCancel.setOnClickListener(onClick);
		mJoinCall.setOnClickListener(onClick);
		mJoinLayout.setOnClickListener(onClick);

		// A background drawable is set so the focusable popup also closes on outside touches and
		// the back key.
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true); // 创建PopupWindow对象
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.BOTTOM,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); // 设置PopupWindow显示的位置

		popupWindow.update();
	}

	/**
	 * 小区变化时重置分类和列表
	 */
	@Override
	protected void onResume() {
		// The community id saved in initCountent matches on the first resume, so no reset happens
		// then; after CommunityActivity changes it, categories and distance are reset and page 1
		// reloaded.
		if (ManageData.mConfigObject.sCommunityId.equals(mCommunityId)) {
			super.onResume();
		} else {
			resetCat();
			resetData();
			super.onResume();
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here, and the adapter's rows are cleared so none outlive the
		// activity.
		mCustomProgressDialog.dismiss();
		// The adapter's item list is cleared here, so no entries are kept after the activity closes.
		CommonUtil.listClear(mConvenientListAdapter.mConvenientListObjects);
		super.onDestroy();
	}

	/**
	 * 返回##
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A category result is applied only when not canceled and both extras are non-empty per
		// strIsNull; otherwise the current filter stays.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case R.id.requestcode_convenient_cat_back_refresh:
				String catId = data.getStringExtra("catId");
				String catName = data.getStringExtra("catName");
				if (!(CommonUtil.strIsNull(catId))
						&& !(CommonUtil.strIsNull(catName))) {

					mPid = catId;
					RadioButtonCat.setText(catName);
					resetData();

				}
				break;
			default:
				break;
			}
		}

	}

	/************************************************************************************************************************************/

	/**
	 * 重置数据
	 */
	private void resetData() {
		// The list and no-info text stay hidden and the adapter is emptied without notifying it;
		// the success callback notifies the adapter and shows the list again.
		mCityId = ManageData.mConfigObject.sCityId;

		mCommunity.setText(ManageData.mConfigObject.sCommunity);

		mListView.setVisibility(View.GONE);
		mTextNoInfoView.setVisibility(View.GONE);
		mPage = 1;
		mCommunityId = ManageData.mConfigObject.sCommunityId;

		mListView.clearTextFilter();
		CommonUtil.listClear(mConvenientListAdapter.mConvenientListObjects);
		// If a request is running the start call below returns on the lock, so this flag makes its
		// callback restart with page 1 and the new filters.
		if (ConvenientListRunnableLock) {
			mListReloadPending = true;
		}
		startConvenientListRunnable();
	}

	/**
	 * 重置分类信息
	 */
	private void resetCat() {
		// Category and distance return to unlimited; the category list is fetched again for the
		// current city.
		mPid = "0";
		mDistance = "0";

		startConvenientCatRunnable();

		if (popMenu2 != null) {
			// A position of -1 clears the distance menu's selected row.
			popMenu2.setPosition(-1);
		}
		RadioButtonDistance.setText("距离");
	}
	/************************************************************************************************************************************/
	/**************************************************** Runnable *********************************************************************/
	private boolean mConvenientCatRunnableLock = false;
	/**
	 * Counts category retries for the activity's lifetime; after five failures only a toast is
	 * shown.
	 */
	private int mGetCatNum = 0;
	private ConvenientCatRunnable mConvenientCatRunnable;

	/**
	 * 获取第一个分类的数据
	 */
	private void startConvenientCatRunnable() {
		// The dialog is shown before the lock check, so a repeat call while in flight shows it but
		// starts nothing; the running request's callback hides it.
		mCustomProgressDialog.show();
		if (mConvenientCatRunnableLock)
			return;
		mConvenientCatRunnableLock = true;
		// The runnable and its callback are built once and reused; the fields below are set before
		// each start.
		if (mConvenientCatRunnable == null) {
			mConvenientCatRunnable = new ConvenientCatRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:// 成功
								List<ConvenientCatObject> mlist = (List<ConvenientCatObject>) msg.obj;
								data = mlist;
								setPopMenuOne();
								break;
							case 0:// 失败，最多重试5次
								// On failure the lock is cleared and the fetch restarted; the
								// return skips the hide below so the dialog stays up during
								// retries.
								if (mGetCatNum < 5) {
									mGetCatNum++;
									mConvenientCatRunnableLock = false;
									startConvenientCatRunnable();
									return;
								} else {
									mApplicationUtil
											.ToastShow(mContext, "分类多次请求失败，请退出重启软件");
								}
								break;
							default:
								mApplicationUtil
										.ToastShow(mContext, msg.obj.toString());
								break;
							}
							mConvenientCatRunnableLock = false;
							mCustomProgressDialog.hide();
						}
					});
		}

		// Requests first-level categories only ("1"), one page of up to 100 entries.
		mConvenientCatRunnable.mCity = ManageData.mConfigObject.sCity;
		mConvenientCatRunnable.mOneOnly = "1";
		mConvenientCatRunnable.mPage = 1;
		mConvenientCatRunnable.mPageSize = 100;
		new Thread(mConvenientCatRunnable).start();

	}

	/**
	 * 获取便民列表
	 */
	private void startConvenientListRunnable() {
		if (ConvenientListRunnableLock)
			return;
		ConvenientListRunnableLock = true;
		if (mConvenientListRunnable == null) {
			mConvenientListRunnable = new ConvenientListRunnable(
					new IRefreshUIContainer() {

						@Override
						public void refreshUI(Message msg) {
							// A response that arrives after a reset is discarded and the request
							// repeated with the current state.
							if (mListReloadPending) {
								mListReloadPending = false;
								ConvenientListRunnableLock = false;
								startConvenientListRunnable();
								return;
							}
							switch (msg.what) {
							case 1:// 成功 设置值

								mButtonMore.setText(R.string.Common_Text_More);
								List<ConvenientListObject> mlist = (List<ConvenientListObject>) msg.obj;
								// Rows are appended to the adapter's list before the received list
								// is cleared; the reverse order would append nothing.
								if (mlist != null) {
									// Rows are appended to the adapter's list before the
									// received list is cleared; the reverse order would append
									// nothing.
									mConvenientListAdapter.mConvenientListObjects.addAll(mlist);

									// 回收List
									CommonUtil.listClear(mlist);
								}

								mConvenientListAdapter.notifyDataSetChanged();

								mListView.setVisibility(View.VISIBLE);

								// Only a first page scrolls to the top; later pages keep the
								// scroll position.
								if (mPage == 1) {
									mListView.setSelection(0);
								}

								// When mPage equals msg.arg1 the footer hides; otherwise mPage
								// advances so the more button fetches the next page. Example: arg1
								// 3 with mPage 1 shows the footer and sets mPage to 2.
								if (mPage == msg.arg1) {

									mFooterEnd.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
								} else {
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage++;
								}

								break;
							// An empty first page shows the no-info text; an empty later page only
							// hides the footer.
							case BaseRunnable.RESULT_EMPTY_DATA:// 无结果
								mFooterEnd.setVisibility(View.GONE);
								if (mPage == 1) {
									mButtonMore.setVisibility(View.GONE);
									mListView.setVisibility(View.GONE);
									mTextNoInfoView.setVisibility(View.VISIBLE);
								}
								break;
							// On error mPage is not advanced, so pressing the button again repeats
							// the same page.
							default:

								mListView.setVisibility(View.VISIBLE);
								mFooterEnd.setVisibility(View.VISIBLE);
								mButtonMore
										.setText(R.string.Common_Text_LoadError);
								mButtonMore.setVisibility(View.VISIBLE);
								break;
							}
							ConvenientListRunnableLock = false;
						}
					});
		}
		// Paging and filter state is copied into the reused runnable at each start, so changes
		// take effect on the next request.
		mConvenientListRunnable.mPage = mPage;
		mConvenientListRunnable.mPageSize = mPageSize;
		mConvenientListRunnable.mPid = mPid;
		
		if(ManageData.mConfigObject.gpsCityId.equals(mCityId)){
			mLatitude = ManageData.getMapInfo().sLatitude;
			mLongitude = ManageData.getMapInfo().sLongitude;
		}
		
		mConvenientListRunnable.mCoord_x = mLongitude;
		mConvenientListRunnable.mCoord_y = mLatitude;
		// The community id is read from the configuration at request time, not from mCommunityId.
		mConvenientListRunnable.mCommunityId = ManageData.mConfigObject.sCommunityId;
		mConvenientListRunnable.mDistance = mDistance;

		new Thread(mConvenientListRunnable).start();

	}

	/**
	 * 联系物管
	 */
	private void startManagementLinkmanRunnable() {
		if (mManagementLinkmanRunnableLock)
			return;
		mManagementLinkmanRunnableLock = true;
		mCustomProgressDialog.show();
		// Unlike the other requests, a new runnable and callback are created for each contact
		// fetch.
		mManagementLinkmanRunnable = new ManagementLinkmanRunnable(
				new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:// 成功 设置值
							List<ManagementLinkmanObject> mlist = (List<ManagementLinkmanObject>) msg.obj;
							if (mlist != null && !mlist.isEmpty()) {
								item = mlist.get(0);
							}

							break;
						// These codes fall through to default after clearing item; any other code
						// keeps the earlier contact.
						case 0:
						case 11:
						case 12:
						case BaseRunnable.RESULT_EMPTY_DATA:
							item = null;
						default:
							break;
						}
						// The popup is shown whatever the outcome, with "暂无" when no contact is
						// known.
						setJionShow();
						mCustomProgressDialog.hide();
						mManagementLinkmanRunnableLock = false;
					}
				});

		mManagementLinkmanRunnable.mCid = ManageData.mConfigObject.sCommunityId;
		mManagementLinkmanRunnable.mType = "2";
		mManagementLinkmanRunnable.mPage = mPageLink;
		mManagementLinkmanRunnable.mPageSize = mPageSizeLink;
		mManagementLinkmanRunnable.mCity = ManageData.mConfigObject.sCity;
		new Thread(mManagementLinkmanRunnable).start();

	}

	/************************************************************************************************************************************/
	/**************************************************** Monitor *********************************************************************/
	private List<ConvenientCatObject> data;
	private HashMap<String, String> distance;

	private OnItemClickListener popmenuItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popMenu.setPosition(position);

			// The chosen row's text is matched against category titles; with duplicate titles the
			// last match sets mPid.
			String name = parent.getAdapter().getItem(position).toString();

			if (mCountCat > 1) {
				for (int i = 0; i < mCountCat; i++) {
					if (name.equals(data.get(i).cTitle)) {
						mPid = data.get(i).cId;
						RadioButtonCat.setText(data.get(i).cTitle);
					}
				}
			}
			resetData();
			popMenu.dismiss();
		}
	};
	private OnItemClickListener popmenuItemClickListener2 = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popMenu2.setPosition(position);

			String name = parent.getAdapter().getItem(position).toString();

			// A label missing from the map would yield a null distance value.
			mDistance = distance.get(name);

			RadioButtonDistance.setText(name);
			resetData();
			popMenu2.dismiss();
		}
	};

	private OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ConvenientListObject item = (ConvenientListObject) parent.getAdapter().getItem((position));

			Intent intent = new Intent(ConvenientListActivity.this,
					ConvenientShowActivity.class);
			Bundle bundle = new Bundle();
			// The whole row object is passed to ConvenientShowActivity through the bundle, so
			// ConvenientListObject must be Serializable.
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);

			startActivity(intent);

		}
	};

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:

				Intent intent = new Intent(ConvenientListActivity.this,
						ConvenientListSearchActivity.class);
				intent.putExtra("url", "");
				startActivity(intent);
				break;

			case R.id.common_top_post_btn: // 联系物管
				startManagementLinkmanRunnable();
				break;
			case R.id.common_top_title_layout:
				Intent intent1 = new Intent(mContext, CommunityActivity.class);
				startActivity(intent1);
				break;

			case R.id.convenient_list_join_cancel:// 取消联系
			// Tapping the popup's root layout outside its buttons closes it like the cancel
			// button.
			case R.id.layout:

				popupWindow.dismiss();
				break;
			case R.id.convenient_list_join_call: // 一对一呼叫
				if (item != null) {
					CommonUtil.startPhoneDial(mContext, phone);
				}

				break;
			case R.id.common_more_btn:
				// The button shows loading text while the next page, or the failed page, is
				// requested.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startConvenientListRunnable();
				break;
			default:
				break;

			}
		}
	};

	private OnScrollListener onScroll = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				ListIsScroll = true;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				// Logos are loaded only when the list stops, not during touch or fling scrolling.
				showImage(view);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			default:
				break;
			}
		}

		// Reads the ViewHolder and position tags on each visible child and asks the async loader
		// to show the logo URL stored in the logo view's tag.
		private void showImage(AbsListView view) {
			ViewHolder mViewHolder = null;
			String pic;
			Object positionObj;
			Object picObj;
			int position;
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				mViewHolder = (ViewHolder) view.getChildAt(i).getTag(
						R.id.Adapter_Tag_ViewHolder);
				// 下载logo
				if (mViewHolder != null) {
					positionObj = view.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						position = Common.objectToInteger(positionObj);
						// Only rows within the loaded pages get images: with page size 10 and
						// mPage 2, positions 0 to 19 qualify.
						if (position < mPageSize * mPage) {
							picObj = mViewHolder.logo.getTag();
							if (picObj != null) {
								pic = (String) picObj;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(
										mViewHolder.logo, pic, -1);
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

}
