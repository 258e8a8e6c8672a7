/*
 * Feeds a list of nearby users to a ListView, one row per UserNeighborhoodObject held in a static
 * list that every instance shares. Rows are appended through addPhoneCatItem. getView inflates or
 * reuses a row, caches its child views in a ViewHolder tag and resets the avatar to a placeholder.
 * It then fills the avatar, nickname, age with sex icon, last login time, identity label and
 * flat-floor text through the private set helpers. Avatars are handed to ManageData's shared
 * asynchronous image loader.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserNeighborhoodActivity;
import com.sytanex.android.ui.runnable.user.UserNeighborhoodMessageSendRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索附近的人的ListView的Adapter
 */
public class UserNeighborhoodAdapter extends BaseAdapter{
	
	public int mPageCount = 0;
	public Context mContext;// 上下文
	/**
	 * Static, so every adapter instance reads and writes the same list, and each constructor
	 * empties it.
	 */
	public static List<UserNeighborhoodObject> mUserNeighborhoodObjects;// 存放NeighborhoodObject对象的集合
	private UserNeighborhoodObject item =null;//数据对象
	private ViewHolder mViewHolder =null;//ViewHolder对象
	private String str="";//临时字符串
	public static class ViewHolder{
		public ImageView userimg;// 用户头像
		public TextView username;// 用户昵称
		public TextView sexage;// 性别年龄
		public TextView time;// 登录时间
		public TextView category;// 用户身分
		public TextView flatfloor;// 楼号单元号
	}
	private static ArrayList<String> itemIdList = null;
	private UserNeighborhoodMessageSendRunnable unmsr;
	private UserNeighborhoodActivity userNeighborhoodActivity;
	public UserNeighborhoodAdapter(Context context, UserNeighborhoodActivity uActivity) {
		super();
		mContext = context;
		// The list is created only on first construction and is then cleared, so a new adapter
		// also empties the rows any earlier adapter still displays.
		if (mUserNeighborhoodObjects == null)
			mUserNeighborhoodObjects = new ArrayList<UserNeighborhoodObject>();
		this.itemIdList =  new ArrayList<String>();
		CommonUtil.listClear(mUserNeighborhoodObjects);
		this.userNeighborhoodActivity=uActivity;
	}
	/**
	 *  方法描述：获取所有item总数
	 */
	@Override
	public int getCount() {
		return mUserNeighborhoodObjects == null ? 0
				: mUserNeighborhoodObjects.size();
	}
	/**
	 * 	 方法描述：根据position得到item
	 */
	@Override
	public Object getItem(int position) {
		// Only positions at or past the end return null; a negative position goes straight to
		// List.get.
		return position >= getCount() ? null : mUserNeighborhoodObjects
				.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		 item= mUserNeighborhoodObjects.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// A recycled row already carries its ViewHolder under Adapter_Tag_ViewHolder, so the
			// findViewById lookups run once per inflated row.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_neighborhood_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.userimg=(ImageView) convertView.findViewById(R.id.user_neighborhood_item_userimg);//用户头像的ImageView
			mViewHolder.username=(TextView) convertView.findViewById(R.id.user_neighborhood_item_username);//用户昵称的TextView
			mViewHolder.sexage=(TextView) convertView.findViewById(R.id.user_neighborhood_item_sexage);//性别年龄的TextView
			mViewHolder.time=(TextView) convertView.findViewById(R.id.user_neighborhood_item_time);//登录时间的TextView
			mViewHolder.category=(TextView) convertView.findViewById(R.id.user_neighborhood_item_tenantcategory);//用户身分的TextView
			mViewHolder.flatfloor=(TextView) convertView.findViewById(R.id.user_neighborhood_item_floor);//楼号单元号的TextView
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// Done before binding so a recycled row shows the default avatar, not the previous user's,
		// until the new image request sets one.
		clearHolderCache(mViewHolder);//清除ViewHolder缓存
		
		// cHead must be non-null here, and so must cIdentity below, since both are dereferenced
		// without a check.
		str=item.cHead.toString().trim();//头像
		setImageView(str,mViewHolder.userimg);//设置用户头像的ImageView
		mViewHolder.username.setText(item.cNickname);//设置用户昵称的TextView
		setSexAge(mViewHolder.sexage,item);//设置用户性别年龄
		mViewHolder.time.setText(item.cLastLoginTime);//设置登录时间的TextView
		setIdentity(mViewHolder.category,item.cIdentity.trim());//设置用户身分
		setFlatfloor(mViewHolder.flatfloor,item);//设置用户房屋信息
		
		// Overwrites the position left by whatever row this view showed before.
		convertView.setTag(R.id.Adapter_Tag_Position, position);//绑定position
		return convertView;
	}

	/**
	 *  方法描述：清除ViewHolder的图片缓存
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		// Clearing the tag detaches the view from the head string that setImageView stored for its
		// previous row.
		mViewHolder.userimg.setTag(null);
		mViewHolder.userimg.setImageResource(R.drawable.usermorenpic);
	}
	
	/**
	 * 	 方法描述：重置楼号单元号TextView的信息
	 */
	private void setFlatfloor(TextView text, UserNeighborhoodObject ob) {
		// Joins the two fields with " - ", so cFlat 3 and cFloor 2 give "3 - 2".
		text.setText(new StringBuilder().append(ob.cFlat).append(" - ").append(ob.cFloor).toString());
	}
	
	/**
	 * 	 方法描述：重置用户身分
	 */
	private void setIdentity(TextView text, String cIdentity) {
		// Any identity other than "1" or "2", including an empty string, keeps this first label.
		String category="户主";
		if("1".equals(cIdentity))
		{
			category="租户";
		}
		else if("2".equals(cIdentity))
		{
			category="家属";
		}
		
		text.setText(category);
	}
	/**
	 * 	 方法描述：重置用户年龄信息，性别 0-女 其他-男
	 */
	private void setSexAge(TextView text,UserNeighborhoodObject userNeighborhoodObject) {
		int age = userNeighborhoodObject.cAge;
		int sex = userNeighborhoodObject.cSex;
		// If age or sex is negative the age text and icon are cleared, so a recycled row does
		// not keep the previous row's values.
		if (age >= 0 && sex >= 0) {
			// Example: age 30 with sex 0 shows "30" on the w_ico background, while sex 1 or any
			// other non-negative value uses m_ico.
			text.setText(String.valueOf(age));
			int rId = R.drawable.m_ico;
			if (sex == 0) {
				rId = R.drawable.w_ico;
			}
			text.setBackgroundResource(rId);
		} else {
			text.setText("");
			text.setBackgroundResource(0);
		}
	}
	
	/**
	 *  方法描述：重置用户头像的ImageView
	 */
	private void setImageView(String str, ImageView userImg) {

		// The head string is stored as the view's tag before the load request, so the view carries
		// the key it was last asked to show.
		userImg.setTag(str);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(userImg,str,-1);
		
	}

	/**
     * 方法描述：加入item对象
     */
    public void addPhoneCatItem(UserNeighborhoodObject item) {
        // Appends to the shared static list; the ListView shows the new row only once
        // notifyDataSetChanged is called.
        mUserNeighborhoodObjects.add(item);
    }
}
