/*
 * Lists stored push messages from the last ten days, ten per page, reading them from PushMsgModel
 * into HomeMorePushMsgAdapter. onCreate wires the back button and loads page one. The footer
 * button appends later pages through showList, and a tap opens the matching screen and marks the
 * message read. A confirmed long press deletes the message and reloads from page one. The page
 * counter and time cutoff are fields shared by all these paths.
 */
package com.sytanex.android.tools.pushmsg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.HomeMainActivity;
import com.sytanex.android.ui.activity.LotteryBusinessInfoActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserNoticeActivity;
import com.sytanex.android.ui.util.DialogUtil;

import java.util.List;

public class HomeMorePushMsgActivity extends BaseActivity {

	private ListView mListView;

	private HomeMorePushMsgAdapter mHomeMorePushMsgAdapter;

	private TextView mNoInfoView;
	
	private Button mButtonMore;

	private View mFooter;

	/**
	 * One-based page index for PushMsgModel.getList; the more button increments it and clearList
	 * resets it to 1.
	 */
	private int page = 1;
	private int pagesize = 10;
	
	private List<MsgObject> mList;
	
	/**
	 * Cutoff in epoch seconds, set once in initContent so every later page uses the same window.
	 */
	private int time;
	
	private Context mContext = this;

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MsgObject item = mHomeMorePushMsgAdapter.mList.get(position);
			Intent intent = null;
			// Types 1, 2, 3 and 6 open a detail screen that gets the message and its info id. Type
			// 4 switches tabs instead. Any other type does nothing and is not marked read.
			switch (item.sType) {
			case 1:
				intent = new Intent(mContext, LotteryBusinessInfoActivity.class);
				intent.putExtra("msg", item);
				break;
			case 4:
				// Type 4 marks the message read and closes this screen without recoloring the row,
				// since no intent is built.
				HomeMainActivity.mTabHost.setCurrentTab(3);
				PushMsgModel.updateMsg(item.sId, 1);
				finish();
				break;
			case 2:
			case 3:
			case 6:
				intent = new Intent(mContext, UserNoticeActivity.class);
				intent.putExtra("msg", item);
				break;
			default:
				break;
			}
			if (intent != null) {
				intent.putExtra("id", String.valueOf(item.sInfoId));
				if (intent != null) {
					startActivity(intent);
				}
				PushMsgModel.updateMsg(item.sId, 1);
				TextView typetitle = (TextView) view.findViewById(R.id.push_msg_type_title);
				TextView title = (TextView) view.findViewById(R.id.push_msg_title);
				// The tapped row is recolored as read in place, so the change shows without
				// rebinding the adapter.
				typetitle.setTextColor(mContext.getResources().getColor(
						R.color.push_msg_have_read));
				title.setTextColor(mContext.getResources().getColor(
						R.color.push_msg_have_read));
			}
		}
	};

	private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final MsgObject item = mHomeMorePushMsgAdapter.mList.get(position);
			DialogUtil.getINTERNAL().showYesNo(mContext, 0,
					R.string.Push_Msg_List_Delete,
					R.string.Push_Msg_List_Delete_Info,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PushMsgModel.deleteMsg(item.sId);
							// Deletion resets to page one and reloads only that page, so pages
							// loaded beyond it are dropped.
							clearList();
							showList();
						}
					});
			// The long press is handled, so no item click follows it.
			return true;
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_push_msg);
		setBaseInfo();
	}

	private void setBaseInfo() {
		initHead();
		initContent();
	}

	private void initHead() {
		Button mBackBtn = (Button) findViewById(R.id.home_more_suggest_back);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		mNoInfoView = (TextView) findViewById(R.id.push_msg_text_noinfo);
		mListView = (ListView) findViewById(R.id.push_msg_list);
		
		// 864000 seconds is ten days (10 × 86400), so only messages newer than now minus ten days
		// are listed.
		time = (int) (System.currentTimeMillis() / 1000) - 864000;
		List<MsgObject> mList = PushMsgModel.getList(1, time, page, pagesize);
		
		// With an empty first page the adapter and footer are never built, so onDestroy must check
		// the adapter for null.
		if (mList.size() < 1) {
			mNoInfoView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mFooter = getLayoutInflater().inflate(R.layout.adapter_common_footer, null);
			mButtonMore = (Button) mFooter.findViewById(R.id.common_more_btn);
			mButtonMore.setOnClickListener(onClick);
			mHomeMorePushMsgAdapter = new HomeMorePushMsgAdapter(this);
			mListView.addFooterView(mFooter);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setAdapter(mHomeMorePushMsgAdapter);
			mListView.setOnItemClickListener(onItemClick);
			mListView.setFocusable(false);
			mListView.setOnItemLongClickListener(onLongClick);
			
			// A short first page, e.g. 7 of 10, hides the more button; exactly 10 keeps it even if
			// no later page exists.
			if (mList.size() < pagesize) {
				mFooter.setVisibility(View.GONE);
				mButtonMore.setVisibility(View.GONE);
			}
			
			mHomeMorePushMsgAdapter.mList.addAll(mList);
			mHomeMorePushMsgAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_more_suggest_back:
				finish();
				break;
			case R.id.common_more_btn:
				mButtonMore.setText(R.string.Common_Text_Loading);
				page++;
				showList();
				break;
			default:
				break;
			}
		}
	};
	
	private void showList() {
		mList = PushMsgModel.getList(1, time, page, pagesize);
		// Each page is appended to the adapter's list. A short page hides the footer, while a full
		// one shows it again with its normal label in place of the loading text.
		if (mList.size() < pagesize) {
			mFooter.setVisibility(View.GONE);
			mButtonMore.setVisibility(View.GONE);
		} else {
			mFooter.setVisibility(View.VISIBLE);
			mButtonMore.setVisibility(View.VISIBLE);
			mButtonMore.setText(R.string.Common_Text_More);
		}
		mHomeMorePushMsgAdapter.mList.addAll(mList);
		mHomeMorePushMsgAdapter.notifyDataSetChanged();
	}
	
	private void clearList(){
		page = 1;
		mHomeMorePushMsgAdapter.mList.clear();
	}

	
	@Override
	protected void onDestroy() {
		if (mList != null) {
			mList.clear();
		}
		if (mHomeMorePushMsgAdapter != null && mHomeMorePushMsgAdapter.mList != null) {
			mHomeMorePushMsgAdapter.mList.clear();
		}
		super.onDestroy();
	}

}
