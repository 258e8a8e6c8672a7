/*
 * Backs the nearby-people list from a static list of NearPeopleObject that all instances share, so
 * building a new adapter hands that same list to CommonUtil.listClear. getView reuses a row
 * through the holder stored under Adapter_Tag_ViewHolder or inflates one. It resets the row with
 * clearHolderCache, then fills the sex icon, age, avatar, distance, nickname, cLogin_time and
 * cCname text. Items enter through addPhoneCatItem.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.object.NearPeopleObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

/**
 * 附近的人Adapter
 */
public class NearPeopleAdapter extends BaseAdapter {
    public Context mContext;

    public static class ViewHolder {
        public ImageView head;
        public TextView nickname;
        public TextView age;
        public TextView distance;
        public TextView time;
        public TextView xiaoqu;
    }

    /**
     * Static, so its contents outlive any one adapter and every constructor call works on the same
     * list.
     */
    public static ArrayList<NearPeopleObject> mNearPeopleObjects;
    private ViewHolder mViewHolder = null;

    public NearPeopleAdapter(Context context) {
        this.mContext = context;
        if (mNearPeopleObjects == null) {
            mNearPeopleObjects = new ArrayList<NearPeopleObject>();
        }
        CommonUtil.listClear(mNearPeopleObjects);
    }

    @Override
    public int getCount() {
        return mNearPeopleObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mNearPeopleObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the item being bound by the current getView call; each call overwrites it, as it does
     * mViewHolder.
     */
    private NearPeopleObject item;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /** 取出数据 */
        item = mNearPeopleObjects.get(position);
        mViewHolder = null;
        if (convertView != null) {// 可复用
            mViewHolder = (ViewHolder) convertView
                    .getTag(R.id.Adapter_Tag_ViewHolder);
        } else {// 不可复用需要创建
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.adapter_nearpeople_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.head = (ImageView) convertView.findViewById(R.id.head);
            mViewHolder.nickname = (TextView) convertView
                    .findViewById(R.id.nickname);
            mViewHolder.age = (TextView) convertView.findViewById(R.id.age);
            mViewHolder.distance = (TextView) convertView
                    .findViewById(R.id.distance);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.xiaoqu = (TextView) convertView
                    .findViewById(R.id.xiaoqu);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // Resets the recycled row first, so the avatar and sex icon of a previously shown person
        // do not carry over.
        clearHolderCache(mViewHolder);
        // The reset leaves the m_ico background; only a cSex of exactly "0" switches it to w_ico.
        if ("0".equals(item.cSex)) {
            mViewHolder.age.setBackgroundResource(R.drawable.w_ico);
        }
        int maFromat = Common.objectToInteger(item.cAge);
        // A non-positive parsed age falls back to the text 20: a cAge that parses to 0 shows 20,
        // while "31" shows 31.
        mViewHolder.age.setText((maFromat > 0) ? item.cAge : "20");
        setImageView(item.cHead, mViewHolder.head);
        mViewHolder.distance.setText(item.cDis);
        mViewHolder.nickname.setText(item.cNickname);
        mViewHolder.time.setText(item.cLogin_time);
        mViewHolder.xiaoqu.setText(item.cCname);
        /** 设置标签 */
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    private void clearHolderCache(ViewHolder mViewHolder) {
        mViewHolder.head.setTag(null);
        mViewHolder.head.setImageResource(R.drawable.user_nopic);
        mViewHolder.age.setBackgroundResource(R.drawable.m_ico);
    }

    public void addPhoneCatItem(NearPeopleObject item) {
        // Appends to the shared static list without calling notifyDataSetChanged, so a bound list
        // shows the item only after a notify.
        mNearPeopleObjects.add(item);
    }

    /**
     * 设置Image;
     *
     * @param imageUrl 图像网络地址；
     * @param img      Imageview；
     */
    private void setImageView(String imageUrl, ImageView img) {
        // The URL is stored as the view's tag before the shared async loader is asked to fill the
        // view.
        img.setTag(imageUrl);
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(img,
                imageUrl, -1);
    }
}
