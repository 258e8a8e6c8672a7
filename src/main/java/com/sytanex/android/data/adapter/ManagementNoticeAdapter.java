/*
 * Backs a list of management notices with a per-instance list of ManagementNoticeObject. The list
 * view asks getCount for the row total and getView for each row, which inflates a fresh item
 * layout and fills its title, category title and time. getItem returns the object at a position,
 * or null at or past the end, and the position itself serves as the row id.
 */
package com.sytanex.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.android.data.object.ManagementNoticeObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理处 列表适配器
 */
public class ManagementNoticeAdapter extends BaseAdapter {
    public Context mContext;
    public int mPageCount = 0;
    public int mWidth = 0;
    public int mHeight = 0;
    public List<ManagementNoticeObject> mManagementNoticeObjects;

    static class ViewHolder {
        TextView title;
        TextView type_title;
        TextView content;
        TextView time;
    }

    public ManagementNoticeAdapter(Context context) {
        this.mContext = context;
        // The field has no initializer, so it is always null here and a new empty list is always
        // created.
        if (mManagementNoticeObjects == null) {
            mManagementNoticeObjects = new ArrayList<ManagementNoticeObject>();
        }
        CommonUtil.listClear(mManagementNoticeObjects);
    }

    @Override
    public int getCount() {
        // The field is public and can be replaced from outside, so a null list is treated as zero
        // rows.
        return mManagementNoticeObjects == null ? 0
                : mManagementNoticeObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mManagementNoticeObjects
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: every call inflates a new row and a new holder, so nothing is
        // read back from an earlier tag.
        View view = LayoutInflater.from(this.mContext).inflate(
                R.layout.adapter_management_notice_list_item, null);
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) view
                .findViewById(R.id.management_notice_title);
        mViewHolder.type_title = (TextView) view
                .findViewById(R.id.management_notice_type_title);
        mViewHolder.time = (TextView) view
                .findViewById(R.id.management_notice_time);
        view.setTag(mViewHolder);

        mViewHolder.title.setText(mManagementNoticeObjects.get(position).sTitle);
        mViewHolder.type_title
                .setText(mManagementNoticeObjects.get(position).sCatTitle);
        mViewHolder.time.setText(mManagementNoticeObjects.get(position).sTime);
        return view;
    }
}
