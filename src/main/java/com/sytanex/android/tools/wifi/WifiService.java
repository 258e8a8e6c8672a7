/*
 * Polls the network after the service starts, looking for a marker text in a page fetched from the
 * gateway, and at most once posts a notification and starts a user-id upload. onCreate caches the
 * activity manager and a shared vibrator, starts a daemon Timer and registers a receiver for the
 * minute tick. Each timer run, while the connection type is 2, starts a background WifiRunnable
 * fetch, sleeps 5 s and reads the static WifiRunnable.mContent. Any non-null answer ends polling.
 * An answer holding the marker may lead to sendNotification, which starts WifiPostUidRunnable.
 * Upload results return through myHandler, which retries failures. All state is static and shared
 * between the timer thread, fetch threads and the handler.
 */
package com.sytanex.android.tools.wifi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.tools.pushmsg.PushMessageReceiver;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;
import com.sytanex.android.ui.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class WifiService extends Service {
	
	public IBinder onBind(Intent intent){ 
		return null; 	
	} 
	
	public void onCreate(){		
		
		// Stored in a static field because isPre reads it later from the timer thread, not from
		// the service.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The vibrator lives in a static on BaseActivity and is created here only if nothing has
		// set it yet.
		if(BaseActivity.vibrator==null)
			BaseActivity.vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);		
		createTimer();
		
		IntentFilter filter = new IntentFilter();        
		// TIME_TICK arrives once a minute and is delivered only to receivers registered in code,
		// as here, not through the manifest.
		filter.addAction("android.intent.action.TIME_TICK");
		BroadcastReceiver mReceiver = new DateTimeReceiver();
		registerReceiver(mReceiver, filter);	

		super.onCreate();
	}

	
	/**
	 * First run comes 1 s after scheduling and then every 60 s. mMaxNumber caps both the number of
	 * checks and the upload retries.
	 */
	private static int period=60000;   //60s
	private static int delay = 1000;	
	private static int mMaxNumber = 6;
		
		
	protected static int mNumber;
	/**
	 * createTask runs first so pushTask exists before scheduling. The timer null check makes
	 * repeat calls do nothing while polling is live, and a new timer resets both counters to 1.
	 */
	public static void createTimer() {
		createTask();		
		if(timer==null) {
			timer = new Timer(true);
			mNumber = 1;
			mPostNum = 1;
			timer.schedule(pushTask, delay, period);
		}
	}
	private static void createTask() {
		if(pushTask==null) {
			pushTask = new TimerTask(){
				public void run() {			
				
					// mNumber starts at 1, so runs with 1 to 6 check, at about 1 s, 61 s and on to
					// 301 s. The seventh run cancels the task and nulls task and timer, so a later
					// createTimer can build fresh ones.
					if(mNumber>mMaxNumber){
						if(pushTask!=null){
							pushTask.cancel();
							pushTask = null;
							timer = null;
						}
					}else{
						
						CommonUtil.systemOutLog(LogType.i, "==========>>", mNumber+"");
						mNumber++;
						int wifiType = CommonUtil.isWifiOrMoblie(ApplicationUtil.getInstance().getBaseContext());
						// Nothing is fetched unless isWifiOrMoblie returns 2, but the run still
						// counts toward mMaxNumber.
						if(wifiType==2) {
							
							String msg = getBackContent();
							// Null means the fetch had not stored an answer within the 5 s wait,
							// and polling continues. Any answer, with or without the marker, stops
							// the task.
							if(msg!=null){
								CommonUtil.systemOutLog(LogType.i, "==>>>>>>>>>", msg+"");
							
								if(pushTask!=null){
									pushTask.cancel();
									pushTask = null;
									timer = null;
								}
								
								if(msg.contains("auth.portal.example")){
									sendMsgToClient();
								}
							}
							
						}
					}
				}
			};
		}
	}
		
	/**
	 * Blocks the timer thread for a fixed 5 s, then returns whatever WifiRunnable.mContent holds,
	 * which is null while the fetch has not answered.
	 */
	private static String getBackContent(){
		
		getWifiContent();
		try {
			Thread.sleep(5*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return WifiRunnable.mContent;
	}
	
	private static void getWifiContent(){
		
		// No new fetch starts while WifiRunnable.mRunLock is set. getBackContent then simply reads
		// whatever mContent currently holds.
		if(!WifiRunnable.mRunLock){
			String strCurrentGate = WifiCheckWireLess.getGateWayIp(ApplicationUtil.getInstance().getBaseContext());
			// The gateway IP must be non-empty and at least 3 characters before it is formatted
			// into Constants.WIFI_URL.
			if(!CommonUtil.strIsNull(strCurrentGate) && strCurrentGate.length()>=3){
				
				String mUrl = String.format(Constants.WIFI_URL, strCurrentGate);				
				if(mWifiRunnable==null)
					mWifiRunnable = new WifiRunnable();
				
				mWifiRunnable.mUrl = mUrl;				
				// Clearing mContent before the thread starts keeps an earlier answer from being
				// read as this fetch's result.
				WifiRunnable.mContent = null;
				new Thread(mWifiRunnable).start();
			}
		}
		
	}
	
	/**
	 * Counts user-id uploads toward the retry cap in myHandler. It is reset to 1 only by
	 * createTimer.
	 */
	private static int mPostNum = 1;
	protected static void sendMsgToClient() {
		
		// Notifies only when the app's task is not in front and PushMessageReceiver.ehList is
		// empty.
		if(!isPre()){
			if( PushMessageReceiver.ehList.size() <1 )
			{
				messageIntent = new Intent();

				sendNotification(messageIntent);
			}
		}
	}
	
	/**
	 * Compares the package of the base activity of the single top running task with this app's
	 * package.
	 */
	private static boolean isPre() {
		ActivityManager.RunningTaskInfo topActivity = activityManager
				.getRunningTasks(1).get(0);
		if (topActivity.baseActivity.getPackageName().equals(ApplicationUtil.getInstance().getBaseContext().getPackageName()))
			return true;
		else
			return false;
	}

	private static void sendNotification(Intent messageIntent) {

		// The flag is cleared and saved before anything is posted, so this branch runs at most
		// once until something sets mNoticeWifi again.
		if (ManageData.mConfigObject.mNoticeWifi) {
			ManageData.mConfigObject.mNoticeWifi = false;
			ManageData.mConfigObject.save();

			mCurTime = System.currentTimeMillis();
			
			ApplicationUtil applicationUtil = ApplicationUtil.getInstance(); 
			int icon = R.drawable.logo;
			CharSequence tickerText = "已连上小区通·集结号免费Wifi";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_AUTO_CANCEL;

			// Sound and vibration are added when no previous time is stored or the current time is
			// past the stored one. A notice at t stores t+3000, so a repeat within 3 s stays
			// silent.
			if (CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime)
					|| !CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime)
					&& mCurTime > Long
							.valueOf(ManageData.mConfigObject.mLastMsgTime)) {
				BaseActivity.vibrator.vibrate(500);
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// The default lights are removed so the custom green LED (300 ms on, 5000 ms off) set
			// by FLAG_SHOW_LIGHTS is used instead.
			notification.defaults &= ~Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300;
			notification.ledOffMS = 5000;

			notification.contentView = null;

			// A tap relaunches SytanexActivity as a launcher entry in a new task.
			// FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 0 and updates its
			// extras.
			Intent intent = new Intent(applicationUtil, SytanexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(applicationUtil, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(ApplicationUtil.getInstance(),
					"已连上小区通·集结号免费Wifi", "点击进入小区通", contentIntent);
			
			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(mCurTime+ 3 * 1000); // 设置两次通知间隔时间为3秒
			ManageData.mConfigObject.save();
			
			// Id 0 means any later notify with the same id replaces this notice.
			applicationUtil.getNotificationManager().notify(
					0,
					notification);

			startWifiPostUidRunnable(); // 有通知栏消息才去进行自动登录
		}
	}
			
	@Override
	public void onDestroy() {

		super.onDestroy();
	}	
	
	/**
	 * The lock keeps more than one upload from running at once. It is released here when the user
	 * is not logged in, does not have an id of at least 1 or has a login type other than 0;
	 * otherwise myHandler releases it.
	 */
	public static void startWifiPostUidRunnable(){
		
		int wifiType = CommonUtil.isWifiOrMoblie(ApplicationUtil.getInstance().getBaseContext());
		if(wifiType==2 && !mWifiPostUidRunnableLock) {
			mWifiPostUidRunnableLock = true;
			if(mWifiPostUidRunnable==null)
				mWifiPostUidRunnable = new WifiPostUidRunnable();
			
			if(ManageData.mConfigObject.bIsLogin && ManageData.mConfigObject.sLoginId>=1 
					&& ManageData.mConfigObject.iLoginType==0) {
				mWifiPostUidRunnable.mUid = ManageData.mConfigObject.sLoginId;
				mWifiPostUidRunnable.mTime = String.valueOf(System.currentTimeMillis());
				new Thread(mWifiPostUidRunnable).start();	
			}else{
				mWifiPostUidRunnableLock  = false;
			}
		}
	}
	
	private static Intent messageIntent;	
	
	private static TimerTask pushTask;
	private static Timer timer;
	
	private static ActivityManager activityManager;	
	
	private static Long mCurTime;
	
	private static WifiRunnable mWifiRunnable;
	
	private static WifiPostUidRunnable mWifiPostUidRunnable;
	private static boolean mWifiPostUidRunnableLock;
	
	/**
	 * The no-argument Handler binds to the Looper of whichever thread first initializes this
	 * class.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) { // 自定义Handler
			
			// The lock is released before the switch so a retry from case 0 can take it again.
			mWifiPostUidRunnableLock = false;
			
			switch (msg.what) { // 获得消息标志
			case 0:
				CommonUtil.systemOutLog(LogType.i, "===========>", "发送用户id失败");
				// On failure (what 0) a retry starts only while mPostNum < 6, then mPostNum is
				// incremented. From 1, failures at 1 to 5 each retry, and the failure at 6 stops,
				// giving six posts at most.
				if(mPostNum<mMaxNumber){
					startWifiPostUidRunnable();
				}
				CommonUtil.systemOutLog(LogType.i, "mPostNum===========>", mPostNum+"  ");
				mPostNum ++;
				
				break;
			case 1: {
				// Success (what 1) only logs, and only when obj equals "true".
				if(msg.obj.equals("true"))
					CommonUtil.systemOutLog(LogType.i, "------------>", "发送用户id成功");
			}
				break;
			default:
				break;
			}

		}
	};		
}
