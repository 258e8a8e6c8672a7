/*
 * Lists a fixed array of strings as text rows and marks one chosen row with a light grey
 * background. Every getView call inflates a new row. The chosen index comes from outside through
 * setSelectedPosition.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.ui.activity.R;

public class FirstListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mFirstGroup;
	/**
	 * -1 matches no position, so no row is marked until a selection is set. The setter does not
	 * redraw, so after changing it the caller must refresh the list, e.g. with
	 * notifyDataSetChanged.
	 */
	private int selectedPosition = -1;

	public FirstListAdapter(Context mContext, String[] mFirstGroup) {
		this.mContext = mContext;
		this.mFirstGroup = mFirstGroup;
	}

	@Override
	public int getCount() {
		return mFirstGroup.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the string at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.custom_firstlist_item, null);

		ViewHolder mHolder = new ViewHolder();
		mHolder.textView = (TextView) view.findViewById(R.id.firstList_textview);
		mHolder.layout = (LinearLayout) view.findViewById(R.id.colorlayout);
		view.setTag(mHolder);
		if (selectedPosition == position) {
			mHolder.textView.setTextColor(Color.BLUE);
			mHolder.layout.setBackgroundColor(Color.LTGRAY);
		} else {
			mHolder.textView.setTextColor(Color.WHITE);
			mHolder.layout.setBackgroundColor(Color.TRANSPARENT);
		}
		mHolder.textView.setText(mFirstGroup[position]);
		// This runs after the colour branch, so every row's text ends up black; only the
		// background tells the selected row apart.
		mHolder.textView.setTextColor(android.graphics.Color.BLACK);
		return view;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public static class ViewHolder {
		public TextView textView;
		public LinearLayout layout;
	}

}
