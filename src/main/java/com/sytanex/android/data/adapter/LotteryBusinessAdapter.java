/*
 * Lists prize offers from businesses, each showing an image, title, address, distance, participant
 * and remaining counts, a value line and a type label. getView reuses the passed-in view and takes
 * its holder from the Adapter_Tag_ViewHolder tag, or else inflates a row and builds the holder.
 * clearHolderCache then resets the image, and the fields are bound from the item. cType chooses
 * the label and what the value line shows. Items are appended through addPhoneCatItem and read by
 * getCount, getItem and getView.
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

import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class LotteryBusinessAdapter extends BaseAdapter {

    public List<LotteryBusinessObject> mLotteryBusinessObjects = new ArrayList<LotteryBusinessObject>();
    public int mPageCount = 0;

    /**
     * Overwritten at the start of each getView call; they only hold the row being bound.
     */
    private LotteryBusinessObject item = null;
    private ViewHolder mViewHolder = null;
    public Context mContext;

    public LotteryBusinessAdapter(Context mContext) {
        this.mContext = mContext;
        CommonUtil.listClear(mLotteryBusinessObjects);
    }

    @Override
    public int getCount() {
        return mLotteryBusinessObjects == null ? 0 : mLotteryBusinessObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= this.getCount() ? null : mLotteryBusinessObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        item = mLotteryBusinessObjects.get(position);

        mViewHolder = null;
        if (null != view) {
            mViewHolder = (ViewHolder) view.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_lootery_business_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.sll = (LinearLayout) view.findViewById(R.id.lottery02);
            mViewHolder.saddress = (TextView) view.findViewById(R.id.lottery02_address);
            mViewHolder.sdistance = (TextView) view.findViewById(R.id.lottery02_distance);
            mViewHolder.simg = (ImageView) view.findViewById(R.id.lottery02_img);
            mViewHolder.sllli = (LinearLayout) view.findViewById(R.id.lottery02_liimg);
            mViewHolder.sli = (TextView) view.findViewById(R.id.lottery02_li);
            mViewHolder.speoplenum = (TextView) view.findViewById(R.id.lottery02_peoplenum);
            mViewHolder.sremaining = (TextView) view.findViewById(R.id.lottery02_remaining);
            mViewHolder.stitle = (TextView) view.findViewById(R.id.lottery02_title);
            mViewHolder.svalue = (TextView) view.findViewById(R.id.lottery02_value);
            mViewHolder.svalue1 = (TextView) view.findViewById(R.id.lottery02_value1);
            view.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }

        clearHolderCache(mViewHolder);

        mViewHolder.saddress.setText(item.cAddress);
        setDis(mViewHolder.sdistance, item.cDis);
        // The trimmed URL is stored as the image tag before the load starts and matches the URL
        // the loader receives. clearHolderCache cleared the previous tag just above.
        mViewHolder.simg.setTag(item.cImg.trim());
        setImageView(item.cImg.trim(), mViewHolder.simg);
        // The value line is reset to the price form on every bind because type "3" rewrites both
        // of its views. Without the reset, a recycled type "3" row would show the discount label
        // on a price row. For example, cPrice "50" gives "￥50".
        mViewHolder.svalue.setText("￥" + item.cPrice);
        mViewHolder.svalue1.setText("价值：");
        // cType "1" and "2" change only the label background and text. "3" also switches the value
        // line to a discount, e.g. cDiscount "20" gives "20%" after "优惠：".
        if ("1".equals(item.cType)) {
            mViewHolder.sllli.setBackgroundResource(R.drawable.lableico);
            mViewHolder.sli.setText(R.string.Company_Lottery_Type_Use_Li);
        } else if ("2".equals(item.cType)) {
            mViewHolder.sllli.setBackgroundResource(R.drawable.couponico);
            mViewHolder.sli.setText(R.string.Company_Lottery_Type_Use_Quan);
        } else if ("3".equals(item.cType)) {
            mViewHolder.sllli.setBackgroundResource(R.drawable.couponico_yh);
            mViewHolder.sli.setText("惠");
            mViewHolder.svalue1.setText("优惠：");
            mViewHolder.svalue.setText(item.cDiscount + "%");
        }
        mViewHolder.speoplenum.setText(item.cJoin_num);
        mViewHolder.sremaining.setText(item.cNum);
        mViewHolder.stitle.setText(item.cTitle);

        // Records the bound position under its own tag key, apart from the holder.
        view.setTag(R.id.Adapter_Tag_Position, Integer.valueOf(position));
        return view;
    }

    public static class ViewHolder {
        public ImageView simg;// 商品图片
        public LinearLayout sll;// 商品背景
        public TextView stitle;// 标题
        public TextView svalue;// 价值
        public TextView speoplenum;// 抢宝数
        public TextView sremaining;// 剩余数

        public TextView sdistance;// 距离
        public LinearLayout sllli;// 标签背景
        public TextView sli;// 标签文字
        public TextView saddress;// 地址
        public TextView svalue1;
    }

    public void addPhoneCatItem(LotteryBusinessObject item) {
        mLotteryBusinessObjects.add(item);
    }

    private void setImageView(String imgUrl, ImageView productImgurl) {
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(productImgurl, imgUrl, -1);
    }

    /**
     * 设置距离信息
     * 
     * @param tv
     * @param dis
     */
    private void setDis(TextView tv, String dis) {
        // For example, "-1" displays "距离:未知" and "1.5km" displays "距离:1.5km". A null dis displays
        // "距离:null", since only "-1" is replaced.
        dis = "-1".equals(dis) ? "未知" : dis;

        tv.setText("距离:" + dis);
    }

    /** 清除holder中的所有view缓存 */
    private void clearHolderCache(ViewHolder holder) {
        // Dropping the old tag and showing the loading placeholder before the new load stops a
        // recycled row from showing the previous offer's image while the new one loads.
        holder.simg.setTag(null);
        holder.simg.setImageResource(R.drawable.case_listpic_load);
    }
}
