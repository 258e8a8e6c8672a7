/*
 * Shows a user's prize and coupon entries. Each row's type label, time label and value text are
 * chosen from the item's type code and used flag. Entries live in a static list shared by all
 * instances, appended through addPhoneCatItem and passed to CommonUtil.listClear by each
 * constructor. An unused entry's use button gets a listener bound to that entry. The listener
 * opens UserDuiJiangActivity for a result through the owning activity.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserLotterypondObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserDuiJiangActivity;
import com.sytanex.android.ui.activity.user.UserLotterypondActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class UserLotterypondAdapter extends BaseAdapter {
	
	public Context mContext;//AdapterView上下文
	public int mPageCount = 0;//总的页数
	/**
	 * Static, so all instances share one list, and constructing any adapter passes it to
	 * CommonUtil.listClear.
	 */
	public static List<UserLotterypondObject> mUserLotterypondObjects;//优惠券列表
	private UserLotterypondObject item = null;//项目
	private ViewHolder mViewHolder = null;//视图容器
	private UserLotterypondActivity mUserLotterypondActivity;
	public UserLotterypondAdapter(Context context,UserLotterypondActivity mUserLotterypondActivity) {
		mContext = context;
		if(mUserLotterypondObjects == null){
			mUserLotterypondObjects = new ArrayList<UserLotterypondObject>();
		}
		CommonUtil.listClear(mUserLotterypondObjects);
		this.mUserLotterypondActivity=mUserLotterypondActivity;
	}

	@Override
	public int getCount() {
		return (mUserLotterypondObjects == null)? 0 : mUserLotterypondObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= getCount())?null:mUserLotterypondObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static class ViewHolder {  
		public TextView address;  //商家地址
		public ImageView img;  //图片
		public TextView juan;  //券
		public TextView juli;  //距离
		public TextView li;  //礼
		public TextView time;  //过期/兑奖时间
		public TextView timetitle;  //时间标题
		public TextView title;  //主题
        public Button use;//使用按钮
        public TextView value;//价值，优惠打折
        public TextView value1;//价值/优惠标签
        public TextView yh;//优惠
	}; 
	/**
	 * 设置距离
	 * @param textView
	 * @param distance
	 */
	private void setDis(TextView textView, String distance) {
		String st="距离:";
		// Only the exact value -1 is replaced by the unknown text; any other value is appended
		// after the prefix as is, and null shows as the word null.
		if("-1".equals(distance)){
			distance="未知";
		}
		textView.setText(st+distance);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = mUserLotterypondObjects.get(position);
		mViewHolder = null;
		
		// A new listener is built on every bind so it holds this row's entry rather than the item
		// field that later binds overwrite.
		final MyOnClickListener onClick=new MyOnClickListener(item);
		
		if(convertView!=null){
			mViewHolder = (ViewHolder)convertView.getTag(R.id.Adapter_Tag_ViewHolder) ;	
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_lotterypond_item, null);	
			mViewHolder = new ViewHolder();	
			mViewHolder.address = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_address);
			mViewHolder.img = (ImageView)convertView.findViewById(R.id.adapter_user_lotterypond_item_img);
			mViewHolder.juan = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_juan);
			mViewHolder.yh = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_yh);
			mViewHolder.li = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_li);
			mViewHolder.time = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_time);
			mViewHolder.timetitle = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_timetitle);
			mViewHolder.title = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_title);
			mViewHolder.value = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_value);
			mViewHolder.value1 = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_value1);
			mViewHolder.use = (Button)convertView.findViewById(R.id.adapter_user_lotterypond_item_use);
			mViewHolder.juli = (TextView)convertView.findViewById(R.id.adapter_user_lotterypond_item_juli);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);		
		}	
		// Resetting the image first keeps a recycled row from showing the previous entry's picture
		// while the new one loads.
		clearHolderCache(mViewHolder);
		mViewHolder.address.setText(item.cAddress);
		setDis(mViewHolder.juli,item.cDistance);
		setImageView(item.cImg,mViewHolder.img);
		setLiQuan(item,mViewHolder);
		setTimeTitle(item,mViewHolder);
		mViewHolder.title.setText(item.cTitle);
		
		// Unused entries show the use button, cEnd_time and the distance; used ones show
		// cDeal_time and hide both the button and the distance.
		if(!item.isUsed){
			mViewHolder.use.setVisibility(View.VISIBLE);
			mViewHolder.use.setOnClickListener(onClick);
			mViewHolder.time.setText(item.cEnd_time);
			mViewHolder.juli.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.time.setText(item.cDeal_time);
			mViewHolder.use.setVisibility(View.GONE);
			mViewHolder.juli.setVisibility(View.GONE);
		}
		// The price is the default value text, for example cPrice 50 shows as ￥ 50; type 3
		// replaces both label and value, so cDiscount 80 shows as 80%.
		mViewHolder.value1.setText("价值：");
		mViewHolder.value.setText("￥ "+item.cPrice);
		if("3".equals(item.cType)){
			mViewHolder.value1.setText("优惠： ");
			mViewHolder.value.setText(item.cDiscount+"%");
		}
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	
	/**
	 * 清理缓存
	 * @param mViewHolder
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		mViewHolder.img.setTag(null);	
		mViewHolder.img.setImageResource(R.drawable.case_listpic_load);
	}
	
	/**
	 * 设置时间
	 * @param item
	 * @param mViewHolder
	 */
	private void setTimeTitle(UserLotterypondObject item,
			ViewHolder mViewHolder) {
		// The label follows isUsed, matching which time field getView puts in the time view.
		if(item.isUsed){
			mViewHolder.timetitle.setText("兑奖时间：");
		}else{
			mViewHolder.timetitle.setText("过期时间：");
		}
	}

	/**
	 * 设置类型
	 * @param item
	 * @param mViewHolder
	 */
	private void setLiQuan(UserLotterypondObject item,
			ViewHolder mViewHolder) {
		// All three labels are hidden first so a recycled row never keeps the previous item's
		// label; types 1, 2 and 3 each reveal one, and any other type shows none.
		mViewHolder.juan.setVisibility(View.GONE);
		mViewHolder.li.setVisibility(View.GONE);
		mViewHolder.yh.setVisibility(View.GONE);
		if("1".equals(item.cType)){
			mViewHolder.li.setVisibility(View.VISIBLE);
		}else if("2".equals(item.cType)){
			mViewHolder.juan.setVisibility(View.VISIBLE);
		}else if("3".equals(item.cType)){
			mViewHolder.yh.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加优惠券
	 * @param item
	 */
	public void addPhoneCatItem(UserLotterypondObject item){
		// Appends without notifying observers, so notifyDataSetChanged must follow for the entry
		// to appear.
		mUserLotterypondObjects.add(item);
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
    
    /**
     * 
     *点击事件接口
     */
    class MyOnClickListener implements View.OnClickListener {
    	/**
    	 * Captured at bind time, so a click opens the entry of the row it was attached to.
    	 */
    	private UserLotterypondObject item;
    	public MyOnClickListener(UserLotterypondObject item) {
    		this.item=item;
    	}
		@Override
		public void onClick(View v) {
			// Only the use button's id triggers navigation; clicks reported with any other view id
			// are ignored.
			switch(v.getId()){
			case R.id.adapter_user_lotterypond_item_use:
				startGoAct();
				break;
			}
		}
		private void startGoAct() {
			Intent intent=new Intent(mContext,UserDuiJiangActivity.class);
			Bundle bundle=new Bundle();
			// The entry travels serialized together with a radio button id.
			bundle.putSerializable("mUserLotterypondObject", item);
			bundle.putInt("radioButtonId", R.id.user_lotterypond_radiobutton_1);
			intent.putExtras(bundle);
			// startActivityForResult exists on Activity, not Context, so the owning activity is
			// used; its onActivityResult receives the result under
			// requestcode_lotterypond_refresh.
			mUserLotterypondActivity.startActivityForResult(intent,R.id.requestcode_lotterypond_refresh );
		}
    }
}
