/*
 * Backs the reply list under a neighborhood post from a static list of
 * NeighborhoodReplyResultObject shared by all instances. getView reuses a row through the holder
 * under Adapter_Tag_ViewHolder, or builds one with initconvertView, and resets the avatar. It then
 * attaches a click handler that opens UserAlbumsActivity for the replier, loads the avatar and
 * sets nickname, content and time. initconvertView reports its holder through the shared
 * mViewHolder field rather than its return value, so getView must call it before touching the
 * holder.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.object.NeighborhoodReplyResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserAlbumsActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

/**
 * 周边帖子回复列表适配器
 */
public class NeighborhoodReplyResultAdapter extends BaseAdapter {

    public static ArrayList<NeighborhoodReplyResultObject> mNeighborhoodReplyResultObjects;
    public Context mContext;
    public int mPageCount = 0;
    /**
     * item and mViewHolder carry the row being bound within one getView call and are overwritten
     * on each call.
     */
    private NeighborhoodReplyResultObject item = null;

    public static class ViewHolder {
        public ImageView userimg;
        public TextView nickname;
        public TextView content;
        public TextView time;
    }

    private ViewHolder mViewHolder = null;

    public NeighborhoodReplyResultAdapter(Context context) {
        this.mContext = context;
        if (mNeighborhoodReplyResultObjects == null)
            mNeighborhoodReplyResultObjects = new ArrayList<NeighborhoodReplyResultObject>();
        CommonUtil.listClear(mNeighborhoodReplyResultObjects);
    }

    @Override
    public int getCount() {
        return mNeighborhoodReplyResultObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mNeighborhoodReplyResultObjects
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mViewHolder = null;
        item = mNeighborhoodReplyResultObjects.get(position);
        if (convertView != null) {
            // 可复用
            Object obj = convertView.getTag(R.id.Adapter_Tag_ViewHolder);
            mViewHolder = (ViewHolder) obj;
        } else {
            // 不可复用需要创建
            convertView = initconvertView(position);
        }
        // On a fresh row, initconvertView has already assigned mViewHolder, so both branches leave
        // the holder set before this reset.
        clearHolderCache(mViewHolder);
        // A new listener replaces the old one on each bind, so a recycled avatar opens the album
        // of the person now shown in that row.
        mViewHolder.userimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is read from the list when the avatar is tapped, not when the row was
                // bound, so if the list changed in between, the tap goes to whoever now sits at
                // that position.
                NeighborhoodReplyResultObject onclikitem = mNeighborhoodReplyResultObjects
                        .get(position);

                Intent intent = new Intent(mContext, UserAlbumsActivity.class);
                Bundle bundle = new Bundle();
                // The reply's sUid, converted with Common.objectToInteger, is passed as the int
                // extra mUid.
                bundle.putInt("mUid", Common.objectToInteger(onclikitem.sUid));
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });

        setImageView(item.sHead, mViewHolder.userimg);
        mViewHolder.nickname.setText(item.sNickname);
        mViewHolder.content.setText(item.sContent);
        mViewHolder.time.setText(item.sTime);
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    private View initconvertView(int position) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.adapter_neighborhood_list_info_item, null);

        // Assigns the field, not a local, so the caller's mViewHolder points at the holder stored
        // on this new view.
        mViewHolder = new ViewHolder();
        mViewHolder.userimg = (ImageView) convertView
                .findViewById(R.id.neighborhood_list_info_listview_userimg);
        mViewHolder.nickname = (TextView) convertView
                .findViewById(R.id.neighborhood_list_info_listview_nickname);
        mViewHolder.content = (TextView) convertView
                .findViewById(R.id.neighborhood_list_info_listview_content);
        mViewHolder.time = (TextView) convertView
                .findViewById(R.id.neighborhood_list_info_listview_time);

        convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        return convertView;

    }

    private void clearHolderCache(ViewHolder mViewHolder) {
        mViewHolder.userimg.setTag(null);
        mViewHolder.userimg.setImageResource(R.drawable.case_usertx);
    }

    public void addPhoneCatItem(NeighborhoodReplyResultObject item) {
        // Appends to the shared list without notifying observers of the list view.
        mNeighborhoodReplyResultObjects.add(item);
    }

    /**
     * 设置Image;
     *
     * @param imageUrl 图像的路径；
     * @param img      需要设置的ImageView；
     */
    private void setImageView(String imageUrl, ImageView img) {
        img.setTag(imageUrl);
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(img,
                imageUrl, -1);
    }
}
