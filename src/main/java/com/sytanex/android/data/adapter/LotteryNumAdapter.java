/*
 * Binds official lottery numbers into list rows showing the number and a formatted time. getView
 * follows the usual recycling pattern. A row is inflated and its ViewHolder is stored as a tag
 * only when convertView is null. Otherwise the holder is read back from the recycled row. setTime
 * turns the stored seconds value into a year-month-day label.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class LotteryNumAdapter extends BaseAdapter {

	public Context mContext;
	
	public List<LotteryOfficialNumObject> mLotteryOfficialNumObjects = new ArrayList<LotteryOfficialNumObject>();
	
	public int mPageCount = 0;

	private LotteryOfficialNumObject item = null;
	
	private ViewHolder mViewHolder = null;
	
	public LotteryNumAdapter(Context context) {
		this.mContext = context;
		CommonUtil.listClear(this.mLotteryOfficialNumObjects);
	}

	@Override
	public int getCount() {

		return this.mLotteryOfficialNumObjects == null ? 0 : this.mLotteryOfficialNumObjects.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or beyond the count return null instead of throwing.
		return (position >= getCount()) ? null : mLotteryOfficialNumObjects.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Held in a field so the binding below reads the current item, and each call overwrites
		// it.
		item = this.mLotteryOfficialNumObjects.get(position);

		mViewHolder = null;

		if (convertView != null) {

			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
			
		} else {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_lottery_mylotterynumber_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.num = (TextView) convertView.findViewById(R.id.adapter_lottery_mylotterynumber_item_num);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.adapter_lottery_mylotterynumber_item_time);

			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}

		//*** 更新view
		
		mViewHolder.num.setText(this.item.cNumber);
		setTime(this.item.cTime,mViewHolder.time);

		convertView.setTag(R.id.Adapter_Tag_Position, position);

		return convertView;
	}

	/**
	 * 添加item
	 * @param phoneCatItem
	 */
	public void addPhoneCatItem(LotteryOfficialNumObject phoneCatItem) {
		this.mLotteryOfficialNumObjects.add(phoneCatItem);
	}

	/**
	 * 
	 * 设置时间
	 * @param cTime
	 * @param tv
	 */
	private void setTime(String cTime,TextView tv) {
		// cTime holds seconds since the epoch, so multiplying by 1000 gives milliseconds. A
		// non-numeric string makes Long.valueOf throw NumberFormatException.
		long ltime = Long.valueOf(cTime)*1000;
		Timestamp time = new Timestamp(ltime);
		// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. Fields use the
		// default time zone and are not zero-padded, so March shows as 3.
		tv.setText("时间："+(time.getYear()+1900)+"-"+(time.getMonth()+1)+"-"+(time.getDate()));
	}
	
	/**
	 * ViewHolder
	 */
	static class ViewHolder {
		
		TextView num;
		TextView time;
	}
}
