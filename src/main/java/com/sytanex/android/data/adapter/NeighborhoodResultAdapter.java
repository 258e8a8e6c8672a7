/*
 * Backs the list of neighborhood posts from a per-instance list of NeighborhoodResultObject.
 * getView reuses a row through the holder under Adapter_Tag_ViewHolder or inflates a new one.
 * clearHolderCache then hides the post picture and its count and restores placeholders, so each
 * branch below only has to show what the current post has. The first entry of sImg becomes the
 * post picture with a picture count, sHead becomes the avatar, sPrice is shown only when positive,
 * and the remaining text fields are copied straight into their views.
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

import com.tcsos.util.Common;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边帖子列表适配器
 */
public class NeighborhoodResultAdapter extends BaseAdapter {
    private NeighborhoodResultObject item = null;
    public int mPageCount = 0;
    public Context mContext;
    /**
     * Not static, so each instance keeps its own rows; with no initializer it is always null in
     * the constructor, which therefore always creates a new list.
     */
    public List<NeighborhoodResultObject> mNeighborhoodResultObjects;

    public static class ViewHolder {
        public LinearLayout layout;
        public TextView title;
        public ImageView userimg;
        public TextView type_title;
        public TextView content;
        public ImageView img;
        public TextView reply;
        public TextView praise;
        public TextView time;
        public TextView username;
        public TextView value;
        public TextView num;
    }

    private ViewHolder mViewHolder = null;

    public NeighborhoodResultAdapter(Context context) {
        this.mContext = context;
        if (mNeighborhoodResultObjects == null) {
            mNeighborhoodResultObjects = new ArrayList<NeighborhoodResultObject>();
        }
        CommonUtil.listClear(mNeighborhoodResultObjects);
    }

    @Override
    public int getCount() {
        return mNeighborhoodResultObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mNeighborhoodResultObjects
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** 取出数据 */
        item = mNeighborhoodResultObjects.get(position);
        mViewHolder = null;
        if (convertView != null) {// 可复用
            Object obj = convertView.getTag(R.id.Adapter_Tag_ViewHolder);
            mViewHolder = (ViewHolder) obj;
        } else {// 不可复用需要创建
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.adapter_neighborhood_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.layout = (LinearLayout) convertView
                    .findViewById(R.id.neighborhood_listview_linearlayout);
            mViewHolder.title = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_title);
            mViewHolder.userimg = (ImageView) convertView
                    .findViewById(R.id.neighborhood_listview_userimg);
            mViewHolder.type_title = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_typetitle);
            mViewHolder.content = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_content);
            mViewHolder.img = (ImageView) convertView
                    .findViewById(R.id.neighborhood_listview_img);
            mViewHolder.reply = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_reply);
            mViewHolder.praise = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_praise);
            mViewHolder.time = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_time);
            mViewHolder.username = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_username);
            mViewHolder.value = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_value);
            mViewHolder.num = (TextView) convertView
                    .findViewById(R.id.neighborhood_listview_imgnum);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // Must run before the picture branch: rows without a usable first picture keep the picture
        // and count hidden as GONE, taking no space.
        clearHolderCache(mViewHolder);
        /** 设置主图片 */
        String tempimg = item.sImg.length > 0 ? Common.objectToString(item.sImg[0]) : null;
        // An empty sImg array gives a null tempimg instead of indexing past the end.
        if (!CommonUtil.strIsNull(tempimg)) {
            int tempnum = item.sImg.length;
            if (tempnum > 0) {
                mViewHolder.img.setTag(tempimg);
                mViewHolder.img.setVisibility(View.VISIBLE);
                mViewHolder.num.setVisibility(View.VISIBLE);
                // Shows the total number of pictures: a post with three entries in sImg reads 共 3
                // 张, while only the first is loaded.
                mViewHolder.num.setText("共 " + tempnum + " 张");
                setImageView(tempimg, mViewHolder.img);
            }
        }

        // Whitespace is trimmed before the emptiness check, and the avatar keeps the user_nopic
        // placeholder until the loader replaces it.
        String userimg = item.sHead.toString().trim();
        if (!CommonUtil.strIsNull(userimg)) {
            mViewHolder.userimg.setTag(userimg);
            mViewHolder.userimg.setImageResource(R.drawable.user_nopic);
            setImageView(userimg, mViewHolder.userimg);
        }

        mViewHolder.username.setText(item.sNickname);
        mViewHolder.type_title.setText(item.sType_title);
        // The && means Double.valueOf runs only when checkMoney accepts the string; for example
        // 12.5 shows as 12.5元, while 0 or a rejected string hides the field.
        if (CommonUtil.checkMoney(item.sPrice)
                && Double.valueOf(item.sPrice) > 0) {
            mViewHolder.value.setText(item.sPrice + "元");
            mViewHolder.value.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the price takes in the layout.
            mViewHolder.value.setVisibility(View.INVISIBLE);
        }
        mViewHolder.praise.setText(item.sPraise);
        mViewHolder.title.setText(item.sTitle);
        mViewHolder.content.setText(item.sContent);
        mViewHolder.time.setText(item.sTime);

        mViewHolder.reply.setText(item.sReply);
        /** 设置标签 */
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    private void clearHolderCache(ViewHolder mViewHolder) {
        mViewHolder.userimg.setTag(null);
        mViewHolder.userimg.setImageResource(R.drawable.user_nopic);
        mViewHolder.img.setTag(null);
        // Resets both pictures to placeholders and clears their tags, so a recycled row shows
        // nothing from the post it held before.
        mViewHolder.img.setImageResource(R.drawable.merchantpic);
        mViewHolder.img.setVisibility(View.GONE);
        mViewHolder.num.setText(null);
        mViewHolder.num.setVisibility(View.GONE);
    }

    /**
     * 设置图片
     * @param imageUrl 图片地址；
     * @param img ImageView
     */
    private void setImageView(String imageUrl, ImageView img) {
        // Does not set the tag; both callers store the URL on the view before calling.
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(img,
                imageUrl, -1);
    }

    public void addPhoneCatItem(NeighborhoodResultObject item) {
        // Adds to this instance's list without notifying observers.
        mNeighborhoodResultObjects.add(item);
    }
}
