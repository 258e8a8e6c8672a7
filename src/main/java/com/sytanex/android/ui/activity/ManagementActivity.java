/*
 * Shows a paged list of notices for the tab checked in a radio group, with a pager of contact
 * pages as the list header, and records read notices for the first two tabs. Switching tabs, or
 * resuming after the community changed, calls resetData. That empties the list and contact pages
 * and requests page 1 of both. The notice request reuses one runnable behind a lock flag, and its
 * callback drops a reply whose type, community or page no longer match and asks again. Each
 * contact page that loads adds the next page until the page count is reached. Read ids live per
 * city and community in the shared config, which also drives the 居委会 red dot.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytanex.android.data.adapter.ManagementLinkmanAdapter;
import com.sytanex.android.data.adapter.ManagementNoticeAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ManagementLinkmanObject;
import com.sytanex.android.data.object.ManagementNoticeObject;
import com.sytanex.android.ui.activity.user.UserFeedbackActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.ManagementLinkmanRunnable;
import com.sytanex.android.ui.runnable.ManagementNoticeRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物管 tab：每个分类（0 物管 1 居委会 2 服务站 3 政务公告 4 系统公告）的公告列表，列表头是该分类的联系人（分页的 ViewPager）。
 */
public class ManagementActivity extends BaseActivity {
	private final static String mTag = "ManagementActivity";
	/** The tab index is the type sent for notices and contacts. */
	private static final int[] mTabIds = { R.id.management_wuguan, R.id.management_juweihui, R.id.management_fuwuzhan,
			R.id.management_zhengwugonggao, R.id.management_xitonggonggao };
	/** Feedback target per tab: 1 物管, 2 居委会, 4 平台 (see UserFeedbackActivity). */
	private static final int[] mFeedbackTypes = { 1, 2, 1, 2, 4 };

	private CustomProgressDialog mCustomProgressDialog;
	private ListView mListView;
	private TextView mTextNoInfoView;
	private View mFooterEnd;
	private Button mButtonMore;
	private ImageView mJuWeiHuiPop;// 居委会未读小红点
	private ManagementNoticeAdapter mManagementNoticeAdapter;
	private ManagementNoticeRunnable mManagementNoticeRunnable;
	/**
	 * True while a notice request runs; startManagementNoticeRunnable returns at once while it is
	 * set, and the callback clears it first.
	 */
	private boolean mManagementNoticeRunnableLock = false;

	/**
	 * Index of the checked tab, 0 to 4; it also indexes mFeedbackTypes and is sent as the type
	 * string.
	 */
	private int mType = 0;
	/**
	 * Next notice page to request, counted from 1; resetData sets it to 1 and only a successful
	 * reply advances it.
	 */
	private int mPage = 1;
	private int mPageSize = 10;
	/**
	 * Community the shown data belongs to; onResume compares it with the config to detect a
	 * change.
	 */
	private String mCommunityId;

	// 联系人
	private ViewPager mViewPager;
	private LinkPagerAdapter mLinkPagerAdapter;
	/**
	 * Contact pages in order, and a page's index plus one is its page number; a page removed from
	 * here has its late reply ignored.
	 */
	private List<View> mLinkPages = new ArrayList<View>();
	/**
	 * Contacts requested per contact page.
	 */
	private int mPageSizeLink = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		fillData();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		initHead();
		initContent();
		// resetData needs the views bound by initContent; startNewlyRunnable only checks the 居委会
		// red dot and runs apart from the list.
		resetData();
		startNewlyRunnable();
	}

	/**
	 * In the tab the home screen's top bar is shown. Opened from the home page there is none, so
	 * the own back button and title show.
	 */
	private void initHead() {
		// Equals is called on the constant, so a missing extra leaves the back button and title
		// hidden.
		if ("FromHomePage".equals(getIntent().getStringExtra("fromhome"))) {
			Button back = (Button) findViewById(R.id.common_top_back_btn);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(onClick);
			findViewById(R.id.common_top_title).setVisibility(View.VISIBLE);
		}
	}

	private void initContent() {
		mCommunityId = ManageData.mConfigObject.sCommunityId;

		RadioGroup group = (RadioGroup) findViewById(R.id.management_change_group);
		group.setOnCheckedChangeListener(onChecked);
		mJuWeiHuiPop = (ImageView) findViewById(R.id.management_juweihui_img);
		findViewById(R.id.manange_fankui).setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.manange_notice_listview);
		mTextNoInfoView = (TextView) findViewById(R.id.manange_notice_listview_no_info);

		View header = getLayoutInflater().inflate(R.layout.adapter_management_header_viewpager, null);
		mViewPager = (ViewPager) header.findViewById(R.id.management_viewpager);
		mLinkPagerAdapter = new LinkPagerAdapter();
		mViewPager.setAdapter(mLinkPagerAdapter);

		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);

		mManagementNoticeAdapter = new ManagementNoticeAdapter(mContext);
		// Header and footer are not selectable, so a row click always carries a notice.
		mListView.addHeaderView(header, null, false);
		mListView.addFooterView(mFooterEnd, null, false);
		mListView.setAdapter(mManagementNoticeAdapter);
		mListView.setOnItemClickListener(onItemClick);
	}

	/**
	 * 重新加载当前分类的联系人和公告
	 */
	private void resetData() {
		mPage = 1;
		mTextNoInfoView.setVisibility(View.GONE);
		mFooterEnd.setVisibility(View.GONE);
		mButtonMore.setVisibility(View.GONE);
		// Only the adapter's own notice list is emptied; the header and footer stay attached to
		// the ListView.
		CommonUtil.listClear(mManagementNoticeAdapter.mManagementNoticeObjects);
		mManagementNoticeAdapter.notifyDataSetChanged();

		mViewPager.setVisibility(View.VISIBLE);
		// After clearing, the new first page sits at index 0 and asks for contact page 1, and
		// replies for the old pages fail the contains check.
		mLinkPages.clear();
		addLinkPage();

		// If a request is still running, the lock makes this a no-op; that request's callback then
		// sees the changed type, community or page and asks again.
		startManagementNoticeRunnable();
	}

	/**
	 * "城市id_小区id=公告id#..." 串转成 Map
	 */
	private Map<String, String> readIdMap(String mapString) {
		// For "1_23=7#4_56=9#" the split gives 1_23→7 and 4_56→9. The empty piece after the last
		// '#' is dropped by split, and a piece without '=' is skipped.
		Map<String, String> map = new HashMap<String, String>();
		if (!CommonUtil.strIsNull(mapString)) {
			for (String s : mapString.split("#")) {
				String[] keyText = s.split("=");
				if (keyText.length >= 2) {
					map.put(keyText[0], keyText[1]);
				}
			}
		}
		return map;
	}

	private String getMsgMapKey() {
		// For city 1 and community 23 the key is "1_23", which keeps read ids apart per community.
		return String.format("%s_%s", ManageData.mConfigObject.sCityId, ManageData.mConfigObject.sCommunityId);
	}

	/**
	 * Stores the newest notice id read in 物管 (passed to the home page) or 居委会 (its red dot).
	 */
	private void saveUserRead(String id) {
		// Tabs 2 to 4 keep no read state, and an empty id is not stored.
		if (mType > 1 || CommonUtil.strIsNull(id)) {
			return;
		}
		// Tabs 0 and 1 each have their own string; rebuilding it keeps other communities' entries
		// and replaces only this key.
		Map<String, String> map = readIdMap(mType == 0 ? ManageData.mConfigObject.mUnreadManagementMsgIdMapString
				: ManageData.mConfigObject.mUnreadJuWeiHuiMsgIdMapString);
		map.put(getMsgMapKey(), id);
		StringBuffer sb = new StringBuffer();
		// Each entry is followed by '#', so the string ends in '#', which readIdMap's split
		// ignores.
		for (String key : map.keySet()) {
			sb.append(key + "=" + map.get(key));
			sb.append("#");
		}
		if (mType == 0) {
			ManageData.mConfigObject.mUnreadManagementMsgIdMapString = sb.toString();
		} else {
			ManageData.mConfigObject.mUnreadJuWeiHuiMsgIdMapString = sb.toString();
			// Reading the newest 居委会 notice hides its red dot at once.
			mJuWeiHuiPop.setVisibility(View.GONE);
		}
		ManageData.mConfigObject.save();
	}

	private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checkedId not in mTabIds, such as -1 when the group is cleared, leaves mType
			// unchanged but still reloads.
			for (int i = 0; i < mTabIds.length; i++) {
				if (mTabIds[i] == checkedId) {
					mType = i;
				}
			}
			resetData();
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, ManagementShowActivity.class);
			// Putting the object in the intent requires ManagementNoticeObject to be Serializable
			// or Parcelable.
			intent.putExtra("item", (ManagementNoticeObject) parent.getItemAtPosition(position));
			startActivity(intent);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_more_btn:
				// The callback sets the label back to "more", or to the load-error text.
				mButtonMore.setText(R.string.Common_Text_Loading);
				startManagementNoticeRunnable();
				break;
			case R.id.manange_fankui:// 反馈
				Intent intent = new Intent(mContext, UserFeedbackActivity.class);
				intent.putExtra("type", mFeedbackTypes[mType]);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// A community chosen elsewhere reloads everything.
		if (!ManageData.mConfigObject.sCommunityId.equals(mCommunityId)) {
			mCommunityId = ManageData.mConfigObject.sCommunityId;
			resetData();
			startNewlyRunnable();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismiss removes the dialog window, where hide would only conceal it, before the activity
		// is destroyed.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 公告列表
	 */
	private void startManagementNoticeRunnable() {
		if (mManagementNoticeRunnableLock)
			return;
		mManagementNoticeRunnableLock = true;
		mCustomProgressDialog.show();
		// One runnable is reused; the lock keeps a single run at a time, so its fields are
		// rewritten only between runs.
		if (mManagementNoticeRunnable == null) {
			mManagementNoticeRunnable = new ManagementNoticeRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					mCustomProgressDialog.hide();
					// The lock is cleared before the stale check, so the re-request below is not
					// blocked.
					mManagementNoticeRunnableLock = false;
					// The tab or community changed while loading: the reply is dropped and the
					// current page requested.
					if (!String.valueOf(mType).equals(mManagementNoticeRunnable.mType)
							|| !mCommunityId.equals(mManagementNoticeRunnable.mCommunityId)
							|| mPage != mManagementNoticeRunnable.mPage) {
						startManagementNoticeRunnable();
						return;
					}
					mButtonMore.setText(R.string.Common_Text_More);
					switch (msg.what) {
					case 1:
						List<ManagementNoticeObject> mlist = (List<ManagementNoticeObject>) msg.obj;
						if (mlist != null) {
							// The first notice of page 1 is the id stored as read.
							if (mPage == 1 && !mlist.isEmpty()) {
								saveUserRead(mlist.get(0).sId);
							}
							mManagementNoticeAdapter.mManagementNoticeObjects.addAll(mlist);
							// The received list is emptied once its items have moved into the
							// adapter.
							CommonUtil.listClear(mlist);
						}
						mManagementNoticeAdapter.notifyDataSetChanged();
						// msg.arg1 is the page count; mPage then names the next page.
						int vsmode = mPage >= msg.arg1 ? View.GONE : View.VISIBLE;
						mFooterEnd.setVisibility(vsmode);
						mButtonMore.setVisibility(vsmode);
						// For a page count of 3, page 2 arrives, 2 < 3 shows More and mPage
						// becomes 3; then page 3 arrives, 3 >= 3 hides it and mPage becomes 4.
						mPage++;
						break;
					case BaseRunnable.RESULT_EMPTY_DATA:// 无结果
						mFooterEnd.setVisibility(View.GONE);
						mButtonMore.setVisibility(View.GONE);
						// An empty later page just ends the list; only an empty first page shows
						// the no-info text.
						if (mPage == 1) {
							mTextNoInfoView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						// Any other result shows msg.obj as text. The More button becomes a retry
						// with mPage unchanged, so the same page is asked for again.
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						mFooterEnd.setVisibility(View.VISIBLE);
						mButtonMore.setText(R.string.Common_Text_LoadError);
						mButtonMore.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
		}
		// The callback compares these values with the current state to spot a stale reply.
		mManagementNoticeRunnable.mType = String.valueOf(mType);
		mManagementNoticeRunnable.mCity = ManageData.mConfigObject.sCity;
		mManagementNoticeRunnable.mCommunityId = mCommunityId;
		mManagementNoticeRunnable.mPage = mPage;
		mManagementNoticeRunnable.mPageSize = mPageSize;
		new Thread(mManagementNoticeRunnable).start();
	}

	/**
	 * 居委会最新公告 id：与已读的不同时显示小红点
	 */
	private void startNewlyRunnable() {
		// A new runnable is made on each call, with no lock, separate from the list request.
		ManagementNoticeRunnable newlyRunnable = new ManagementNoticeRunnable(new IRefreshUIContainer() {
			@Override
			public void refreshUI(Message msg) {
				if (msg.what == 1) {
					String id = (String) msg.obj;
					boolean unread = !CommonUtil.strIsNull(id)
							&& !id.equals(readIdMap(ManageData.mConfigObject.mUnreadJuWeiHuiMsgIdMapString).get(getMsgMapKey()));
					mJuWeiHuiPop.setVisibility(unread && mType != 1 ? View.VISIBLE : View.GONE);
				}
			}
		});
		newlyRunnable.mCaseType = 2;
		// Type "1" is the 居委会 tab's index; the reply's obj is read as the newest notice id string.
		newlyRunnable.mType = "1";
		newlyRunnable.mCity = ManageData.mConfigObject.sCity;
		newlyRunnable.mCommunityId = mCommunityId;
		new Thread(newlyRunnable).start();
	}

	/**
	 * 加一页联系人并请求它
	 */
	private void addLinkPage() {
		// Each page has its own grid and adapter, and its refresh button reloads only that page.
		final View page = getLayoutInflater().inflate(R.layout.adapter_management_header, null);
		GridView gridView = (GridView) page.findViewById(R.id.linkman_gridview);
		gridView.setAdapter(new ManagementLinkmanAdapter(mContext));
		// ColorDrawable(0) is fully transparent, so tapping a contact shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		page.findViewById(R.id.linkman_group_refresh_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startManagementLinkmanRunnable(page);
			}
		});
		mLinkPages.add(page);
		// Because getItemPosition returns POSITION_NONE, this rebuilds all pages.
		mLinkPagerAdapter.notifyDataSetChanged();
		startManagementLinkmanRunnable(page);
	}

	/**
	 * 联系人：页 page 的数据，有下一页时加上下一页
	 */
	private void startManagementLinkmanRunnable(final View page) {
		// The first page gets number 1. A page no longer in the list gets 0, but its reply is
		// dropped by the contains check.
		final int pageNum = mLinkPages.indexOf(page) + 1;
		final GridView gridView = (GridView) page.findViewById(R.id.linkman_gridview);
		final ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.linkman_group_progress_bar);
		final Button btnRefresh = (Button) page.findViewById(R.id.linkman_group_refresh_btn);
		progressBar.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);

		ManagementLinkmanRunnable linkmanRunnable = new ManagementLinkmanRunnable(new IRefreshUIContainer() {
			@SuppressWarnings("unchecked")
			@Override
			public void refreshUI(Message msg) {
				progressBar.setVisibility(View.GONE);
				// A page of an earlier tab or community is no longer shown.
				if (!mLinkPages.contains(page)) {
					return;
				}
				switch (msg.what) {
				case 1:
					List<ManagementLinkmanObject> mlist = (List<ManagementLinkmanObject>) msg.obj;
					ManagementLinkmanAdapter adapter = (ManagementLinkmanAdapter) gridView.getAdapter();
					adapter.mManagementLinkmanObjects.addAll(mlist);
					CommonUtil.listClear(mlist);
					adapter.notifyDataSetChanged();
					// msg.arg1 is read as the page count. Only the last page adds a next one, so
					// refreshing an earlier page adds no duplicate; with 3 pages, page 1 adds 2,
					// page 2 adds 3, and page 3 adds none.
					if (pageNum < msg.arg1 && pageNum == mLinkPages.size()) {
						addLinkPage();
					}
					break;
				case BaseRunnable.RESULT_EMPTY_DATA:// 没有联系人时收起列表头
					// An empty later page leaves the pager shown with the pages already loaded.
					if (pageNum == 1) {
						mViewPager.setVisibility(View.GONE);
					}
					break;
				default:
					// On failure the page's refresh button reappears for a retry.
					btnRefresh.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// The tab and community are taken at request time; the contains check covers any later
		// change.
		linkmanRunnable.mType = String.valueOf(mType);
		linkmanRunnable.mCid = mCommunityId;
		linkmanRunnable.mCity = ManageData.mConfigObject.sCity;
		linkmanRunnable.mCity_id = ManageData.mConfigObject.sCityId;
		linkmanRunnable.mPage = pageNum;
		linkmanRunnable.mPageSize = mPageSizeLink;
		new Thread(linkmanRunnable).start();
	}

	/**
	 * 联系人分页
	 */
	class LinkPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mLinkPages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is itself the key returned from instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt on every change, since a new tab replaces them all.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are built in addLinkPage; this only attaches the one at the given position.
			View view = mLinkPages.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
