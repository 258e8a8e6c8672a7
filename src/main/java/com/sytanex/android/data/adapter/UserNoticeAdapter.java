/*
 * Feeds a notice list to a ListView. Each UserNeighborhoodMessageListObject is drawn as either a
 * user notice with avatar, name, content and time, or a system notice with title, content and
 * time, chosen by cType. Items are appended through addPhoneCatItem to a static list that all
 * instances share and that each constructor clears. getView reuses rows via the ViewHolder tag,
 * resets the user avatar, then toggles the two sub-layouts and binds the matching fields. Avatars
 * go through ManageData's shared asynchronous image loader.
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
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户消息界面通知ListView的Adapter
 */
public class UserNoticeAdapter extends BaseAdapter{
	
	public int mPageCount = 0;
	public int mRow_count;
	public Context mContext;// 上下文
	/**
	 * Static and shared by every instance; created once, then cleared by each new adapter.
	 */
	public static List<UserNeighborhoodMessageListObject> mUserNeighborhoodMessageListObjects;// 存放通知消息对象的集合
	private UserNeighborhoodMessageListObject item =null;//数据对象
	private ViewHolder mViewHolder =null;//ViewHolder对象
	/**
	 * Holds the views of both sub-layouts, so one recycled row can serve either kind of notice.
	 */
	public static class ViewHolder{
		public LinearLayout userlist;
		//用户通知
		public ImageView userimg;//用户头像
		public TextView username;//好友名字
		public TextView content;//消息内容
		public TextView time;//时间
		//系统通知
		public LinearLayout userinfolist;//系统通知
		public ImageView userinfoimg;// 系统通知头像
		public TextView userinfoname;//系统通知名字
		public TextView infocontent;//系统通知的内容
		public TextView infotime;//系统通知的时间
	}
	public UserNoticeAdapter(Context context) {
		super();
		mContext = context;
		if(mUserNeighborhoodMessageListObjects==null)
			mUserNeighborhoodMessageListObjects=new ArrayList<UserNeighborhoodMessageListObject>();
		CommonUtil.listClear(mUserNeighborhoodMessageListObjects);
	}
	/**
	 *  方法描述：获取所有item总数
	 */
	@Override
	public int getCount() {
		return mUserNeighborhoodMessageListObjects == null ? 0: mUserNeighborhoodMessageListObjects.size();
	}
	/**
	 * 	 方法描述：根据position得到item
	 */
	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mUserNeighborhoodMessageListObjects.get(position);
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
		// The position must lie within the list, since it goes straight to List.get.
		item= mUserNeighborhoodMessageListObjects.get(position);
		mViewHolder = null;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_notice_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.userlist = (LinearLayout) convertView.findViewById(R.id.user_listview);
			//用户通知
			mViewHolder.userimg=(ImageView) convertView.findViewById(R.id.user_notice_listview_item_userimg);// 用户的头像(用户通知)
			mViewHolder.username = (TextView) convertView.findViewById(R.id.user_notice_listview_item_username);//用户的姓名(用户通知)
			mViewHolder.content = (TextView) convertView.findViewById(R.id.user_notice_listview_item_content);//内容(用户通知)
			mViewHolder.time = (TextView) convertView.findViewById(R.id.user_notice_listview_item_time);//时间(用户通知)
			//系统通知
			mViewHolder.userinfolist=(LinearLayout) convertView.findViewById(R.id.user_info_listview);// 系统通知布局
			mViewHolder.userinfoname = (TextView) convertView.findViewById(R.id.user_info_listview_item_title);//标题(系统通知)
			mViewHolder.infotime=(TextView) convertView.findViewById(R.id.user_info_listview_item_time);// 时间(系统通知)
			mViewHolder.infocontent=(TextView) convertView.findViewById(R.id.user_info_listview_item_content);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// Only the user-notice avatar is reset, as it is the only image this adapter requests.
		clearHolderCache(mViewHolder);//清除ViewHolder缓存
		
		// cType 5 selects the user layout, while 8, 9, 1 and 0 select the system layout.
		if (item.cType==5) {//判断是否为用户通知
			//是
			mViewHolder.userlist.setVisibility(View.VISIBLE);
			mViewHolder.userinfolist.setVisibility(View.GONE);
			// cHead must be non-null for user notices, since it is trimmed before the image
			// request.
			setImageView(item.cHead.trim(), mViewHolder.userimg);//设置好友头像
			mViewHolder.username.setText(item.cNickname);//设置好友名字
			mViewHolder.content.setText(item.cContent);//设置消息内容
			mViewHolder.time.setText(item.cStart_time);//设置时间TextView
		} else if(item.cType==8||item.cType==9||item.cType==1||item.cType==0){//判断是否为系统通知消息
			//是
			mViewHolder.userlist.setVisibility(View.GONE);
			mViewHolder.userinfolist.setVisibility(View.VISIBLE);
			mViewHolder.userinfoname.setText(item.cNickname);//设置名字
			mViewHolder.infocontent.setText(item.cContent);//设置内容
			mViewHolder.infotime.setText(item.cStart_time);//设置时间
		}
		// Records the position on the view, replacing the one from any earlier row.
		convertView.setTag(R.id.Adapter_Tag_Position, position);//设置position
		return convertView;
	}
	/**
	 *  方法描述：清除ViewHolder的图片缓存
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		mViewHolder.userimg.setTag(null);
		mViewHolder.userimg.setImageResource(R.drawable.usermorenpic);
	}
	/**
     * 方法描述：加入item对象
     */
    public void addPhoneCatItem(UserNeighborhoodMessageListObject item) {
        mUserNeighborhoodMessageListObjects.add(item);
    }
    /**
	 *  方法描述：重置用户头像的ImageView
	 */
	private void setImageView(String str, ImageView userImg) {

		// The view's tag is set to the trimmed head string before the asynchronous load, and
		// clearHolderCache clears it again on the next bind.
		userImg.setTag(str);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(userImg,str,-1);
		
	}	
}
