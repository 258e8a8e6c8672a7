/*
 * Shows each keyword object's name in a fixed-size cell on a randomly chosen colored background.
 * getView ignores convertView and keeps one view per position in a weak map, so later calls for
 * that position reuse the same view. Items are appended through addLotteryBusinessKwsItem. mWidth
 * and mHeight must be set before the first getView, because a cell's size is fixed when it is
 * inflated.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Adapter
 */
public class LotteryBusinessKwsAdapter extends BaseAdapter{

	public Context mContext;
	public List<LotteryBusinessKwsObject> mLotteryBusinessKwsObjects = new ArrayList<LotteryBusinessKwsObject>();
	public int mPageCount = 0;
	public int mWidth = 0;
	public int mHeight = 0;

	/**
	 * Position-to-view cache. Weak keys let the garbage collector drop an entry, after which that
	 * position is inflated again and gets a new random color.
	 */
	WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
	  
	private FrameLayout.LayoutParams params;
	/**
	 * Six backgrounds, indexed 0 to 5 by the random pick in getView.
	 */
	private Integer[] shapes = {R.drawable.common_shape0,R.drawable.common_shape1,R.drawable.common_shape2,
			  R.drawable.common_shape3,R.drawable.common_shape4,R.drawable.common_shape5};
	
	private ViewHolder mViewHolder = null;

	public LotteryBusinessKwsAdapter(Context mContext) {
		this.mContext = mContext;
		CommonUtil.listClear(this.mLotteryBusinessKwsObjects);
	}

	@Override
	public int getCount() {
		return this.mLotteryBusinessKwsObjects == null ? 0 : this.mLotteryBusinessKwsObjects.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions past the end give null, while a negative position still reaches List.get and
		// throws.
		return position >= getCount() ? null : this.mLotteryBusinessKwsObjects.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mViewHolder = null;
		
		View view = mWeakHashMap.get(position);
		
		if (view != null) {
			mViewHolder = (ViewHolder) view.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			
			view = FrameLayout.inflate(this.mContext,R.layout.adapter_lottery_business_kws_item, null);
			
			// Four columns and five rows after 50 pixels are taken off; for example, an mWidth of
			// 450 gives cells 100 wide.
			int width = (this.mWidth - 50) / 4;
			int height = (this.mHeight - 50) / 5;
			
			// 创建新的 ViewHolder
			
			mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) view.findViewById(R.id.lottery_business_kws_title);
			mViewHolder.title.setWidth(width);
			mViewHolder.title.setHeight(height);
			
			// Math.random() is below 1, so the index is 0 to 5 and always within shapes.
			Integer iColor = Common.objectToInteger((int) (Math.random() * 6));
			mViewHolder.title.setBackgroundResource(shapes[iColor]);
			
			// 把 ViewHolder 设置到 convertView 的 Tag 属性
			
			view.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
			
			// 缓存
			
			mWeakHashMap.put(position, view);
		}

		// *** 更新view
		
		mViewHolder.title.setText(this.mLotteryBusinessKwsObjects.get(position).sName);
		
		view.setTag(R.id.Adapter_Tag_Position, position);
		
		return view;
	}
	
	/**
	 * 添加item
	 * @param lotteryBusinessKwsItem
	 */
	public void addLotteryBusinessKwsItem(LotteryBusinessKwsObject lotteryBusinessKwsItem) {
		// Only appends to the list, so a caller must call notifyDataSetChanged for a shown list to
		// refresh.
		this.mLotteryBusinessKwsObjects.add(lotteryBusinessKwsItem);
	}
	
	/**
	 * ViewHolder
	 */
	static class ViewHolder {

		TextView title;
	}
}
