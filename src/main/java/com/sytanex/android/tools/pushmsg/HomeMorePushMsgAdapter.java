/*
 * Renders push messages as rows with a bracketed type label, a title colored by read state and a
 * yyyy-MM-dd date. The activity fills the public mList directly and calls notifyDataSetChanged.
 * getView reuses rows through a ViewHolder stored as the view's tag. Two static helpers turn
 * epoch-second strings into text.
 */
package com.sytanex.android.tools.pushmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanex.android.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息合并列表
 *
 */
public class HomeMorePushMsgAdapter extends BaseAdapter {
	
	public List<MsgObject> mList = new ArrayList<MsgObject>();
	private LayoutInflater inflater;
	private Context mContext ;
	/**
	 * Shared field that each getView call overwrites with the message for the row being bound.
	 */
	MsgObject item;
	
	public HomeMorePushMsgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder mViewHolder;
		item = mList.get(position);
		if (item == null) {
			return null;
		}
		// Recycled rows carry their ViewHolder as a tag, so lookups by id happen only when a row
		// is first inflated.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.adapter_home_more_push_msg, null);
			mViewHolder = new ViewHolder();
			mViewHolder.typetitle = (TextView) convertView.findViewById(R.id.push_msg_type_title);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.push_msg_title);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.push_msg_time);
			convertView.setTag(mViewHolder);
		}
		
		// Types 2 and 4 share one label; any value outside 1 to 8 gets the generic message label.
		switch (item.sType) {
		case 1:
			mViewHolder.typetitle.setText("【摇奖】");
			break;
		case 2:
			mViewHolder.typetitle.setText("【物管】");
			break;
		case 3:
			mViewHolder.typetitle.setText("【官方】");
			break;
		case 4:
			mViewHolder.typetitle.setText("【物管】");
			break;
		case 5:
			mViewHolder.typetitle.setText("【订购】");
			break;
		case 6:
			mViewHolder.typetitle.setText("【居委会】");
			break;
		case 7:
			mViewHolder.typetitle.setText("【商户】");
			break;
		case 8:
			mViewHolder.typetitle.setText("【城市】");
			break;

		default:
			mViewHolder.typetitle.setText("【消息】");
			break;
		}
		
		// sIsNew must parse as an integer or this throws. 0 colors the row as unread and 1 as
		// read, while any other number keeps whatever color the recycled row had.
		switch (Integer.valueOf(item.sIsNew)) {
		case 0:
			mViewHolder.typetitle.setTextColor(mContext.getResources().getColor(R.color.push_msg_no_read));
			mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.push_msg_no_read));
			break;
		case 1:
			mViewHolder.typetitle.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			break;

		default:
			break;
		}
		
		mViewHolder.title.setText(item.sTitle);
		mViewHolder.time.setText(getStrTime(item.sTime));
		return convertView;
	}

	public static class ViewHolder {
		TextView typetitle, title, time;
	}
	
	/**
	 * 根据比较时间和当前时间的间隔，来转化时间表现形式
	 * 
	 * @param timeStr
	 *            以秒为单位的时间
	 * @return
	 */
	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		// Trace: a stamp 90 seconds old gives time 90000 ms, mill 90, minute ceil(1.5)=2, and hour
		// and day 1, so minute decides and the result is 2分钟 plus 前. Integer division runs before
		// the float division. A stamp under two seconds old, or one in the future, yields 刚刚.
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t * 1000);
		long mill = (long) Math.ceil(time / 1000);// 秒前

		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前

		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时

		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	public static String getStrTime(String time) {
		SimpleDateFormat sdf;
		long loc_time;
		String re_StrTime;
		// An empty string returns empty text; a null or non-numeric string throws.
		if (time.equals("")) {
			return re_StrTime = "";
		}

		sdf = new SimpleDateFormat("yyyy-MM-dd");
		loc_time = Long.valueOf(time);
		// Seconds are scaled to milliseconds and formatted in the default time zone, e.g. 86400
		// becomes 1970-01-02 under UTC.
		re_StrTime = sdf.format(new Date(loc_time * 1000l));

		return re_StrTime;
	}
}
