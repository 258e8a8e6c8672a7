/*
 * Runs the splash screen: on the first window focus with a network, it waits times ms, asks
 * SystemRunnable for a version check, and sends the result either to an update dialog or to
 * initMainRunnable. initMainRunnable prepares the database and config on a worker thread, then
 * posts to myHandler, which opens the guide or home screen and finishes this activity. Update
 * downloads run in softWareDownLoadRunnable, which reports progress and outcome through
 * downHandler. The APK is installed only when its signatures match the installed app's. Shared
 * state lives in ManageData.mConfigObject and in the static fields mStartMain and mVersionObject.
 */
package com.sytanex.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.VersionObject;
import com.sytanex.android.tools.wifi.BootReceiver;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.SystemRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.DialogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SytanexActivity extends BaseActivity {
	/**
	 * Message codes: the first two go from initMainRunnable to myHandler, and the last three go
	 * from the download thread to downHandler.
	 */
	private static final int RESULT_SKIP_MAIN = 1;
	private static final int RESULT_SKIP_GUIDE = 2;
	private static final int RESULT_DOWN_PROGRESS = 3;
	private static final int RESULT_DOWN_SUCCESS = 4;
	private static final int RESULT_DOWN_FAIL = 5;
	private static final String mTag="SytanexActivity";
	/**
	 * Percent complete, written by the download thread and read by downHandler when it handles
	 * RESULT_DOWN_PROGRESS.
	 */
	private int mProgressNumber = 0;
	/**
	 * Splash delay in ms before the version request runs; it is raised to 5000 on the launch that
	 * shows the guide image.
	 */
	private int times=2000;
	/**
	 * Static, so it stays set across instances; once true, onWindowFocusChanged skips the version
	 * check.
	 */
	public static boolean mStartMain = false;
	public ProgressDialog mDownProgressBar;
	private SystemRunnable mSystemRunnable;
	/**
	 * Latest version reply; the update dialogs and the download thread read it, and onDestroy
	 * clears it.
	 */
	public static VersionObject mVersionObject;
	/**
	 * Field initializers run during construction, so this holds the activity itself.
	 */
	private Context mContext=SytanexActivity.this;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ManageData.mDeviceId=CommonUtil.getDeviceId(mContext);
	
		setContentView(R.layout.activity_sytanex);
		//启动百度云推送
		  String str_key = "api_key";
		  if(!"http://www.service-host.example".equals("http://www.service-host.example")){
			  //如果为测试地址，则开启调试模式
			  str_key = "api_key_test";
			  PushSettings.enableDebugMode(getApplicationContext(), true);
		  }
		  // Push registration starts only when CommonUtil.hasBind reports no binding, so later
		  // launches do not register again.
		  if(!CommonUtil.hasBind(getApplicationContext())){
			  PushManager.startWork(getApplicationContext(), 
						0, 
						CommonUtil.getMetaValue(this, str_key));
		  }
		  //开始时先启动wifi监听
		 BootReceiver.start(getApplicationContext());
		 //首次启动时显示引导图，并延长停留时间
		img=(ImageView) findViewById(R.id.img);
		// The guide flag is cleared and saved at once, so the guide image and the 5000 ms delay
		// appear on one launch only.
		if(ManageData.mConfigObject.txjyGuide){
		img.setImageResource(R.drawable.txjyguide);
		ManageData.mConfigObject.txjyGuide=false;
		ManageData.mConfigObject.save();
		times=5000;
		}
	}

	/**
	 * Builds SystemRunnable once and reuses it on later calls; its callback decides where startup
	 * goes. If package info cannot be read, control goes straight to initMainRunnable, so the app
	 * still opens.
	 */
	private void checkVersion() {
		try {
			PackageInfo packageInfo = mApplicationUtil.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			if(mSystemRunnable==null){
				mSystemRunnable = new SystemRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								// Only what == 1 carries a version reply; a null message or any
								// other code goes straight on to the next screen.
								if (msg != null&& msg.what == 1) {
									mVersionObject = (VersionObject) msg.obj;
									// With no VersionObject, startup continues without any prompt.
									if (mVersionObject == null) {
										new Thread(new initMainRunnable()).start();
									} else {
										// When isWifiOrMoblie returns 1, the update prompt is
										// skipped and startup continues.
										if (CommonUtil.isWifiOrMoblie(mContext) == 1) {
												new Thread(new initMainRunnable())
														.start();
										} else {
											// showNoMsg returns true when storage is unusable; its
											// dialog then resumes startup, so no update prompt is
											// shown.
											if(!showNoMsg()){	
											boolean isupdate = false;
											if (msg.obj != null&& mVersionObject != null) {
												// sMust chooses the forced dialog, whose cancel ends
												// the app, over the optional one.
												isupdate = mVersionObject.sMust;
											}
											if (isupdate) {
												//软件必须更新
												softWareUpdate();
											} else {
												//软件可以不更新
												softWareUpdateNoNow();
											}
											}
										}
									}
								} else {
									new Thread(new initMainRunnable())
											.start();
								}
							}
						});
			}
			// The operation and current versionCode are set before every run, because the same
			// runnable instance is reused.
			mSystemRunnable.mOperation = "version";
			mSystemRunnable.mCurrorVersion = String
					.valueOf(packageInfo.versionCode);
			// The splash stays for times ms: the wait runs on the check's own thread, not the UI's.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
					Thread.sleep(times);
					}catch(InterruptedException exception){
						exception.printStackTrace();
					}
					mSystemRunnable.run();
				}
			}).start();
		} catch (Exception hh) {
			new Thread(new initMainRunnable()).start();
			Log.e(mTag, "checkVersion Error：" + hh.getMessage());
		}
	}
	
	private boolean showNoMsg(){
		return showNoMsg(false);
	}
    /**
     * 提示信息
     * forMore 表示主动提示
     */
	public boolean showNoMsg(boolean forMore){
		boolean falge=false;
		int state=CanUseSdCard();
		String title;
		String content;
		switch(state){
		//判断是否存在sd卡
		case 1:
			falge=true;
			title="下载升级文件失败";
			content="未检测到存储卡,请检查手机存储卡!";
			if(!forMore){
			showDig(title,content);
			}else{
		    showDig(title,content,1);
			}
			
		break;
		//判断是否能在存储卡上创建文件
		case 2: 
			falge=true;
			 title="创建文件夹失败";
			content="不能在手机存储卡上创建升级文件，可能存储卡有异常或者已满!";
			if(!forMore){
			showDig(title,content);
			}else{
		    showDig(title,content,1);
			}
			break;
		
		}
		return falge;
		
	}
    /**
     * 显示提示框
     */
	public void showDig(String title,String content){
		showDig(title,content,0);
	}
	
	/**
	 * Both buttons dismiss the dialog. When num is below 1 (the two-argument form passes 0),
	 * either button also starts initMainRunnable, so the splash moves on.
	 */
	public void showDig(String title,String content,final int num ){
		DialogUtil.getINTERNAL().showUpdateCancelError(
				mContext,
				0,
				title,
				content,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(num<1){
						new Thread(new initMainRunnable())
						.start();
						}
					}
				},
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(num<1){
						new Thread(new initMainRunnable())
						.start();
						}
					}
				});
	   
	}
	/**
	 * 导入数据库
	 */
	private void importDataBase() {
		// Copies the bundled sytanex.db asset (making its folder) only when the target file is
		// absent, so an existing database is never overwritten. The flag below is cleared and saved
		// when the copy succeeded or was not needed; a failed copy removes its partial file and
		// leaves the flag set.
		String db = "/data/data/com.sytanex.android.ui.activity/databases/sytanex.db";
		if (!(new File(db)).exists()) {
			InputStream is = null;
			OutputStream os = null;
			try {
				// Creates the databases folder first, because FileOutputStream fails when the
				// parent directory is missing.
				new File(db).getParentFile().mkdirs();
				is = getBaseContext().getAssets().open(
						"sytanex.db");
				os = new FileOutputStream(db);
				byte[] buff = new byte[1024];
				int length = 0;
				// read returns -1 at end of stream; each pass writes only the bytes actually read,
				// so the last partial buffer is copied exactly.
				while ((length = is.read(buff)) > 0) {
					os.write(buff, 0, length);
				}
				os.flush();
				is.close();
				os.close();
			} catch (Exception hh) {
				Log.e(mTag, "importDataBase Error："
						+ hh.getMessage());
				// Closes the output before the delete, so the file is no longer held open when it
				// is removed.
				closeQuietly(os);
				new File(db).delete();
				return;
			} finally {
				closeQuietly(is);
				closeQuietly(os);
			}
		}
		ManageData.mConfigObject.bBuilderDataBase = false;
		ManageData.mConfigObject.save();
	}

	/**
	 * Close helper that accepts null; an IOException is logged rather than thrown, so a finally
	 * block can close several streams in turn.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(mTag, "close Error：" + e.getMessage());
			}
		}
	}

	/**
	 * True when at least one activity handles ACTION_RECOGNIZE_SPEECH; initMainRunnable stores the
	 * result in bIsVoice.
	 */
	private boolean isVoice() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (list.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs on a worker thread. The database copy and config saves happen here, and UI work is left
	 * to myHandler.
	 */
	class initMainRunnable implements Runnable {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				// bBuilderDataBase stays true until a copy succeeds or is not needed, so a failed
				// import is tried again on the next start.
				if (ManageData.mConfigObject.bBuilderDataBase) {
					importDataBase();
				}
				ManageData.mConfigObject.bIsVoice = isVoice();
				ManageData.mConfigObject.save();
				PackageInfo packageInfo=null;
				try {
					packageInfo = mApplicationUtil.getPackageManager()
							.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// When package info is missing, the fallback 9999 means the guide shows unless
				// bStartGuideNum is at least 9999.
				int code =9999;
				if (packageInfo!=null) code=packageInfo.versionCode;
				// For example, versionCode 12 against a stored 11 gives RESULT_SKIP_GUIDE, while
				// 12 against 12 gives RESULT_SKIP_MAIN.
				if (code > ManageData.mConfigObject.bStartGuideNum) {
					msg.what = RESULT_SKIP_GUIDE;
				} else {
					msg.what = RESULT_SKIP_MAIN;
				}
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(mTag, "initMainRunnable Error："
						+ e.getMessage());
				// Code 0 reaches the default branch in myHandler, so an error still opens the home
				// screen.
				myHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * The Handler is created with the activity on the UI thread, so startActivity and finish run
	 * there even when a worker thread posts.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent = null;
			switch (msg.what) {
			case RESULT_SKIP_MAIN:
			// default shares the home branch, so any unlisted code, such as the 0 sent on error,
			// opens HomeMainActivity.
			default:
				mIntent = new Intent(SytanexActivity.this,
						HomeMainActivity.class);
				break;
			case RESULT_SKIP_GUIDE:
				mIntent = new Intent(SytanexActivity.this,
						SytanexGuideLoadActivity.class);
				break;
			}
			startActivity(mIntent);
			SytanexActivity.this.finish();
		}
	};

	/**
	 * Forced update. Confirming shows a non-cancelable progress dialog and starts the download.
	 * Declining, or pressing cancel during the download, calls onTerminate.
	 */
	private void softWareUpdate() {
		String msg = getString(R.string.SoftWare_Update_Content);
		msg += ("\r\n" + mVersionObject.sDescript);
		DialogUtil.getINTERNAL().showUpdateCancel(
				mContext,
				0,
				getString(R.string.SoftWare_Update_Title),
				msg,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mDownProgressBar = new ProgressDialog(mContext);
						mDownProgressBar
								.setTitle(R.string.SoftWare_Update_Download);
						mDownProgressBar
								.setMessage(getString(R.string.SoftWare_Update_DownloadMessage));
						mDownProgressBar
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mDownProgressBar.setProgress(100);
						mDownProgressBar.setIndeterminate(false);
						mDownProgressBar.setCancelable(false);
						mDownProgressBar
								.setButton(
										getString(R.string.Dialog_Button_Cancel),
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mApplicationUtil.onTerminate();
											}
										});
						mDownProgressBar.show();
						new Thread(new softWareDownLoadRunnable()).start();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApplicationUtil.onTerminate();
					}
				});
	}

	/**
	 * Optional update. Confirming takes the same download path, but both other buttons continue
	 * startup through initMainRunnable instead of ending the app.
	 */
	private void softWareUpdateNoNow() {
		String msg = getString(R.string.SoftWare_Update_Content);
		msg += ("\r\n" + mVersionObject.sDescript);
		DialogUtil.getINTERNAL().showUpdateCancelOrNot(
				mContext,
				0,
				getString(R.string.SoftWare_Update_Title),
				msg,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mDownProgressBar = new ProgressDialog(mContext);
						mDownProgressBar
								.setTitle(R.string.SoftWare_Update_Download);
						mDownProgressBar
								.setMessage(getString(R.string.SoftWare_Update_DownloadMessage));
						mDownProgressBar
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mDownProgressBar.setProgress(100);
						mDownProgressBar.setIndeterminate(false);
						mDownProgressBar.setCancelable(false);
						mDownProgressBar
								.setButton(
										getString(R.string.Dialog_Button_Cancel),
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mApplicationUtil.onTerminate();
											}
										});
						mDownProgressBar.show();
						new Thread(new softWareDownLoadRunnable()).start();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new initMainRunnable()).start();
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new initMainRunnable()).start();
					}
				});
	}

	/**
	 * Streams mVersionObject.sUrl into SDCARD_DOWNLOAD_PATH_APK on a worker thread, replacing any
	 * earlier file; all UI updates go through downHandler.
	 */
	class softWareDownLoadRunnable implements Runnable {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(mVersionObject.sUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Length from the response header; it is the divisor for the percentage.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
				// The file is written only when a card is present and the download folder exists;
				// otherwise the thread shows a toast and sends no result message.
				if (CommonUtil.hasSdcard() && file.exists()) {
					File appfile = new File(Constants.SDCARD_DOWNLOAD_PATH_APK);
					if (appfile.exists()) {
						appfile.delete();
					}
					fos = new FileOutputStream(appfile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// For example, with length 4096 and 1024 bytes read so far,
						// (1024/4096)*100 gives 25.
						mProgressNumber = (int) (((float) count / length) * 100);
						downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
						// A negative read marks end of stream: success is posted and the loop
						// exits before any write.
						if (numread < 0) {
							downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
							break;
						}
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
				} else {
					mApplicationUtil.ToastShow(mContext,
							R.string.sdcard_can_not_found);
				}
			} catch (Exception hh) {
				Log.v(mTag, "DownLoad Error："
						+ hh.getMessage());
				// Any failure, such as a bad URL or a connection error, posts RESULT_DOWN_FAIL,
				// which shows a toast and ends the app.
				downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_DOWN_PROGRESS:
				mDownProgressBar.setProgress(mProgressNumber);
				break;
			// Before installing, the APK's signatures must equal the installed app's; on a
			// mismatch the file is deleted. Whether it installs or deletes, the app is then
			// terminated.
			case RESULT_DOWN_SUCCESS:
				File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
				if (CommonUtil.hasSdcard() && file.exists()) {
					if (isSignedAsInstalledApp(Constants.SDCARD_DOWNLOAD_PATH_APK)) {
						CommonUtil.insertSoftWare(mContext,
								Constants.SDCARD_DOWNLOAD_PATH_APK);
					} else {
						new File(Constants.SDCARD_DOWNLOAD_PATH_APK).delete();
						mApplicationUtil.ToastShow(mContext,
								R.string.down_load_firmware_faild);
					}
					mApplicationUtil.onTerminate();
				} else {
					mApplicationUtil.ToastShow(mContext,
							R.string.sdcard_can_not_found);
				}
				break;
			case RESULT_DOWN_FAIL:
				mApplicationUtil.ToastShow(mContext,
						R.string.down_load_firmware_faild);
				mApplicationUtil.onTerminate();
				break;
			}
		}
	};

	/**
	 * True only when the archive parses, has at least one signature, declares this package name,
	 * and has a signature set equal to the installed package's. Comparing HashSets ignores order
	 * and duplicates. Any exception gives false.
	 */
	private boolean isSignedAsInstalledApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e(mTag, "verify Error：" + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs on every focus change. Without a network it calls setNetworkMethod and leaves
	 * mStartMain false, so the next focus gain tries again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// If HomeMainActivity already has a tab host, this splash finishes itself.
		if( HomeMainActivity.mTabHost!=null)
		finish();
		if (hasFocus && mStartMain == false) {
			CommonUtil.builderSdcardDirectory();
			if (!CommonUtil.isOpenNetwork(mContext)) {
				CommonUtil.setNetworkMethod(mContext, mApplicationUtil);
			} else {
				if(!"http://www.service-host.example".equals("http://www.service-host.example")){
					mApplicationUtil.ToastShow(mContext,
							R.string.network_can_not_use);
				}
				checkVersion();
				mStartMain = true;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back exits on release. The key-down event goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			CommonUtil.exitSoftWare(this, mApplicationUtil);
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mDownProgressBar != null) {
			mDownProgressBar.dismiss();
		}
		// Clears the static reply so it does not outlive this activity.
		mVersionObject = null;
		super.onDestroy();
	}
}
