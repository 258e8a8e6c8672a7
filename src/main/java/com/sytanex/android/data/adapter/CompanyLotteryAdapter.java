/*
 * Lists a company's lottery entries and lets the owner edit or delete those still open to change.
 * getView fills each row from mCompanyLotteryObjects and picks labels by sType. By sCmd it either
 * shows edit and delete buttons with the total quantity, or hides them and shows how many are left
 * after winners. Edit starts the update activity for a result. Delete asks for confirmation, then
 * passes the id and the stored login key to the hosting list activity, so mContext must be that
 * activity for deletes.
 */
package com.sytanex.android.data.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.company.CompanyLotteryListActivity;
import com.sytanex.android.ui.activity.company.CompanyLotteryUpdateActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyLotteryAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter shares this one list. The constructor passes it to
	 * CommonUtil.listClear, which acts on the same list any other instance is showing.
	 */
	public static List<CompanyLotteryObject> mCompanyLotteryObjects = new ArrayList<CompanyLotteryObject>();
	public Context 				mContext;
	public int                  mPageCount = 0;
	public int                  mWidth     = 0;
    public int                  mHeight    = 0;
	/**
	 * Login key sent with the lottery id when a delete is confirmed.
	 */
	private String sLoginKey;
	
	public CompanyLotteryAdapter(Context context,String loginkey) {
		mContext = context;
		CommonUtil.listClear(mCompanyLotteryObjects);
		sLoginKey = loginkey;
	}

	public CompanyLotteryListActivity mCompanyLotteryListActivity;
	
	public int getCount() {
		return mCompanyLotteryObjects == null ? 0 : mCompanyLotteryObjects.size();
	}

	public Object getItem(int paramInt) {
		return paramInt > getCount() ? null : mCompanyLotteryObjects.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_company_lottery_item,null);
			mViewHolder = new ViewHolder();

			mViewHolder.title       = (TextView) convertView.findViewById(R.id.company_lottery_item_title);
			mViewHolder.price       = (TextView) convertView.findViewById(R.id.company_lottery_item_price);
			mViewHolder.num         = (TextView) convertView.findViewById(R.id.company_lottery_item_num);
			mViewHolder.price1      = (TextView) convertView.findViewById(R.id.company_lottery_item_price1);
			mViewHolder.endtime      = (TextView) convertView.findViewById(R.id.company_lottery_item_endtime);
			mViewHolder.edit_btn    = (Button) convertView.findViewById(R.id.company_lottery_item_edit_btn);
			mViewHolder.del_btn     = (Button)convertView.findViewById(R.id.company_lottery_item_delete_btn);
			mViewHolder.type 		= (TextView)convertView.findViewById(R.id.company_lottery_item_type);
			mViewHolder.typell      = (LinearLayout)convertView.findViewById(R.id.company_lottery_item_typell);
			mViewHolder.num_string  = (TextView) convertView.findViewById(R.id.company_lottery_item_num_string);
			
			mViewHolder.logo  		= (ImageView)convertView.findViewById(R.id.company_lottery_item_logo);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		// Resets the logo before loading, so a recycled row does not keep the previous entry's
		// picture while the new one loads.
		clearHolderCache(mViewHolder);
		
		ImageView imgView = mViewHolder.logo;
		String imgUrl     = mCompanyLotteryObjects.get(position).sCover;
		// The URL tag is set after clearHolderCache has nulled it, so the view carries the current
		// entry's URL while the load request runs.
		imgView.setTag(imgUrl);
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(imgView,imgUrl, -1);
		
		mViewHolder.title.setText(mCompanyLotteryObjects.get(position).sTitle);
		mViewHolder.price.setText(mCompanyLotteryObjects.get(position).sPrice);
		String endTimeStr = mCompanyLotteryObjects.get(position).sEndTime;
		// When sCmd is "3" the end time is replaced by a fixed "ended" text.
		if(mCompanyLotteryObjects.get(position).sCmd.equals("3")){
			endTimeStr = "已结束";
		}
		mViewHolder.endtime.setText(endTimeStr);
		// The unit-price label is reset on every bind because type "3" changes it to a discount
		// label, and a recycled row would keep that label.
		mViewHolder.price1.setText("单价：");
		if(mCompanyLotteryObjects.get(position).sType.equals("1")){
			mViewHolder.type.setText(R.string.Company_Lottery_Type_Use_Li);
			mViewHolder.typell.setBackgroundResource(R.drawable.lableico);
			
		} else if(mCompanyLotteryObjects.get(position).sType.equals("2")){
			mViewHolder.type.setText(R.string.Company_Lottery_Type_Use_Quan);
			mViewHolder.typell.setBackgroundResource(R.drawable.couponico);
		} else if(mCompanyLotteryObjects.get(position).sType.equals("3")){
			// A type "3" entry shows sDiscount with a percent sign in the price field, so
			// sDiscount "85" shows "85%".
			mViewHolder.type.setText("惠");
			mViewHolder.typell.setBackgroundResource(R.drawable.couponico_yh);
			mViewHolder.price1.setText("优惠：");
			mViewHolder.price.setText(mCompanyLotteryObjects.get(position).sDiscount+"%");
		} 
		
		// Only entries with sCmd "1" get edit and delete. New listeners are attached on every bind
		// so they capture this position rather than the one the recycled row held before.
		if(mCompanyLotteryObjects.get(position).sCmd.equals("1")){
			mViewHolder.edit_btn.setOnClickListener(new editButtonListener(position));
			mViewHolder.del_btn.setOnClickListener(new delButtonListener(position));
			mViewHolder.edit_btn.setVisibility(View.VISIBLE);
			mViewHolder.del_btn.setVisibility(View.VISIBLE);
			mViewHolder.num_string.setText("数量：");
			mViewHolder.num.setText(mCompanyLotteryObjects.get(position).sNum+"份");
		} else {
			mViewHolder.num_string.setText("还剩：");
			
			// For any other state, the remaining count is the total sNum minus sWinNum, both
			// converted by Common.objectToInteger. Example: "10" and "3" give 7, shown as "7份".
			// Equal values give 0, which takes the none-left branch.
			int all     = Common.objectToInteger(mCompanyLotteryObjects.get(position).sNum);
			int win     = Common.objectToInteger(mCompanyLotteryObjects.get(position).sWinNum);
			int last    = all - win;
			
			if(last > 0){
			    mViewHolder.num.setText(String.valueOf(last)+"份");	
			}else{
				mViewHolder.num.setText("没有了");	
			}
			
			// Both buttons are hidden here, so a recycled row from an editable entry does not keep
			// showing them.
			mViewHolder.edit_btn.setVisibility(View.GONE);
			mViewHolder.del_btn.setVisibility(View.GONE);
		}
		
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	
	public static class ViewHolder {
		public 	TextView  day;
		public  TextView  title;
		public  TextView  price;
		public  TextView  num;
		public  TextView  price1;
		public  TextView  endtime;
		public  TextView  type;
		public  ImageView logo;
		public  Button    edit_btn;
		public  Button    del_btn;
		public  LinearLayout typell;
		public  TextView      num_string;
	}
	
	/**
	 * Clears the logo's URL tag and shows the default picture. It runs before the new tag and load
	 * request are set.
	 */
	private void clearHolderCache(final ViewHolder mViewHolder){
		mViewHolder.logo.setTag(null);
		mViewHolder.logo.setImageResource(R.drawable.user_nopic);
	}
	
	  /**
	   * Opens the update screen for the entry at the captured position and passes its sId as
	   * "lotteryId". mContext is cast to Activity so the result comes back under the
	   * requestcode_edit_lottery code.
	   */
	  class editButtonListener implements OnClickListener {
			private int position;
			public editButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View arg0) {
				// The item is read at click time, so the list must still hold an entry at this
				// index when the button is pressed.
				String sLotteryId = mCompanyLotteryObjects.get(position).sId;
				Intent intent = new Intent(mContext, CompanyLotteryUpdateActivity.class);
				intent.putExtra("lotteryId", sLotteryId);
				((Activity) mContext).startActivityForResult(intent, R.id.requestcode_edit_lottery);
			}
		}
		
		/**
		 * Asks for confirmation before a delete. On the positive button it calls the host
		 * activity's startCompanyLotteryDelRunnable with the id and the login key.
		 */
		class delButtonListener implements OnClickListener {
		private int position;
		public delButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
			// The id is read when the dialog opens, not when the delete is confirmed, so it names
			// the entry the user clicked.
			final String sLotteryId = mCompanyLotteryObjects.get(position).sId;
			
			AlertDialog.Builder delbuilder = new AlertDialog.Builder(mContext);
			delbuilder.setTitle("确认删除");
			delbuilder.setMessage("确定删除该条摇奖信息吗？");
			delbuilder.setPositiveButton("是", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					((CompanyLotteryListActivity)mContext).startCompanyLotteryDelRunnable(sLotteryId, sLoginKey);	
				}
			});
			// The negative button has no listener, so choosing it only closes the dialog.
			delbuilder.setNegativeButton("否", null);
			delbuilder.show();
		}
	}
}
