/*
 * Sets up shared services when the app process starts: Baidu analytics, the Baidu map SDK, the
 * ManageData store with its network thread, and a Baidu location client. It keeps a static queue
 * of live activities so they can all be finished together, and installs a crash handler that
 * schedules a restart. It also offers a reused Toast, reading of raw text resources and
 * soft-keyboard helpers. The static fields instance, mManageData and applicationContext are filled
 * only in onCreate, so the static getters return null before then.
 */
package com.sytanex.android.ui.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.runnable.BaseRunnable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

public class ApplicationUtil extends Application {
	private final static String mTag = "ApplicationUtil";
	public LocationClient mLocationClient;////百度经纬度客户端类
	public LocationListenerUtil mLocationListenerUtil;//百度经纬度监听类

	private static ApplicationUtil instance;// 获取该本类。内部调整用
	private PendingIntent restartIntent;
	private NotificationManager mNotificationManager;

	// 主线程上的activity列表
	private static LinkedBlockingQueue<Activity> mActivitys = new LinkedBlockingQueue<Activity>();

	private static ManageData mManageData;// 应用单KEY数据管理类
	private static Toast toast = null;// 单例提示框
	private static Context applicationContext;

	// 获取该本类。内部调整用
	public static synchronized ApplicationUtil getInstance() {
		return instance;
	}

	/**
	 * Activities must add and remove themselves; destroyActivity finishes only those still in the
	 * queue.
	 */
	public void addActivity(Activity activity) {
		mActivitys.add(activity);
	}

	public void deleteActivity(Activity activity) {
		mActivitys.remove(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//==========初始化百度分析API==============
		applicationContext = getApplicationContext();
		FrontiaApplication.initFrontiaApplication(applicationContext);
		//==========初始化百度地图API==============
		SDKInitializer.initialize(getApplicationContext());
		// 数据管理类初始化
		initManageData();
		// instance is assigned after initManageData, so code run during data initialisation gets
		// null from getInstance().
		instance = this;

		//==========初始化百度坐标API====================
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationListenerUtil = new LocationListenerUtil();
		mLocationClient.registerLocationListener(mLocationListenerUtil);
		//--------捕获全局异常-----------
		exceptionCatch();
	}

	private void exceptionCatch() {
		if ("http://www.server.example".equals("http://www.server.example")) {
			Intent intent = new Intent();
			// 参数1：包名，参数2：程序入口的activity
			intent.setClassName("com.sytanex.android.ui.activity", "com.sytanex.android.ui.activity.SytanexActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, and
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from outside an
			// activity context.
			restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Thread.setDefaultUncaughtExceptionHandler(restartHandler);// 程序崩溃时触发线程
		}
	}

	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e(mTag, "uncaughtException in thread " + (thread != null ? thread.getName() : "") , ex);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// 初始化各种数据
			initManageData();

			// 如果当前的时间比最后一个有效启动时间大
			if (System.currentTimeMillis() > Long.valueOf(getManageData().mConfigObject.SLastStartTime)) {
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);// 1秒钟后重启应用
			}
			// 重新制定一个最后有效启动时间
			ManageData.mConfigObject.SLastStartTime = Common.objectToString(System.currentTimeMillis() + 5000);
			getManageData().mConfigObject.save();//保存数据
			// destroyActivity ends with System.exit(0), so the process exits here.
			destroyActivity();// 释放全部UI
		}
	};

	public NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	@Override
	public void onTerminate() {
		// 后台绑定状态重新修改为false
		CommonUtil.setBind(applicationContext, false);
		// The data store and its network thread are shut down before the activities are finished
		// and the process exits.
		destoryManageData();// 程序终止释放全部存储空间, 只终止activity时使用
		destroyActivity();// 程序终止释放全部UI
		super.onTerminate();
	}

	// 共用提示框
	public void ToastShow(Context context, String message) {
		// A numeric message is treated as a string resource id; if the lookup throws, the catch
		// leaves str as the digits themselves, which are then shown.
		String str = message;

		// 如果是数字就是到语言包里取对应的值
		if (CommonUtil.isNumber(message)) {

			try {
				// 取语言包里的值
				str = getString(Integer.valueOf(message));
				// 如果是这些错误记录日志
				switch (Integer.valueOf(message)) {
					// Only these two error strings are also written to the local log.
					case R.string.Common_UnKonw_Code_Error:
					case R.string.Common_Net_RequestTimeoutError:
						BaseRunnable.recordLogToLocal(str);
						break;
				}

			} catch (Exception er) {

			}

		}

		// One static Toast is reused, so rapid calls replace its text instead of queueing new
		// toasts; it stays bound to the context of the first call.
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

	public void ToastShow(Context context, int resId) {
		// The id is turned into its decimal string so it takes the numeric path of the String
		// overload.
		ToastShow(context, String.valueOf(resId));
	}

	// 从Raw文件夹读取文本
	public String getStringFromRawResource(Context context, int id) {

		InputStream inputStream = context.getResources().openRawResource(id);

		if (inputStream == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets a trailing newline; after an IOException
				// the text read so far is returned.
				sb.append(line).append("\n");
			}
		} catch (IOException ioe) {
			Log.e(mTag, "getStringFromRawResource Error：" + ioe.getMessage());
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (null != inputStream) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				Log.e(mTag, "getStringFromRawResource Error：" + ioe.getMessage());
			}
		}
		return sb.toString();
	}

	public static ManageData getManageData() {
		return mManageData;
	}

	public static Context getApplicationContextObj() {
		return applicationContext;
	}

	/**
	 * 停止全部activity
	 */
	private static void destroyActivity() {

		Activity activity;
		// poll empties the queue one activity at a time, skipping any that are already finishing,
		// before the process is killed.
		while (!mActivitys.isEmpty()) {
			activity = mActivitys.poll();
			if (activity != null && activity.isFinishing() == false) {
				activity.finish();
			}
		}

		// 杀掉进程
		System.exit(0);
	}

	// 初始化数据管理类
	private void initManageData() {
		// initData runs before the network thread is started, and destoryManageData undoes these
		// steps in reverse order.
		mManageData = ManageData.getINTERNAL(this);
		mManageData.initData();
		mManageData.startClientRunnable();// 启动网络请求线程
	}

	// 销毁数据管理类
	private void destoryManageData() {
		mManageData.destoryClientRunnable();// 销毁网络请求线程
		mManageData.destory();
	}

	/**
	 * 判断点击位置是否在EditText以外的区域，是则需要隐藏软键盘
	 * 
	 * @param v
	 * @param event
	 * @param boMode 为true时只判断垂直方向
	 */
	public boolean isShouldHideInput(View v, MotionEvent event, boolean boMode) {
		boolean re = false;
		// Returns false for a null or non-EditText view; the comparisons are inclusive, so a touch
		// exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// In this mode only the vertical band of the field matters, so a touch beside the
			// field on the same row keeps the keyboard open.
			if (boMode) {
				// 保留右侧不隐藏键盘 主要涉及到菜单键
				if (event.getRawY() <= top || event.getRawY() >= bottom) {
					// 点击的不是输入框所在行，需要隐藏键盘
					re = true;
				}
			} else {
				if (event.getRawX() <= left || event.getRawX() >= right || event.getRawY() <= top || event.getRawY() >= bottom) {
					// 点击的不是输入框区域，需要隐藏键盘
					re = true;
				}
			}
		}
		return re;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token 软键盘token
	 * @param mInputMethodManager 软键盘操作
	 */
	public void hideSoftInput(IBinder token, InputMethodManager mInputMethodManager) {
		// A null token does nothing; HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
		// SHOW_FORCED.
		if (token != null) {
			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
