/*
 * Lists a user's saved shops, each row showing an asynchronously loaded logo, a title and an
 * address. Items are appended through addPhoneCatItem into a static list shared by every instance;
 * each constructor creates that list if needed and passes it to CommonUtil.listClear. getView
 * binds rows from it, using a ViewHolder cached on each inflated row.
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

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserConBusObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class UserConBusAdapter extends BaseAdapter {
	
	public Context mContext;//AdapterView上下文
	
	/**
	 * Static, so every adapter instance reads and writes the same list, and each new adapter's
	 * constructor hands it to CommonUtil.listClear.
	 */
	public static List<UserConBusObject> mUserConBusObjects;//收藏的店铺列表
	
	public int mPageCount = 0;//总的页数
	
	public int mRow_count;//总的数量
	
	private UserConBusObject item = null;//项目

	private ViewHolder mViewHolder = null;//视图容器
	
	/**
	 * 初始化
	 * @param context
	 */
	public UserConBusAdapter(Context context) {
		mContext = context;
		if(mUserConBusObjects == null){
			mUserConBusObjects = new ArrayList<UserConBusObject>();
		}
		CommonUtil.listClear(mUserConBusObjects);
	}

	@Override
	public int getCount() {
		return (mUserConBusObjects == null)? 0 : mUserConBusObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= getCount())?null:mUserConBusObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// item is a field overwritten on every bind; a position outside the list makes get throw.
		item = mUserConBusObjects.get(position);
		
		mViewHolder = null;
		
		if(convertView!=null){
			mViewHolder = (ViewHolder)convertView.getTag(R.id.Adapter_Tag_ViewHolder) ;	
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_conbus_item, null);	
			mViewHolder = new ViewHolder();	
			mViewHolder.logo = (ImageView)convertView.findViewById(R.id.logo);
			mViewHolder.title = (TextView)convertView.findViewById(R.id.title);
			mViewHolder.address = (TextView)convertView.findViewById(R.id.address);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);		
		}	
		
		// Resetting the tag and showing the placeholder first means a recycled row does not keep
		// the previous shop's logo while the new one loads.
		clearHolderCache(mViewHolder);
		
		setImageView(item.sLogo,mViewHolder.logo);
		mViewHolder.title.setText(item.sTitle);
		mViewHolder.address.setText(item.sAddress);
		
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	
	/**
	 * 清空缓存
	 * @param mViewHolder
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		mViewHolder.logo.setTag(null);	
		mViewHolder.logo.setImageResource(R.drawable.case_listpic_load);
	}

	public static class ViewHolder {  
        public ImageView logo;
        public TextView title;  
        public TextView address;
        public LinearLayout userlist;
    };  
	
	/**
	 * 添加收藏店铺
	 * @param item
	 */
	public void addPhoneCatItem(UserConBusObject item){
		// Appends without notifying observers, so notifyDataSetChanged must follow for the item to
		// appear.
		mUserConBusObjects.add(item);
	}
    
    /**
     * 设置图片
     * @param path
     * @param img
     */
    private void setImageView(String path, ImageView img) {
		img.setTag(path);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(img, path, -1);
	}
}
