/*
 * Feeds a list of news entries to a ListView, each NeighborhoodResultObject supplying a
 * follow-state icon, a title and a time. Items are appended through addPhoneCatItem to a static
 * list that all instances share and that each constructor clears. getView reuses rows through the
 * ViewHolder tag and rebinds all three views on every call.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class UserNewsAdapter extends BaseAdapter {
	public int mPageCount = 0;
	public Context mContext;// 上下文 
	/**
	 * Static, so all instances share it; it is created on first construction and emptied by every
	 * construction after.
	 */
	public static List<NeighborhoodResultObject> mNeighborhoodResultObjects; 
	private NeighborhoodResultObject item =null;//数据对象
	private ViewHolder mViewHolder =null;//ViewHolder对象
	public UserNewsAdapter(Context context) {
		super();
		mContext = context;
		if (mNeighborhoodResultObjects == null	) 
			mNeighborhoodResultObjects = new ArrayList<NeighborhoodResultObject>();
		CommonUtil.listClear(mNeighborhoodResultObjects);
	}
	/**
	 * 方法描述：获取所有item总数
	 */
	@Override
	public int getCount() {
		return mNeighborhoodResultObjects == null ? 0	: mNeighborhoodResultObjects.size();
	}
	/**
	 * 	 方法描述：根据position得到item
	 *   @return item对象
	 */
	@Override
	public Object getItem(int position) {
		// Only positions at or past the end return null.
		return position >= getCount() ? null : mNeighborhoodResultObjects.get(position);
	}
	/**
	 * 	 方法描述：得到item的id
	 *   @return item的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 	 方法描述：核心方法(one item)
	 */ 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item= mNeighborhoodResultObjects.get(position);//得到item对象
		mViewHolder = null;//置ViewHolder对象为null
		// Reused rows carry their ViewHolder, so the three child lookups happen once per inflated
		// row.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);//得到ViewHolder对象
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_news_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.imageflag = (ImageView) convertView.findViewById(R.id.adapter_user_news_item_image);//标记图片ImageView
			mViewHolder.content = (TextView) convertView.findViewById(R.id.adapter_user_news_item_messagetype);//标题内容TextView
			mViewHolder.time = (TextView) convertView.findViewById(R.id.adapter_user_news_item_time);//时间TextView
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);//把ViewHolder对象绑定到convertView
		}
		// The icon is set on every bind in either branch, so a recycled row never keeps the
		// previous item's follow state; only sConcern equal to 1 counts as followed.
		if(1==item.sConcern)//判断是否关注
			mViewHolder.imageflag.setBackgroundResource(R.drawable.collect);//是，显示关注的图片
		else mViewHolder.imageflag.setBackgroundResource(R.drawable.collectico);//否，显示没有关注的图片
		mViewHolder.content.setText(item.sTitle);//设置标题内容
		mViewHolder.time.setText(item.sTime);//设置时间内容
		convertView.setTag(R.id.Adapter_Tag_Position, position);//把position绑定到convertView
		return convertView;//返回convertView对象
	}

	/**
	 * 方法描述：加入item对象
	 */
	public void addPhoneCatItem(NeighborhoodResultObject item) {

		// The ListView shows the added item only once notifyDataSetChanged is called.
		mNeighborhoodResultObjects.add(item);
	}
	/**
	 * 方法描述：内部类摘要:保存各个控件
	 */
	static class ViewHolder{
		ImageView imageflag;//标记图片ImageView
		TextView content;//标题内容TextView
		TextView time;//时间TextView
	}
}
