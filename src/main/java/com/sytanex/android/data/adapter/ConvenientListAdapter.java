/*
 * Fills a list of directory entries. Each row has a logo, name, address, category, a verified
 * badge, a distance and a phone button that dials the number shown on it. getView reuses the view
 * the list passes back, finding its holder under the Adapter_Tag_ViewHolder key; otherwise it
 * inflates a row and wires the dial button once. Before binding, clearHolderCache resets the parts
 * that are only set conditionally, so a recycled row carries nothing from the entry it showed
 * before.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ConvenientListAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * One list per adapter: the search screen's rows must not replace the directory tab's.
     */
    public List<ConvenientListObject> mConvenientListObjects = new ArrayList<ConvenientListObject>();
    public int mPageCount = 0;
    public int mWidth = 0;
    public int mHeight = 0;
    /**
     * Both fields are overwritten at the start of each getView call and hold only the row being
     * bound.
     */
    ConvenientListObject item;
    ViewHolder mViewHolder;

    public ConvenientListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mConvenientListObjects == null ? 0 : mConvenientListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= this.getCount() ? null : mConvenientListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        item = mConvenientListObjects.get(position);

        mViewHolder = null;
        if (null != view) {
            mViewHolder = (ViewHolder) view.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_convenient_list_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.title = (TextView) view.findViewById(R.id.convenient_title);
            mViewHolder.address = (TextView) view.findViewById(R.id.convenient_address);
            mViewHolder.distance = (TextView) view.findViewById(R.id.convenient_distance);
            mViewHolder.catTitle = (TextView) view.findViewById(R.id.convenient_cattilte);
            mViewHolder.vip = (ImageView) view.findViewById(R.id.convenient_vip);
            mViewHolder.mobile = (Button) view.findViewById(R.id.convenient_mobile);
            // Attached once per inflated row, the listener reads the button's text at click time.
            // After recycling it therefore dials the sPhone bound last, not the number of the row
            // it was created for.
            mViewHolder.mobile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;

                    CommonUtil.startPhoneDial(mContext, tv.getText().toString());
                }
            });
            mViewHolder.logo = (ImageView) view.findViewById(R.id.convenient_img);
            view.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // Needed because the vip badge is only ever made visible further down. Without resetting
        // it to GONE, a recycled row from a verified entry would keep the badge on an unverified
        // one.
        clearHolderCache(mViewHolder);

        // 防止图片错位添加tag
        mViewHolder.logo.setTag(item.sImg);

        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.logo, item.sImg, -1);

        mViewHolder.title.setText(item.sTitle);
        mViewHolder.address.setText(item.sAddress);
        mViewHolder.catTitle.setText(item.sCatTitle);
        if (1 == item.sRenzheng) {
            mViewHolder.vip.setVisibility(View.VISIBLE);
        }
        // A null sDistance hides the field, and "-1" shows the unknown-distance string. Any other
        // value, e.g. "350", displays sDistance2 rather than sDistance, so sDistance only picks
        // the case.
        if (null != item.sDistance) {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            if (item.sDistance.equals("-1")) {
                mViewHolder.distance.setText(R.string.Convenient_Distance_Text_Unknown);
            } else {
                mViewHolder.distance.setText(item.sDistance2);
            }
        } else {
            mViewHolder.distance.setVisibility(View.GONE);
        }
        mViewHolder.mobile.setText(item.sPhone);

        // Records the position this view now shows under its own tag key, separate from the
        // holder's.
        view.setTag(R.id.Adapter_Tag_Position, Integer.valueOf(position));
        return view;
    }

    /** 清除holder中的所有view缓存 */
    private void clearHolderCache(ViewHolder holder) {
        // Clearing the tag and setting the placeholder happen before getView sets the new URL tag
        // and requests the load. A reused logo therefore never shows the previous entry's picture
        // while waiting.
        holder.logo.setTag(null);
        holder.logo.setImageResource(R.drawable.case_listpic_load);
        holder.vip.setVisibility(View.GONE);
    }

    public static class ViewHolder {
        /**商家logo*/
        public ImageView logo;
        /** 公司名称 ***/
        public TextView title;
        /** 描述 ***/
        public TextView info;
        
        /** 电话 **/
        public Button mobile;
        /** 地址 **/
        public TextView address;
        /** 距离 **/
        public TextView distance;
        /** 分类标题 **/
        public TextView catTitle;
        /**认证*/
        public ImageView vip;

    }

}
