/*
 * Shows a paged list of collection statistics and three totals, filtered by a date range, a data
 * type (0, 1 or 2 from the three search buttons) and an optional community id. Every filter change
 * goes through getData, which clears the list, resets mPage to 1, reads the date fields and, if
 * the dates pass checkTime, calls startCompanyCollectRunnable. That method copies the current
 * filters into one reused CompanyCollectRunnable and runs it on a new thread. Its refreshUI
 * callback appends rows, updates the totals and paging footer, and releases
 * CompanyCollectRunnableLock. The lock allows one request at a time, and mReloadPending makes a
 * request begun under an old filter restart with the new one.
 */
package com.sytanex.android.ui.activity.company;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.CompanyCollectAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.CommunityActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.company.CompanyCollectRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.math.BigDecimal;
import java.util.List;

/**
* @declare 企业数据统计-收藏  
 */
public class CompanyCollectActivity extends BaseActivity {
	private static final int DATE_DIALOG_START = 0;
	private static final int DATE_DIALOG_END = 1;
	/**
	 * Percentage read from the "return" extra; getPirce applies it to the total price.
	 */
	private int sReturn = 0;
	/**
	 * City read from the intent and passed on to the community picker.
	 */
	private int sCity = 0;
	/**
	 * Total price parsed from the last successful page and kept for getPirce.
	 */
	private double mTotalNumberDl = 0;
	private TextView mStartTime; // 开始时间
	private TextView mEndTime; // 截至时间
	private TextView mTotalNum; // 总导入数量
	private TextView mTotalNumber; // 总标准价格
	private TextView mTotalNumBiLi; // 总价格
	private LinearLayout mSearchBtnAll; // 全部数据
	private LinearLayout mSearchBtnDuiJiang; // 对讲数据
	private LinearLayout mSearchBtnBianMing; // 编码数据
	private LinearLayout mChangeCommnity;
	private TextView mCommnity;
	private TextView mNoInfoTextView;
	private ListView mListView; // ListView控件
	private View mFooterEnd; // ListView FooterView控件
	private TextView mButtonMore; // ListView 获取更多控件
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * True while a request is in flight; startCompanyCollectRunnable ignores calls until refreshUI
	 * clears it.
	 */
	private boolean CompanyCollectRunnableLock = false;
	/**
	 * Next page to request. Page 1 is a fresh load, which shows the progress dialog and scrolls to
	 * the top.
	 */
	private int mPage = 1;
	private int mPageSize = 10;
	private CompanyCollectRunnable mCompanyCollectRunnable;
	private CompanyCollectAdapter mCompanyCollectAdapter;
	private TextView timeView = null;
	private String mStartTimeStr = "";
	private String mEndTimeStr = "";
	/**
	 * Data type sent with each request: 0 for the all button, 1 for the bianming button and 2 for
	 * the duijiang button.
	 */
	private int type = 0;
	/**
	 * Community id filter; null means no community is chosen, shown as 不限.
	 */
	private String xid = null;
	private String xname = "不限";
	/**
	 * Set when filters change during a request, so that request's result is dropped and a new
	 * request is started.
	 */
	private boolean mReloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_collect);
		fillData();
		startCompanyCollectRunnable();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		sReturn = this.getIntent().getIntExtra("return", 0);
		sCity = this.getIntent().getIntExtra("sCity", 0);
		initTitle();
		initHead();
		initContent();
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.Company_Collect_Top_Title));
	}

	private void initHead() {
		mStartTime = (TextView) findViewById(R.id.company_collect_start_time);
		mEndTime = (TextView) findViewById(R.id.company_collect_end_time);
		mTotalNum = (TextView) findViewById(R.id.company_collect_total_num);
		mTotalNumber = (TextView) findViewById(R.id.company_collect_total_number);
		mSearchBtnAll = (LinearLayout) findViewById(R.id.company_collect_allsearch_btn);
		mChangeCommnity = (LinearLayout) findViewById(R.id.Company_Collect_Xiaoqull);
		mCommnity = (TextView) findViewById(R.id.Company_Collect_Xiaoqu);
		mSearchBtnDuiJiang = (LinearLayout) findViewById(R.id.company_collect_duijiang_search_btn);
		mSearchBtnBianMing = (LinearLayout) findViewById(R.id.company_collect_bianming_search_btn);
		mTotalNumBiLi = (TextView) findViewById(R.id.company_collect_total_num_bili);
		type = 0;
		mSearchBtnAll.setBackgroundResource(R.drawable.chaxun_hover);
		mSearchBtnDuiJiang.setBackgroundResource(R.drawable.chaxun);
		mSearchBtnBianMing.setBackgroundResource(R.drawable.chaxun);
		mSearchBtnAll.setOnClickListener(onClick);
		mEndTime.setOnClickListener(onClick);
		mStartTime.setOnClickListener(onClick);
		mChangeCommnity.setOnClickListener(onClick);
		mSearchBtnDuiJiang.setOnClickListener(onClick);
		mSearchBtnBianMing.setOnClickListener(onClick);
	}

	private void initContent() {
		mListView = (ListView) findViewById(R.id.common_list_view_show);
		mFooterEnd = getLayoutInflater().inflate(R.layout.adapter_common_footer,
				null);
		// The footer button stays hidden until a page reports more data or a failure.
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.common_more_btn);
		mButtonMore.setText(R.string.Common_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		mCompanyCollectAdapter = new CompanyCollectAdapter(mContext);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mFooterEnd);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mCompanyCollectAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setFocusable(false);
		mNoInfoTextView = (TextView) findViewById(R.id.common_list_view_no_info);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: // 返回事件
				finish();
				break;
			// Loads the next page with the current filters; mPage was already advanced by the last
			// success.
			case R.id.common_more_btn: // 更多事件
				mButtonMore.setText(R.string.Common_Text_Loading);
				startCompanyCollectRunnable();
				break;
			case R.id.company_collect_allsearch_btn:
				mChangeCommnity.setVisibility(View.VISIBLE);
				type = 0;
				mSearchBtnAll.setBackgroundResource(R.drawable.chaxun_hover);
				mSearchBtnDuiJiang.setBackgroundResource(R.drawable.chaxun);
				mSearchBtnBianMing.setBackgroundResource(R.drawable.chaxun);
				getData();
				break;
			// Duijiang data ignores the community, so the chosen id is cleared and the picker
			// hidden before reloading.
			case R.id.company_collect_duijiang_search_btn:
				xid = null;
				mCommnity.setText("不限");
				mChangeCommnity.setVisibility(View.GONE);
				type = 2;
				mSearchBtnDuiJiang.setBackgroundResource(R.drawable.chaxun_hover);
				mSearchBtnBianMing.setBackgroundResource(R.drawable.chaxun);
				mSearchBtnAll.setBackgroundResource(R.drawable.chaxun);
				getData();
				break;
			case R.id.company_collect_bianming_search_btn:
				mChangeCommnity.setVisibility(View.VISIBLE);
				type = 1;
				mSearchBtnBianMing.setBackgroundResource(R.drawable.chaxun_hover);
				mSearchBtnDuiJiang.setBackgroundResource(R.drawable.chaxun);
				mSearchBtnAll.setBackgroundResource(R.drawable.chaxun);
				getData();
				break;
			// timeView tells onCreateDialog which field the date picker writes into.
			case R.id.company_collect_start_time:
				timeView = mStartTime;
				showDialog(DATE_DIALOG_START);
				break;
			case R.id.company_collect_end_time:
				timeView = mEndTime;
				showDialog(DATE_DIALOG_END);
				break;
			case R.id.Company_Collect_Xiaoqull:
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("changecommunity", "collect");
				intent.putExtra("sCity",sCity);
				// The chosen community comes back in onActivityResult under this request code.
				startActivityForResult(intent,
						R.id.requestcode_collect_getcommunity);
				break;
			}
		}
	};

	private void startCompanyCollectRunnable() {
		// Calls made while locked are dropped; getData sets mReloadPending so that its change is
		// not lost.
		if (!CompanyCollectRunnableLock) {
			if (mPage == 1) {
				mCustomProgressDialog.show();
			}
			CompanyCollectRunnableLock = true;
			// One runnable is created and reused; its fields are rewritten below before each new
			// thread.
			if (mCompanyCollectRunnable == null) {
				mCompanyCollectRunnable = new CompanyCollectRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// This result belongs to an old filter. It is discarded, the lock
								// is released, and the request reruns with the current page (reset
								// to 1) and the current filters.
								if (mReloadPending) {
									mReloadPending = false;
									CompanyCollectRunnableLock = false;
									startCompanyCollectRunnable();
									return;
								}
								switch (msg.what) {
								// No break: a failure shows the retry button and then also toasts
								// msg.obj, like any other code.
								case 0: // 获取失败
									mListView.setVisibility(View.VISIBLE);
									mFooterEnd.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Common_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
								default: // 其他
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									break;
								case 1: // 获取成功
									@SuppressWarnings("unchecked")
									List<Object> arrayObject = (List<Object>) msg.obj;
									mTotalNum.setText((String) arrayObject.get(1));
									mTotalNumber.setText((String) arrayObject.get(2));
									// A total that does not parse becomes 0.0, so the ratio shows
									// 0.00.
									mTotalNumberDl = CommonUtil.strToDouble(arrayObject.get(2).toString(), 0.0);
									BigDecimal bd = getPirce();
									mTotalNumBiLi.setText(""+bd);
									mButtonMore.setText(R.string.Common_Text_More);
									// Rows are appended, so page 2 follows page 1; getData clears
									// the list before a new filter is applied.
									mCompanyCollectAdapter.mCompanyCollectObjects.addAll((List) arrayObject.get(0));
									mCompanyCollectAdapter.notifyDataSetChanged();
									mListView.setVisibility(View.VISIBLE);
									mNoInfoTextView.setVisibility(View.GONE);
									if (mPage == 1) {
										mListView.setSelection(0);
									}
									// msg.arg1 is treated as the last page. With arg1 = 3, loading
									// page 3 hides the footer, while pages 1 and 2 leave the more
									// button visible.
									if (mPage >= msg.arg1) {
										mFooterEnd.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
									} else {
										mFooterEnd.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
									}
									// The page number advances only on success, so a failed page
									// is retried with the same number.
									mPage++;
									break;
								// On an empty result the totals drop to zero. The empty-list
								// message replaces the list only on page 1, so earlier rows stay
								// visible if a later page comes back empty.
								case BaseRunnable.RESULT_EMPTY_DATA: // 无记录
									mFooterEnd.setVisibility(View.GONE);
									mTotalNum.setText("0");
									mTotalNumber.setText("0");
									mTotalNumBiLi.setText("0");
									if (mPage == 1) {
										mButtonMore.setVisibility(View.GONE);
										mListView.setVisibility(View.GONE);
										mNoInfoTextView.setVisibility(View.VISIBLE);
									}
									break;
								}
								// Reached after every result code, releasing the dialog and the
								// lock.
								mCustomProgressDialog.hide();
								CompanyCollectRunnableLock = false;
							}
						});
			}
			// Filters are copied when the request starts, so later edits to the fields do not
			// affect this request.
			mCompanyCollectRunnable.mOperation = "alllist";
			mCompanyCollectRunnable.mPage = mPage;
			mCompanyCollectRunnable.mPageSize = mPageSize;
			mCompanyCollectRunnable.mStartTime = mStartTimeStr;
			mCompanyCollectRunnable.mEndTime = mEndTimeStr;
			mCompanyCollectRunnable.mType = type;
			mCompanyCollectRunnable.mXid = xid;
			mCompanyCollectRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			Thread mLoadingThread = new Thread(mCompanyCollectRunnable);
			mLoadingThread.start();
		}
	}
	

	/**
	 * Returns 0 when either date is empty, so a missing date lets the request run without a date
	 * check. Otherwise the code comes from CommonUtil.checkStrTime, and getData maps it to a
	 * message.
	 */
	private int checkTime(String startTime, String endTime) {
		if (!CommonUtil.isNull(startTime) && !CommonUtil.isNull(endTime)) {
			return CommonUtil.checkStrTime(startTime, endTime);
		}
		return 0;
	}

	/**
	 * 初始化数据
	 */
	private void getData() {
		// 重新填充数据的时候一定要先清除原有的数据
		CommonUtil.listClear(mCompanyCollectAdapter.mCompanyCollectObjects);
		mListView.clearTextFilter();
		mPage = 1;
		// Dates are read from the fields here, after a date dialog may have changed them.
		getContent();
		int id = checkTime(mStartTimeStr, mEndTimeStr);
		// A nonzero code only shows a toast; the list has already been cleared and stays empty.
		switch (id) {
		case 0:
			// If a request is running, the call below does nothing; this flag makes refreshUI
			// rerun the request with these filters once the running one ends.
			if (CompanyCollectRunnableLock) {
				mReloadPending = true;
			}
			startCompanyCollectRunnable();
			break;
		case -1:
			mApplicationUtil.ToastShow(mContext,
					"开始时间 或者 结束时间格式错误！");
			break;
		case 1:
			mApplicationUtil.ToastShow(mContext, "开始时间不能大于当前时间！");
			break;
		case 2:
			mApplicationUtil.ToastShow(mContext, "开始时间不能大于结束时间！");
			break;
		default:
			mApplicationUtil.ToastShow(mContext, "错误！");
			break;
		}
	}

	/**
	 * 获取开始时间和结束时间
	 */
	private void getContent() {
		mStartTimeStr = Common.strTrim(mStartTime.getText().toString());
		mEndTimeStr = Common.strTrim(mEndTime.getText().toString());
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed here so it does not outlive the activity window.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity caches each dialog by id, so each picker is bound to whichever field
		// timeView held when that picker was first shown. Using two ids keeps the start and end
		// pickers apart.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_START:
		case DATE_DIALOG_END:
			dialog = CommonUtil.createDialog(mContext, timeView);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.requestcode_collect_getcommunity: // 获取小区列表
				xname = data.getStringExtra("communityName");
				xid = data.getStringExtra("communityId");
				// An empty name shows 不限, and an empty id becomes null, meaning no community
				// filter.
				xname = !CommonUtil.isNull(xname) ? xname : "不限";
				xid = !CommonUtil.isNull(xid) ? xid : null;
				mCommnity.setText(xname);
				getData();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Computes sReturn percent of the total price, rounded half up to two places. For example,
	 * sReturn 12 and a total of 345.6 give 41.472, shown as 41.47.
	 */
	private BigDecimal getPirce(){
		double bf = sReturn*mTotalNumberDl/100;
		return new BigDecimal(bf).setScale(2, BigDecimal.ROUND_HALF_UP);
	}


	
}
