/*
 * Shows phone contacts grouped under letter headers. Each row is either a header bar carrying the
 * initials or a contact with name, number and an invite icon. The list arrives through setListData
 * and grows through addPhoneCatItem. isEnabled and getView both read each item's isTagBar and
 * isInvited flags: header bars and invited contacts cannot be tapped, and invited contacts show a
 * different icon.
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

import com.sytanex.android.data.object.PhoneObject;
import com.sytanex.android.ui.activity.R;

import java.util.ArrayList;

public class GetContactsAdapter extends BaseAdapter {

    public ArrayList<PhoneObject> mList;
    public Context mContext;

    public GetContactsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setListData(ArrayList<PhoneObject> phoneObject) {
        // Substituting an empty list keeps getCount at zero and lets addPhoneCatItem append. Since
        // mList starts null, setListData must run before addPhoneCatItem.
        if (phoneObject == null) {
            phoneObject = new ArrayList<PhoneObject>();
        }
        mList = phoneObject;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        po = (PhoneObject) getItem(position);
        // 这里返回false,说明不可以被选中，扩大范围可以返回  po.isTagBar
        return !(po.isTagBar || po.isInvited);
    }

    @Override
    public Object getItem(int position) {
        return position >= this.getCount() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        item = mList.get(position);
        initials = item.CharIndex;
        number = item.mPhone;
        ViewHolder mViewHolder = null;
        if (null != view) {
            mViewHolder = (ViewHolder) view.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_getcontacts_list, null);
            mViewHolder = new ViewHolder();

            mViewHolder.invitFlag = (ImageView) view.findViewById(R.id.imgview);
            mViewHolder.contentll = (LinearLayout) view.findViewById(R.id.contentll);
            mViewHolder.initialsll = (LinearLayout) view.findViewById(R.id.initialsll);
            mViewHolder.initials = (TextView) view.findViewById(R.id.initials);
            mViewHolder.name = (TextView) view.findViewById(R.id.name);
            mViewHolder.phone = (TextView) view.findViewById(R.id.phone);

            view.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // The header is hidden first so that a recycled header view bound to a contact shows no
        // header. The header branch hides the content instead, and the contact branch shows it
        // again.
        mViewHolder.initialsll.setVisibility(View.GONE);
        if (item.isTagBar) {
            mViewHolder.initials.setText(initials);
            mViewHolder.initialsll.setVisibility(View.VISIBLE);
            mViewHolder.contentll.setVisibility(View.GONE);
        } else {
            // The plain invite icon is set first and replaced only for invited contacts. This
            // stops a row reused from an invited contact from keeping the invited icon.
            mViewHolder.invitFlag.setImageResource(R.drawable.contacts_invit);
            if (item.isInvited) {
                mViewHolder.invitFlag.setImageResource(R.drawable.contacts_invited);
            }
            mViewHolder.initials.setText(initials);
            mViewHolder.contentll.setVisibility(View.VISIBLE);
            mViewHolder.name.setText(item.mName != null ? item.mName : "");
            mViewHolder.phone.setText(item.mPhone != null ? item.mPhone : "");
        }
        return view;
    }

    static class ViewHolder {
        ImageView invitFlag;
        TextView initials;
        TextView name;
        TextView phone;
        LinearLayout initialsll;
        LinearLayout contentll;
    }

    public void addPhoneCatItem(PhoneObject item) {
        mList.add(item);
    }

    /**
     * Scratch fields filled at the start of each isEnabled or getView call; they carry nothing
     * between calls.
     */
    PhoneObject po;
    PhoneObject item;
    String initials;
    String number;
}
