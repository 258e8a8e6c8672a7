/*
 * Backs a grid of neighborhood categories from a static list of NeighborhoodCatObject shared by
 * all instances. getView either creates a cell sized from mWidth and mHeight or reuses one through
 * the holder under Adapter_Tag_ViewHolder. It then resets the picture to a placeholder, starts an
 * async load of the icon and sets the title. Items are appended with addPhoneCatItem.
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

import com.sytanex.android.data.object.NeighborhoodCatObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边列表
 */
public class NeighborhoodAdapter extends BaseAdapter {
    public Context mContext;
    public int mPageCount = 0;
    /**
     * mWidth and mHeight must be set before the first cell is created; at their default of 0 the
     * minimum width works out to (0 - 50) / 4 = -12.
     */
    public int mWidth = 0;
    public int mHeight = 0;
    public static List<NeighborhoodCatObject> mNeighborhoodCatObjects;
    private NeighborhoodCatObject item;

    public static class ViewHolder {
        public LinearLayout layout;
        public ImageView pic;
        public TextView title;
    }

    private ViewHolder mViewHolder = null;

    public NeighborhoodAdapter(Context context) {
        this.mContext = context;
        if (mNeighborhoodCatObjects == null) {
            mNeighborhoodCatObjects = new ArrayList<NeighborhoodCatObject>();
        }
        CommonUtil.listClear(mNeighborhoodCatObjects);
    }

    @Override
    public int getCount() {
        return mNeighborhoodCatObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mNeighborhoodCatObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** 取出数据 */
        item = mNeighborhoodCatObjects.get(position);
        mViewHolder = null;
        if (convertView != null) {// 可复用
            Object obj = convertView.getTag(R.id.Adapter_Tag_ViewHolder);
            mViewHolder = (ViewHolder) obj;
        } else {// 不可复用需要创建
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.adapter_neighborhood_cat_item, null);
            // Takes 50 units off the width and height and splits the rest into four columns and
            // three rows. For mWidth 1080 and mHeight 800, integer division gives each cell a
            // minimum of 257 by 250. The size is applied only when a cell is inflated, so recycled
            // cells keep the size from their creation.
            int width = (mWidth - 50) / 4;
            int height = (mHeight - 50) / 3;
            mViewHolder = new ViewHolder();
            mViewHolder.layout = (LinearLayout) convertView
                    .findViewById(R.id.neighborhood_cat_layout);
            mViewHolder.layout.setMinimumWidth(width);
            mViewHolder.layout.setMinimumHeight(height);
            mViewHolder.title = (TextView) convertView
                    .findViewById(R.id.neighborhood_cat_title);
            mViewHolder.pic = (ImageView) convertView
                    .findViewById(R.id.neighborhood_cat_pic);
            // Set once at creation, since every cell uses the same rounded background.
            mViewHolder.pic.setBackgroundResource(R.drawable.corners);// 圆角背景
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        clearHolderCache(mViewHolder);
        ImageView tempImage = mViewHolder.pic;
        // Tags the picture with its icon URL before handing it to the shared async loader.
        tempImage.setTag(item.cIcon);
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(tempImage, item.cIcon, -1);
        mViewHolder.title.setText(item.cTitle);

        /** 设置标签 */
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    private void clearHolderCache(ViewHolder mViewHolder) {
        mViewHolder.pic.setTag(null);
        mViewHolder.pic.setImageResource(R.drawable.convenient_mrpic);
    }

    public void addPhoneCatItem(NeighborhoodCatObject item) {
        mNeighborhoodCatObjects.add(item);
    }
}
