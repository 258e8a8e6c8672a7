/*
 * Shows collect records as rows of id, masked user name, money and deal time. Recycled row views
 * are reused through a ViewHolder stored under a tag. The user name passes through setName, which
 * keeps only its first character.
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

public class CompanyCollectAdapter extends BaseAdapter {
	public List<CompanyCollectObject> 				mCompanyCollectObjects = new ArrayList<CompanyCollectObject>();
	public Context									mContext;
	
	public int                                      mPageCount = 0;
	public int                                      mWidth    = 0;
    public int                                      mHeight   = 0;
	
	public CompanyCollectAdapter(Context context){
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
	 * Scratch fields for getView, reset at the start of each call.
	 */
	CompanyCollectObject  item        = null;
	ViewHolder mViewHolder            = null;
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	  item   = mCompanyCollectObjects.get(position);
          mViewHolder    = null;
          // Without a convertView the row layout is inflated and its four text views are looked up
          // once, then cached in the holder.
          if(convertView != null){
        	  mViewHolder   =  (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
          }else{
        	  convertView    = LayoutInflater.from(mContext).inflate(R.layout.adapter_company_collect_item, null);
        	  mViewHolder    = new ViewHolder();
        	  
        	  mViewHolder.id             = (TextView) convertView.findViewById(R.id.company_collect_item_id);
        	  mViewHolder.userName       = (TextView) convertView.findViewById(R.id.company_collect_item_user_name);
        	  mViewHolder.money          = (TextView) convertView.findViewById(R.id.company_collect_item_money);
        	  mViewHolder.dealTime       = (TextView) convertView.findViewById(R.id.company_collect_item_deal_time);
        	  
        	  convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
          }
          
          mViewHolder.id.setText(item.sId);
          setName(mViewHolder.userName,item.sUserName);
          mViewHolder.money.setText(item.sMoney);
          mViewHolder.dealTime.setText(item.sDealTime);
          // The position is stored under a separate tag id so that code holding the row can find
          // its index.
          convertView.setTag(R.id.Adapter_Tag_Position, position);
          
          return convertView;
    }
    
    /**
     * Masks a user name. A name that counts as null per CommonUtil.isNull becomes "***". Any other
     * name becomes its first character plus two asterisks, whatever its length: "abcd" shows as
     * "a**", and "x" as "x**".
     */
    private void setName(TextView view,final String name){
    	if(CommonUtil.isNull(name)){
    		view.setText("***");
    		return;
    	}
    	String s = name.substring(0,1);
    	view.setText(s+"**");
    }
    
    
    static class ViewHolder {
    		TextView id;
    		TextView userName;
    		TextView money;
    		TextView dealTime;
    }	
}
