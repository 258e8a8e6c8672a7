/*
 * Binds communities to rows showing title, address and distance, plus an image shown only when
 * sRecomment equals 1. Rows reuse recycled views through a ViewHolder stored under the
 * Adapter_Tag_ViewHolder tag. Each row is also tagged with its list position.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.object.CommunityObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {
	public List<CommunityObject> 				mCommunityObjects = new ArrayList<CommunityObject>();
	public Context								mContext;
	
	public CommunityAdapter(Context context){
		mContext = context;
		CommonUtil.listClear(mCommunityObjects);
	}
	
	public int getCount() {
		return mCommunityObjects == null ? 0 : mCommunityObjects.size();
	}

	public Object getItem(int paramInt) {
		return paramInt >= getCount() ? null : mCommunityObjects.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}
	
	/**
	 * Scratch fields reset at the start of every getView call rather than kept per row.
	 */
	CommunityObject  item       = null;
	ViewHolder		viewHolder  = null;
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		item = mCommunityObjects.get(position);
		viewHolder = null;
		// A non-null convertView is taken to be a row this adapter inflated, since its holder is
		// read back from the tag without a check.
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		}else{
			viewHolder = new ViewHolder();
			convertView       = LayoutInflater.from(mContext).inflate(R.layout.adapter_community_change_item, null);
			viewHolder.community_name     = (TextView)convertView.findViewById(R.id.community_name);
			viewHolder.community_address  = (TextView)convertView.findViewById(R.id.community_address);
			viewHolder.community_distance = (TextView)convertView.findViewById(R.id.community_distance);
			viewHolder.community_img      = (ImageView)convertView.findViewById(R.id.community_open_img);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, viewHolder);
		}
		viewHolder.community_name.setText(item.sTitle);
		viewHolder.community_address.setText(item.sAddress);
		// The string "-1" in sDistance2 marks an unknown distance and is replaced by a text
		// resource. sDistance2 has to be non-null because equals is called on it.
		if(item.sDistance2.equals("-1")){
			viewHolder.community_distance.setText(( R.string.Dont_Know_The_Distance));
		}else{
			viewHolder.community_distance.setText(item.sDistance2);
		}
		// Visibility is set in both branches so that a recycled row does not carry over the image
		// state of another community.
		if(item.sRecomment == 1){
			viewHolder.community_img.setVisibility(View.VISIBLE);
		}else{
			viewHolder.community_img.setVisibility(View.GONE);
		}
		// The position goes under its own tag id, apart from the holder, so any code holding the
		// row view can read back its index.
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}

	static class ViewHolder {
		TextView community_name;
		TextView community_address;
		TextView community_distance;
		ImageView community_img;
	}
	
}
