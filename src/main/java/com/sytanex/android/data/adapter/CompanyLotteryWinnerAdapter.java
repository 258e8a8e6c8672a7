/*
 * Lists lottery winners as rows of user name, phone and deal time, using CompanyCollectObject as
 * its row type. Recycled row views are reused through a ViewHolder kept under the
 * Adapter_Tag_ViewHolder tag. Each row also carries its position under Adapter_Tag_Position. The
 * user name is shown as stored, unmasked.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.android.data.object.CompanyCollectObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyLotteryWinnerAdapter extends BaseAdapter {
	/**
	 * A public list filled by callers. getCount treats a null list as empty, but getView indexes
	 * it directly, so getView needs a non-null list.
	 */
	public List<CompanyCollectObject> 				mCompanyCollectObjects = new ArrayList<CompanyCollectObject>();
	public Context									mContext;
	
	public int                                      mPageCount = 0;
	public int                                      mWidth    = 0;
    public int                                      mHeight   = 0;
	
	public CompanyLotteryWinnerAdapter(Context context){
		mContext = context;
		CommonUtil.listClear(mCompanyCollectObjects);
	}
	
	public int getCount() {
		return mCompanyCollectObjects == null ? 0 : mCompanyCollectObjects.size();
	}
	public Object getItem(int paramInt) {
		return paramInt > getCount() ? null : mCompanyCollectObjects.get(paramInt);
	}
	public long getItemId(int paramInt) {
		return paramInt;
	}
	/**
	 * Scratch fields reset at the start of each getView. Because they are instance state, getView
	 * depends on being called from one thread at a time.
	 */
	CompanyCollectObject  item        = null;
	ViewHolder            mViewHolder = null;
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	  item   = mCompanyCollectObjects.get(position);
          mViewHolder    = null;
          // A non-null convertView is taken to be a row this adapter inflated, since its holder is
          // read from the tag without a check.
          if(convertView != null){
        	  mViewHolder   =  (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
          }else{
        	  convertView       = LayoutInflater.from(mContext).inflate(R.layout.adapter_company_lottery_winner_item, null);
        	  mViewHolder    = new ViewHolder();
        	  mViewHolder.userName       = (TextView) 	  convertView.findViewById(R.id.company_lottery_winner_uname);
        	  mViewHolder.phone          = (TextView) 	  convertView.findViewById(R.id.company_lottery_winner_phone);
        	  mViewHolder.dealTime       = (TextView) 	  convertView.findViewById(R.id.company_lottery_winner_del_time);
        	  convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
          }
          
          mViewHolder.userName.setText(item.sUserName);
          mViewHolder.phone.setText(item.sPhone);
          mViewHolder.dealTime.setText(item.sDealTime);
          // The position is stored under its own tag id so that code holding the row view can
          // recover its index.
          convertView.setTag(R.id.Adapter_Tag_Position, position);
          
          return convertView;
    }
    
    static class ViewHolder {
    		TextView userName;
    		TextView phone;
    		TextView dealTime;
    }	
}
