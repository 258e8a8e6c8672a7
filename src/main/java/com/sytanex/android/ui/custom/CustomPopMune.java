/*
 * Shows a full-screen PopupWindow built from the listxml layout, whose ListView (id listView)
 * lists the strings in itemList with rows inflated from adapterxml. The row at selectPosition gets
 * a highlighted background and every other row the normal one. Tapping the optional
 * popup_view_cont container dismisses the window. Items added with addItem or addItems before
 * showAsDropDown are in place when the list first lays out.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytanex.android.ui.activity.R;

import java.util.ArrayList;

public class CustomPopMune
{
	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;
	private ArrayList<String> itemList;

	/**
	 * -1 matches no position, so no row is highlighted until setPosition is called.
	 */
	private int selectPosition = -1;
	private PopAdapter popAdapter;
	/**
	 * With the three-argument constructor x and y stay 0, which selects the default offsets in
	 * showAsDropDown.
	 */
	private int x;
	private int y;
	
	int listxml;
	int adapterxml;

	// 菜单构造函数
	public CustomPopMune(Context context, int listxml, int adapterxml)
	{
		this.context = context;
		this.listxml = listxml;
		this.adapterxml = adapterxml;
		initCntent();
	}

	public CustomPopMune(Context context, int listxml, int adapterxml, int x,
			int y)
	{
		this.context = context;
		this.listxml = listxml;
		this.adapterxml = adapterxml;
		this.x = x;
		this.y = y;
		initCntent();
	}

	private void initCntent()
	{
		// 列表项
		itemList = new ArrayList<String>();
		View view = LayoutInflater.from(context).inflate(listxml, null);
		
		// If the layout has no popup_view_cont, or it is not a LinearLayout, the exception is
		// swallowed and the popup just has no dismiss-on-tap area.
		try
		{
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.popup_view_cont);
			ll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// popupWindow is assigned later in initCntent, but before any click can reach
					// this listener.
					popupWindow.dismiss();
				}
			});
		} catch (Exception e)
		{
		}
		listView = (ListView) view.findViewById(R.id.listView);
		popAdapter = new PopAdapter(adapterxml);
		listView.setAdapter(popAdapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		// A transparent selector leaves the row backgrounds set in getView as the only selection
		// cue.
		listView.setSelector(new ColorDrawable(0));	
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);

	}

	/**
	 * No redraw is triggered; the highlight moves when rows are next bound in getView.
	 */
	public void setPosition(int position)
	{
		selectPosition = position;
	}

	public void addItems(String[] items)
	{
		for (String str : items)
		{
			itemList.add(str);
		}
	}

	public void addItem(String item)
	{
		itemList.add(item);
	}

	public void showAsDropDown(View parent)
	{
		// Both zero selects an x offset of 10 and a y offset from popmenu_yoff, so an explicit (0,
		// 0) offset cannot be requested.
		if (x == 0 && y == 0)
		{
			popupWindow.showAsDropDown(
					parent,
					10,
					context.getResources().getDimensionPixelSize(
							R.dimen.popmenu_yoff));
		} else
		{
			popupWindow.showAsDropDown(parent, x, y);
		}
		// Set after showing; update() applies these flags to the window already on screen.
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 刷新状态
		popupWindow.update();
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener ondis)
	{
		popupWindow.setOnDismissListener(ondis);
	}

	private final class PopAdapter extends BaseAdapter
	{
		int mAdapterxml;
		public PopAdapter(int adapterxml)
		{
			mAdapterxml = adapterxml;
		}

		
		public int getCount()
		{
			return itemList.size();
		}

		
		public Object getItem(int position)
		{
			return itemList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// Reuses a recycled row and its cached TextView instead of inflating again.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(mAdapterxml, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.textView);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still carry another position's highlight, so the normal
			// background is restored before checking selectPosition.
			cleanCache(holder);

			if (selectPosition == position)
			{
				holder.groupItem
						.setBackgroundResource(R.drawable.custom_pop_itemselectbtn);
			}
			holder.groupItem.setText(itemList.get(position));

			return convertView;
		}

		public void cleanCache(ViewHolder holder)
		{
			holder.groupItem
					.setBackgroundResource(R.drawable.custom_pop_itembtn);
		}

		private final class ViewHolder
		{
			TextView groupItem;
			TextView groupId;
		}
	}

}
