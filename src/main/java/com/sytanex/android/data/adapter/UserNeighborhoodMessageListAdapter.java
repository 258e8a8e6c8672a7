/*
 * Feeds a chat-style message list to a ListView, where each UserNeighborhoodMessageListObject is
 * drawn as either a sent bubble or a received bubble depending on isSend. Messages are appended
 * through addItem to a static LinkedList shared by all instances. The constructor clears that list
 * along with the static time map and the last-time string. getView reuses rows via a ViewHolder
 * tag, resets both avatars, binds one side, then calls setTime to decide whether the row's time
 * bar shows. setTime reads and fills mListPoistion, which maps each time string to the id of the
 * message that owns its time bar, so that map grows only as rows are bound.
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

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 消息 listView的Adapter
 */
public class UserNeighborhoodMessageListAdapter extends BaseAdapter {
	public Context mContext;// 上下文
	/**
	 * Static, so every instance shares one list; LinkedList.get walks its nodes, so each lookup
	 * costs time linear in the position.
	 */
	public static LinkedList<UserNeighborhoodMessageListObject> mList = new LinkedList<UserNeighborhoodMessageListObject>();// 存放UserNeighborhoodMessageObject对象的集合
	/**
	 * Maps a time string to the cId of the message whose row shows that time bar; entries are
	 * removed only by the constructor's clear.
	 */
	public static HashMap<String, String> mListPoistion = new HashMap<String, String>();
	public int mPageCount = 0;
	private UserNeighborhoodMessageListObject unmlo = null;// 数据对象
	private ViewHolder mViewHolder = null;// ViewHolder对象
	/**
	 * Static, and reset by the constructor together with the list and mListPoistion.
	 */
	private static String time="";
	private int pos;
	public static class ViewHolder {
		public TextView time;//时间
		public LinearLayout receivelayout;//接收布局
		public TextView receivename;//接收消息好友名字
		public ImageView receiveuserimg;//接收消息好友头像
		public TextView receivecontent;//接收消息好友聊天内容
		public LinearLayout sendlayout;//发送布局
		public ImageView senduserimg;//发送用户头像
		public TextView sendcontent;//发送内容
		public LinearLayout timell;
	}
	public UserNeighborhoodMessageListAdapter(Context context) {
		super();
		mContext = context;
		// Clearing the shared static state resets it for every instance, including any adapter
		// still attached to a list.
		CommonUtil.listClear(mList);
		CommonUtil.mapClear(mListPoistion);
		time="";
	}
	/**
	 *  方法描述：获取所有item总数
	 */
	@Override
	public int getCount() {
		return mList.size();
	}
	/**
	 * 	 方法描述：根据position得到item
	 */
	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mList.get(position);
	}
	/**
	 * 	 方法描述：得到item的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 	 方法描述：核心方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions skip binding and return convertView as it was passed, which may
		// be null.
		if( position >= 0 && position < mList.size() ){
			mViewHolder = null;
			unmlo = mList.get(position);
			if (convertView != null) {
				mViewHolder = (ViewHolder) convertView
						.getTag(R.id.Adapter_Tag_ViewHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_neighborhood_list_message_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.timell = (LinearLayout) convertView.findViewById(R.id.adapter_neighborhood_list_timell);
				mViewHolder.time = (TextView) convertView
						.findViewById(R.id.adapter_neighborhood_list_time);// 时间TextView
				mViewHolder.receivelayout = (LinearLayout) convertView
						.findViewById(R.id.adapter_neighborhood_list_receivemessage_layout);// 接收布局LinearLayout
				mViewHolder.receivename = (TextView) convertView
						.findViewById(R.id.adapter_neighborhood_list_receivemessage_name);// 接收用户名字TextView
				mViewHolder.receiveuserimg = (ImageView) convertView
						.findViewById(R.id.adapter_neighborhood_list_receivemessage_head);// 接收用户头像ImageView
				mViewHolder.receivecontent = (TextView) convertView
						.findViewById(R.id.adapter_neighborhood_list_receivemessage_content);// 接收用户消息内容TextView
				mViewHolder.sendlayout=(LinearLayout) convertView.findViewById(R.id.adapter_neighborhood_list_sendmessage_layout);
				mViewHolder.senduserimg=(ImageView) convertView.findViewById(R.id.adapter_neighborhood_list_sendmessage_head);
				mViewHolder.sendcontent = (TextView) convertView.findViewById(R.id.adapter_neighborhood_list_sendmessage_content);
				convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
			}
			clearHolderCache(mViewHolder);// 清除ViewHolder缓存
			// Each row makes exactly one of the two layouts visible, because a recycled view may
			// still show the other side.
			if(unmlo.isSend){
				mViewHolder.receivelayout.setVisibility(View.GONE);
				mViewHolder.sendlayout.setVisibility(View.VISIBLE);
				setTime(unmlo.cStart_time,unmlo.cId);//设置时间TextView
				setImageView(unmlo.cHead.trim(),mViewHolder.senduserimg);//更新发送用户头像设置
				mViewHolder.sendcontent.setText(unmlo.cContent);//更新发送内容项
			}else if(!unmlo.isSend){
				mViewHolder.sendlayout.setVisibility(View.GONE);
				mViewHolder.receivelayout.setVisibility(View.VISIBLE);
				mViewHolder.receivename.setText(unmlo.cNickname);//更新接收好友名字项
				setTime(unmlo.cStart_time,unmlo.cId);//设置时间TextView
				setImageView(unmlo.cHead.trim(),mViewHolder.receiveuserimg);//更新接收好友头像设置
				mViewHolder.receivecontent.setText(unmlo.cContent);//更新接收好友信息内容项
			}
			
			convertView.setTag(R.id.Adapter_Tag_Position, position);// 绑定position
		}
		return convertView; 
	}

	/**
	 * 方法描述：清除ViewHolder的图片缓存
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		// Both avatars are reset, because the recycled row may have shown either side.
		mViewHolder.receiveuserimg.setTag(null);
		mViewHolder.receiveuserimg.setImageResource(R.drawable.user_nopic);
		
		mViewHolder.senduserimg.setTag(null);
		mViewHolder.senduserimg.setImageResource(R.drawable.user_nopic);
	}
	/**
	 * 方法描述：设置时间，同一时间只在id最小的那条消息上显示时间栏
	 */
	private void setTime(String stime,String cId){
		// The bar starts visible, and the steps below hide it when another message owns this time
		// string.
		mViewHolder.time.setText(stime);
		mViewHolder.timell.setVisibility(View.VISIBLE);
		// When a smaller id turns up for a time that is already claimed, it takes over as owner;
		// ids are compared as integers through Common.objectToInteger.
		if(mListPoistion.containsKey(stime) && Common.objectToInteger(mListPoistion.get(stime)) > Common.objectToInteger(cId)){
			mListPoistion.put(stime,cId);
		}
		// Trace with ids 7 then 5 at "10:00": binding 7 finds no key and a different last time, so
		// it claims {10:00→7} and stays visible. Binding 5 takes over as owner above, then finds 5
		// as a value and the key present, so it stays visible. Binding 7 again finds no value 7
		// but the key present, so its bar is hidden.
		if(!mListPoistion.containsValue(cId) || !mListPoistion.containsKey(stime)){
			if(mListPoistion.containsKey(stime)){
				mViewHolder.timell.setVisibility(View.GONE);
			}else{
				// With no key for this time, a row whose time equals the last claimed time is
				// hidden; otherwise it records itself as owner and keeps the bar.
				if(time.equals(stime)){
					mViewHolder.timell.setVisibility(View.GONE);
				}else{
					time=stime;
					mListPoistion.put(stime,cId);	
				}
			}
		}			
	}
	
	/**
	 *  方法描述：重置用户头像的ImageView
	 */
	private void setImageView(String str, ImageView userImg) {
		// Stores the trimmed head string as the tag before the asynchronous load request.
		userImg.setTag(str);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(userImg,str,-1);
	}	

	/**
	 * 方法描述：加入item对象
	 */
	
	 public void addItem(UserNeighborhoodMessageListObject item) {
	        mList.add(item);
	}
}
