/*
 * Shows a paged list of nearby people, loaded only after a fresh device location has been
 * obtained. On creation, and on refresh, a location job runs on a background thread, and its
 * callback requests the people list only when both coordinates end up non-zero. The location job
 * and the people job each have a boolean lock. The lock is set before the thread starts and
 * cleared at the end of its UI callback, so repeated triggers are ignored while one is running.
 * Rows build up in the adapter's static list across pages. A filter change or a refresh clears
 * that list and resets paging to page 1. Avatars are loaded only when scrolling stops.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.NearPeopleAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.data.object.NearPeopleObject;
import com.sytanex.android.ui.activity.user.UserAlbumsActivity;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.NearPeopleRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class NearPeopleActivity extends BaseActivity {
	/**
	 * The chosen label's index minus one becomes the sex filter, so these three entries map to -1,
	 * 0 and 1.
	 */
	private static String[] SearchSex = { "查看全部", "只看女生", "只看男生" };

	private ListView mListView;
	private NearPeopleAdapter mNeaPeoAdapter;

	private Button mButtonMore;
	private View mFooterEnd;
	private TextView mylocate;
	private CustomPopMune popMenu;
	private TextView mNoinfo;
	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * -1 matches the first menu entry, so the list starts unfiltered.
	 */
	private int searchSex = -1;
	/**
	 * Set in startNearPeopleRunnable and cleared only at the end of its callback, whatever the
	 * result code.
	 */
	private boolean mNeaPeoLock = false;
	/**
	 * Page is 1-based; showImage uses page times size as the number of rows loaded so far.
	 */
	private int mPage = 1, mPageSize = 10;
	/**
	 * "0" marks an unknown coordinate; the location callback refuses to load people while either
	 * is still "0".
	 */
	private String mLongitude = "0", mLatitude = "0";
	private String locateStr;
	private NearPeopleRunnable mNeaPeoRunnable;
	private RefreshLocationRunnable mRefreshLocationRunnable;
	// 是否定位，防止点击多次
	private boolean myLocationLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_nearpeople);
		fillData();
	}

	private void fillData() {
		initTitle();
		initContent();
		initPop();
		startLocation();
	}

	private void initPop() {
		popMenu = new CustomPopMune(mContext,
				R.layout.adapter_convenient_distancelist_chose,
				R.layout.custom_popmenu_item);
		popMenu.addItems(SearchSex);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}

	private void initContent() {
		mListView = (ListView) findViewById(R.id.nearpeople_list);
		mNoinfo = (TextView) findViewById(R.id.nearby_no_info);
		mylocate = (TextView) findViewById(R.id.mylocate);
		mFooterEnd = getLayoutInflater().inflate(
				R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		// The button starts hidden; the result callback sets the proper text and visibility once a
		// page arrives.
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonMore.setText(R.string.Common_Text_Loading);
				// The page is advanced before the request; the error branch of the callback steps
				// it back so the next tap retries the same page.
				mPage++;
				startNearPeopleRunnable();
			}
		});
		mNeaPeoAdapter = new NearPeopleAdapter(mContext);
		mListView.addFooterView(mFooterEnd);
		mListView.setAdapter(mNeaPeoAdapter);
		mListView.setOnScrollListener(onScroll);
		mListView.setOnItemClickListener(onItem);
	}

	private void initTitle() {
		findViewById(R.id.top_back).setOnClickListener(onClick);
		findViewById(R.id.top_select).setOnClickListener(onClick);
		findViewById(R.id.top_refresh).setOnClickListener(onClick);
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void startNearPeopleRunnable() {
		if (!mNeaPeoLock) {
			mNeaPeoLock = true;
			mCustomProgressDialog.show();
			// The runnable and its callback are built once and reused; each call only rewrites the
			// request fields and starts a new thread on the same object.
			if (mNeaPeoRunnable == null) {
				mNeaPeoRunnable = new NearPeopleRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								mNoinfo.setVisibility(View.GONE);
								switch (msg.what) {
								case 1:
									mButtonMore
											.setText(R.string.Common_Text_More);
									mListView.setVisibility(View.VISIBLE);
									// When the loaded page equals msg.arg1 the more button is
									// hidden; otherwise footer and button are shown so the next
									// page can be asked for.
									if (mPage == msg.arg1) {
										mButtonMore.setVisibility(View.GONE);
									} else {
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore
												.setVisibility(View.VISIBLE);
									}
									@SuppressWarnings("unchecked")
									ArrayList<NearPeopleObject> vt = (ArrayList<NearPeopleObject>) msg.obj;
									if (vt != null) {
										// New rows are appended to the adapter's static list,
										// which keeps all pages loaded so far; vt is emptied after
										// copying.
										NearPeopleAdapter.mNearPeopleObjects
												.addAll(vt);
										CommonUtil.listClear(vt);
									}
									mNeaPeoAdapter.notifyDataSetChanged();
									break;
								// An empty result hides the list and footer button and shows the
								// no-info text instead.
								case BaseRunnable.RESULT_EMPTY_DATA:
									mButtonMore.setVisibility(View.GONE);
									mListView.setVisibility(View.GONE);
									mNoinfo.setVisibility(View.VISIBLE);
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									// Undo the increment made by the more button, so a failed page
									// is requested again rather than skipped.
									mPage--;
									mListView.setVisibility(View.VISIBLE);
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Common_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									break;
								}
								// Runs for every result code, so a failed request never leaves the
								// dialog up or the lock held.
								mCustomProgressDialog.hide();
								mNeaPeoLock = false;
							}
						});
			}
			mNeaPeoRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mNeaPeoRunnable.mCoord_x = mLongitude;
			mNeaPeoRunnable.mCoord_y = mLatitude;
			mNeaPeoRunnable.mGps_addr = locateStr;
			mNeaPeoRunnable.mCity = ManageData.mConfigObject.sCity;
			mNeaPeoRunnable.mCityId = ManageData.mConfigObject.sCityId;
			mNeaPeoRunnable.mSex = searchSex;
			mNeaPeoRunnable.mPage = mPage;
			mNeaPeoRunnable.mPageSize = mPageSize;
			new Thread(mNeaPeoRunnable).start();
		}
	}

	private void startLocation() {
		// Ignores further calls until the location callback clears the lock.
		if (!myLocationLock) {
			myLocationLock = true;
			mCustomProgressDialog.show();
			mApplicationUtil.ToastShow(mContext, "正在更新您的位置！");
			if (mRefreshLocationRunnable == null) {
				mRefreshLocationRunnable = new RefreshLocationRunnable(
						mManageData, new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// 如果获取到了当前的位置信息（不用获取到当前城市）
								case 1:
									CityObject item = (CityObject) msg.obj;
									ManageData.mConfigObject.gpsCity = item.sName;
									ManageData.mConfigObject.gpsCityId = item.sCode;
									ManageData.mConfigObject.save();
									String temp = ManageData.getMapInfo().sLatitude;
									// A missing or "0" reading keeps the previous coordinate. For
									// example, a bad fix after an earlier good one still lets the
									// list load with the old values.
									mLatitude = CommonUtil.isNull(temp)
											|| "0".equals(temp) ? mLatitude
											: temp;
									temp = ManageData.getMapInfo().sLongitude;
									mLongitude = CommonUtil.isNull(temp)
											|| "0".equals(temp) ? mLongitude
											: temp;
									if ("0".equals(mLongitude)
											|| "0".equals(mLatitude)) {
										// On success the dialog is left up, because
										// startNearPeopleRunnable shows it again and hides it in
										// its own callback.
										mCustomProgressDialog.hide();
										mApplicationUtil.ToastShow(mContext,
												"位置更新失败！请重试！");
									} else {
										locateStr = ManageData.getMapInfo().sAddress;
										mApplicationUtil.ToastShow(mContext,
												"更新成功，正在刷新附近列表！");
										mylocate.setText(locateStr);
										startNearPeopleRunnable();
									}
									break;
								default:
									mCustomProgressDialog.hide();
									mApplicationUtil
											.ToastShow(mContext, "定位失败！");
									break;
								}
								// Cleared after every branch, so a failed location can be retried
								// from the refresh button.
								myLocationLock = false;
							}
						});

			}
			new Thread(mRefreshLocationRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the activity goes away keeps the dialog window from outliving it.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 记住选择的项
			popMenu.setPosition(position);
			// 获取点中项的名称
			String category = ((Adapter) parent.getAdapter()).getItem(position)
					.toString();
			// Matches by label text rather than by position. For example, "只看女生" is found at index
			// 1 and gives searchSex 0.
			for (int i = 0; i < SearchSex.length; i++) {
				// 确定点击项在数组中的位置
				if (category.equals(SearchSex[i])) {
					searchSex = i - 1;
					break;
				}
			}
			// Resets paging and clears the shown rows, so the new filter's results start again
			// from page 1.
			mPage = 1;
			mPageSize = 10;
			NearPeopleAdapter.mNearPeopleObjects.clear();
			mNeaPeoAdapter.notifyDataSetChanged();
			startNearPeopleRunnable();
			popMenu.dismiss();
		}
	};

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView viewGroup, int state) {
			switch (state) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Flags the list as moving while dragging or flinging; images are fetched only on
				// the switch to idle.
				ListIsScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				showImage(viewGroup);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			default:
				break;
			}
		}

		// Checks each visible row that has a view holder and a position tag. A row is handled only
		// if its position is inside the loaded pages; on page 2 with size 10 that means positions
		// 0–19. For such rows the avatar is loaded from the URL stored as the head view's tag.
		private void showImage(AbsListView viewGroup) {
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				NearPeopleAdapter.ViewHolder mViewHolder = (NearPeopleAdapter.ViewHolder) viewGroup
						.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder != null) {
					Object positionObj = viewGroup.getChildAt(i).getTag(
							R.id.Adapter_Tag_Position);
					if (positionObj != null) {
						int position = Common.objectToInteger(positionObj);
						// 只刷新已加载页内的项
						if (position < mPageSize * mPage) {
							Object headObj = mViewHolder.head.getTag();
							if (headObj != null) {
								String head = (String) headObj;
								ApplicationUtil.getManageData();
								ManageData.mAsynImageLoader.showImageAsyn(
										mViewHolder.head, head, -1);
							}
						}
					}
				}
			}
		}
	};

	AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			NearPeopleObject onclikitem = (NearPeopleObject) adapterView
					.getItemAtPosition(position);
			// A null item, as for the footer row, which was added without data, is ignored.
			if (onclikitem == null) {
				return;
			}
			Intent intent = new Intent(mContext, UserAlbumsActivity.class);
			Bundle bundle = new Bundle();
			// The row's uid is converted to int and passed as "mUid" to the albums screen.
			bundle.putInt("mUid", Common.objectToInteger(onclikitem.cUid));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.top_select:
				popMenu.showAsDropDown(v);
				break;
			case R.id.top_refresh:
				// Refresh clears rows and paging, then re-locates. The list is refetched only from
				// the location callback, once valid coordinates exist.
				mPage = 1;
				mPageSize = 10;
				NearPeopleAdapter.mNearPeopleObjects.clear();
				mNeaPeoAdapter.notifyDataSetChanged();
				startLocation();
				break;
			}
		}
	};
}
