/*
 * Shows category objects as tiles, each with a title and an image requested through the app-wide
 * image loader. A new row is inflated on every getView call. Items enter through addPhoneCatItem
 * or through the static list field; for the newest adapter, both reach the same list.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ConvenientCatAdapter extends BaseAdapter {

	public Context mContext;
	/**
	 * Static, so it refers to the list of the most recently created adapter. Each adapter reads
	 * its own list, so a new adapter leaves the list of one already on screen untouched.
	 */
	public static List<ConvenientCatObject> mConvenientCatObjects;
	private final List<ConvenientCatObject> mItems;
	public int mPageCount = 0;
	public int mWidth = 0;
	public int mHeight = 0;

	public ConvenientCatAdapter(Context mContext) {
		this.mContext = mContext;
		mItems = new ArrayList<ConvenientCatObject>();
		// Anything added through the static field from now on lands in this adapter's list and
		// appears on its next redraw.
		mConvenientCatObjects = mItems;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or past the end, so a caller can probe past the list
		// without an index error.
		return position >= this.getCount() ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The passed-in view is ignored, so every call builds a new row and holder. Nothing from
		// an item shown earlier can carry over into this row.
		view = inflater.inflate(R.layout.adapter_convenient_cat_item, null);

		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.layout = (LinearLayout) view.findViewById(R.id.convenient_cat_layout);
		mViewHolder.title = (TextView) view.findViewById(R.id.convenient_cat_title);
		mViewHolder.pic = (ImageView) view.findViewById(R.id.convenient_cat_pic);
		mViewHolder.pic.setBackgroundResource(R.drawable.corners);
		view.setTag(mViewHolder);

		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.pic, mItems.get(position).cPic, -1);

		mViewHolder.title.setText(mItems.get(position).cTitle);
		return view;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		LinearLayout layout;

	}

	/**
	 * Appends to this adapter's list. The list redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void addPhoneCatItem(ConvenientCatObject item) {
		mItems.add(item);
	}

}
