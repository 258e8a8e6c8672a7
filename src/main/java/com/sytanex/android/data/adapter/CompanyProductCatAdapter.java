/*
 * Binds a list of category objects to single-line rows that show each object's sName. It caches
 * one inflated row per position instead of recycling the view the list passes in. getView looks
 * the position up in the cache and, on a miss, inflates a row and tags it with its holder. It then
 * sets the text on every call, so a cached row always shows the current item at that position.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CompanyProductCatAdapter extends BaseAdapter {

	public Context mContext;
	public List<ConvenientShowCatObject> mConvenientShowCatObject = new ArrayList<ConvenientShowCatObject>();
	/**
	 * Keyed by position. Because this is a WeakHashMap, an entry may be dropped once nothing else
	 * holds its key, and getView then inflates that row again.
	 */
	public WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

	public CompanyProductCatAdapter(Context mContext) {
		this.mContext = mContext;
		CommonUtil.listClear(mConvenientShowCatObject);
	}

	@Override
	public int getCount() {
		return mConvenientShowCatObject == null ? 0 : mConvenientShowCatObject.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or past the end. A negative position still reaches
		// List.get.
		return position >= this.getCount() ? null : mConvenientShowCatObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// 每个位置使用缓存的视图，不复用传入的视图
		view = mWeakHashMap.get(position);
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.adapter_company_add_product_cat_item, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) view.findViewById(R.id.company_add_product_cat_item_name);
			view.setTag(mViewHolder);
			mWeakHashMap.put(position, view);
		}
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		mViewHolder.title.setText(mConvenientShowCatObject.get(position).sName);
		return view;
	}

	static class ViewHolder {
		TextView title;
	}

}
