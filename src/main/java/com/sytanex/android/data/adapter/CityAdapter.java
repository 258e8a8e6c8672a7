/*
 * Backs a sectioned city list in which header rows (isTagBar true, showing sLetter) sit among city
 * rows (showing sName). The list is either replaced as a whole by setList or seeded by setFist,
 * which makes the first two rows a header plus one city. getView picks the header or city layout
 * for each row, and isEnabled makes header rows unclickable. Row 1 falls back to a location-error
 * text when its name is empty.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.LinkedList;

public class CityAdapter extends BaseAdapter {
	public LinkedList<CityObject>  mCityList    = new LinkedList<CityObject>();
	public Context				   mContext;
	
	public  CityAdapter(Context context){
		mContext = context;
		CommonUtil.listClear(mCityList);
	}
	
	/**
	 * Maintains the top two rows. On an empty list it adds a header with item's letter, then a
	 * city row copied from item. Otherwise it takes rows 0 and 1 as already present and only
	 * overwrites row 1's name. Example: [header A, city X, ...] with an item named Y gives [header
	 * A, city Y, ...], and neither letter changes.
	 */
	public void setFist(final CityObject item){
		CityObject co = new CityObject();
		if(this.mCityList == null){
			mCityList = new LinkedList<CityObject>();
		}
		if(this.mCityList.isEmpty()){
			CityObject co2 = new CityObject();
			co2.isTagBar = true;
			co2.sLetter = item.sLetter;
			this.mCityList.add(co2);
			co.isTagBar = false;
			co.sLetter = item.sLetter;
			co.sName = item.sName;
			this.mCityList.add(co);
		}else{
			// Removing row 0 and adding it back leaves the order unchanged; this is only how
			// getFirst reaches row 1.
			CityObject co1 = this.mCityList.removeFirst();
			CityObject co2 = this.mCityList.getFirst();
			co2.sName = item.sName;
			this.mCityList.addFirst(co1);
		}
	}
	
	/**
	 * The caller's list object itself is adopted, so later changes to it show here. A null list
	 * becomes an empty one.
	 */
	public void setList(LinkedList<CityObject> mList){
		mCityList = mList == null ? new LinkedList<CityObject>() : mList;
	}
	
	
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * A header row returns false, so the list treats it as a separator that cannot be clicked.
	 * position must be below getCount, because getItem returns null beyond it.
	 */
	public boolean isEnabled(int position) {
		CityObject co = (CityObject) getItem(position);
		return !co.isTagBar;
	}
	
	public int getCount() {
		return mCityList == null ? 0 : mCityList.size();
	}

	public Object getItem(int paramInt) {
		return paramInt >= getCount() ? null : mCityList.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}
	
	/**
	 * Scratch fields shared by every getView call; each call resets them before use.
	 */
	CityObject    item    = null;
	ViewHolder mViewHolder   = null;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		mViewHolder = null;
		item = mCityList.get(position);
		if(convertView != null){
			mViewHolder =  (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		}else{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_city_change_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.contentll  = (LinearLayout) convertView.findViewById(R.id.contentll);
			mViewHolder.initialsll = (LinearLayout) convertView.findViewById(R.id.initialsll);
			mViewHolder.content    = (TextView)convertView.findViewById(R.id.city_name);
			mViewHolder.initials   = (TextView) convertView.findViewById(R.id.city_group_name);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// The header layout is hidden first because a recycled view may still show it from an
		// earlier header row.
		mViewHolder.initialsll.setVisibility(View.GONE);
		if (item.isTagBar) {
			mViewHolder.initials.setText(item.sLetter);
			mViewHolder.initialsll.setVisibility(View.VISIBLE);
			mViewHolder.contentll.setVisibility(View.GONE);
		} else {
			mViewHolder.content.setText(item.sName);
			mViewHolder.contentll.setVisibility(View.VISIBLE);
		}
		// Position 1 is the city row that setFist writes. When its name counts as null per
		// CommonUtil.isNull, a location-error string is shown instead.
		if(position == 1 && CommonUtil.isNull(item.sName)){
			mViewHolder.content.setText(R.string.City_Location_Error);
		}
		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout contentll;
		LinearLayout initialsll;
		TextView  content;
		TextView  initials;
	}
	
}
