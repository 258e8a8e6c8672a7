/*
 * Counts down the time between two timestamps on a TextView, updating once a second on the main
 * looper. getInstance works out the remaining milliseconds and writes the first text. setCountdown
 * starts the tick, which re-posts itself until the remainder reaches zero. destroy must be called
 * when the view goes away, or a pending tick keeps running.
 */
package com.sytanex.android.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * 倒计时：在TextView上显示从fromTime到toTime的剩余时间，setCountdown后每秒刷新
 */
public class CountDownHelper {
	private long mRemain;// 剩余毫秒
	private TextView mTextView;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mRemain -= 1000;
			showRemain();
			if (mRemain > 0) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * @param flag true显示开奖时间(toTime)，false显示剩余时间
	 */
	public static CountDownHelper getInstance(Timestamp fromTime, Timestamp toTime, TextView view, boolean flag) {
		CountDownHelper helper = new CountDownHelper();
		helper.mRemain = toTime.getTime() - fromTime.getTime();
		helper.mTextView = view;
		if (flag) {
			view.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(toTime));
		} else {
			helper.showRemain();
		}
		return helper;
	}

	public void setCountdown() {
		// Removing the pending tick first means a second call restarts the loop instead of running
		// two ticks side by side at double speed.
		mHandler.removeCallbacks(mTick);
		if (mRemain > 0) {
			mHandler.postDelayed(mTick, 1000);
		}
	}

	public void destroy() {
		mHandler.removeCallbacks(mTick);
	}

	private void showRemain() {
		if (mRemain <= 0) {
			mTextView.setText("已结束");
			return;
		}
		long s = mRemain / 1000;
		// Example: 90061000 ms gives s = 90061, which is shown as 1天1时1分1秒. Days are the largest
		// unit.
		mTextView.setText(s / 86400 + "天" + s % 86400 / 3600 + "时" + s % 3600 / 60 + "分" + s % 60 + "秒");
	}
}
