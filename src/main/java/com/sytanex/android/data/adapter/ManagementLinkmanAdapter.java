/*
 * Backs a contact list for management staff, each row showing an async-loaded head image, name,
 * position, duty text, open time and a phone button that dials the number shown on it. getView
 * inflates a fresh row on every call, ignoring convertView, and the ViewHolder is stored as a tag
 * but never read back. Rows are appended with addManagementLinkmanItem, and the constructor clears
 * the adapter's own list.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.object.ManagementLinkmanObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ManagementLinkmanAdapter extends BaseAdapter {

	public List<ManagementLinkmanObject> mManagementLinkmanObjects = new ArrayList<ManagementLinkmanObject>();
	public Context mContext;
	public int mPageCount = 0;
	public int mWidth = 0;
	public int mHeight = 0;
	/**
	 * Public flag that nothing in this class reads.
	 */
	public boolean isConvenient = false;
 
	static  class ViewHolder{
		ImageView head;
		TextView name;
		TextView descript;
		TextView open_time;
		TextView duty;
		TextView position;
		TextView tishi;
		Button phone;
		
		
	}

	public ManagementLinkmanAdapter(Context context) {
		this.mContext = context;
		CommonUtil.listClear(mManagementLinkmanObjects);
	}

	@Override
	public int getCount() {
		// The null guard makes a missing list report zero rows.
		return mManagementLinkmanObjects == null ? 0
				: mManagementLinkmanObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mManagementLinkmanObjects
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每个ListItem的具体实现
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int Rid = R.layout.adapter_management_linkman_list_item;
		// convertView is always replaced by a fresh inflation, so scrolling never reuses views.
		convertView = LayoutInflater.from(mContext).inflate(Rid, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.name = (TextView) convertView.findViewById(R.id.management_linkman_name);
		mViewHolder.descript=(TextView) convertView.findViewById(R.id.management_linkman_descript);
		mViewHolder.open_time=(TextView) convertView.findViewById(R.id.management_linkman_open_time);
		mViewHolder.tishi=(TextView) convertView.findViewById(R.id.management_linkman_tishi);
		mViewHolder.position = (TextView) convertView.findViewById(R.id.management_linkman_position);
		mViewHolder.phone=(Button) convertView.findViewById(R.id.management_linkman_phone);
		mViewHolder.phone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The number dialed is taken from the button's own text, which is set from sPhone
				// further down, so changing that text changes what is dialed.
				TextView btn = (TextView) v;
				String num = btn.getText().toString();
				CommonUtil.startPhoneDial(mContext, num);
			}});
		mViewHolder.head = (ImageView) convertView.findViewById(R.id.management_linkman_head);
		
		convertView.setTag(mViewHolder);
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(
				mViewHolder.head, mManagementLinkmanObjects.get(position).sHead,-1);
			
		mViewHolder.name.setText(mManagementLinkmanObjects.get(position).sName);
		mViewHolder.position.setText(mManagementLinkmanObjects.get(position).sPostion);
		// The descript view is filled with sDuty; the holder's duty field is never looked up or
		// set.
		mViewHolder.descript.setText(mManagementLinkmanObjects.get(position).sDuty);
		mViewHolder.open_time.setText(mManagementLinkmanObjects.get(position).sOpenTime);
		mViewHolder.phone.setText(mManagementLinkmanObjects.get(position).sPhone);
		return convertView;
	}

	// 添加列表
	public void addManagementLinkmanItem(ManagementLinkmanObject item) {
		// Appends without calling notifyDataSetChanged.
		mManagementLinkmanObjects.add(item);
	}

}
