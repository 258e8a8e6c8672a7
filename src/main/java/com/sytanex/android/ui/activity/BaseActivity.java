/*
 * A shared base activity that sets up common services and state, then offers helpers to
 * subclasses: date checks, route picking, sound and vibration, storage checks, sharing, a
 * photo-source dialog and parsing of server replies. onCreate fills per-instance fields such as
 * mApplicationUtil and mContext, which almost every helper uses, and creates the static cache once
 * for the process. Push messages arrive through the EventHandler callbacks only between onResume
 * and onStop, and are filtered by user type, city, community or user id before the home and more
 * screens are told that a message is unread. Missing community time-slot data is fetched on a
 * background thread and written to the shared cache, with retries.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CommunityObject;
import com.sytanex.android.tools.pushmsg.MsgObject;
import com.sytanex.android.tools.pushmsg.PushMessageReceiver;
import com.sytanex.android.tools.pushmsg.PushMsgModel;
import com.sytanex.android.ui.activity.mapshow.ShowRouteActivity;
import com.sytanex.android.ui.activity.user.UserNoticeActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.CommunityRunnable;
import com.sytanex.android.ui.util.ACache;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class BaseActivity extends Activity implements PushMessageReceiver.EventHandler {
	
	/**
	 * Default density and screen size; they keep these values until getWindowWH copies the real
	 * display metrics into them.
	 */
	public static double mUseDP = 1.5; //屏幕密度
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	
	/**
	 * One static pool for the whole process, allowing up to 10 streams at once, so every subclass
	 * plays its button sounds through it.
	 */
	private static SoundPool soundPool = new SoundPool(10,AudioManager.STREAM_DTMF,10);
	private static int soundID1; //给button加短音乐
	public static Vibrator vibrator ; 
	public static int HandDigree = 14;
	/**
	 * Static guard that stops soundInit from starting a new load while an earlier one is still
	 * loading; onLoadComplete clears it.
	 */
	private static boolean mPlayLock = false;
	public static boolean ListIsScroll = false;
	AudioManager mAudioManager;
	public ManageData mManageData;
	public static ACache mACache;
	public ApplicationUtil mApplicationUtil;	
	public InputMethodManager mInputMethodManager;
	/**
	 * Static, so the photo file name chosen in initCamera is still readable when the album or
	 * camera result comes back to another handler.
	 */
	public static String mTempName = ""; 
	public String mPicPath = ""; //拍照路径
	public Context mContext;
	
	private CommunityRunnable mCommunityPostInfoRunnable;
	/**
	 * Allows only one community-info thread at a time; refreshUI clears it when a reply arrives.
	 */
	private boolean mCommunityPostInfoRunnableLock = false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// initVar runs before super.onCreate so that mContext, mApplicationUtil and mManageData
    	// are already set for any code that runs during creation.
    	initVar(this);
    	
        ApplicationUtil.getInstance().addActivity(this);
    	super.onCreate(savedInstanceState);
    	
    	// The cache is static, so only the first activity to be created builds it and later ones
    	// reuse it.
    	if(mACache==null) {
        	mACache = ACache.get(this);
        }
    	
        vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);
        // Without a network, mAudioManager is not set here and no layout is loaded.
        if(!CommonUtil.isOpenNetwork(this)) {
        	CommonUtil.setNetworkMethod(this,mApplicationUtil); //设置网络
        } else {
            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            
            // The layout is set and push routing checked only while the main screen has not been
            // marked as started; setTurnActivty sets that flag once it starts HomeMainActivity.
            if(!SytanexActivity.mStartMain) {
            	setContentView(R.layout.activity_sytanex); 
                setTurnActivty();
    	    }
        }
    }
    
    @Override
    protected void onDestroy() {
    	ApplicationUtil.getInstance().deleteActivity(this);
		super.onDestroy();
	}
    
    /**
     * The application object and the shared ManageData are set only when still null, while the
     * input manager and the version string are refreshed on each call. VERSION_CODE takes the form
     * of a query fragment, for example "&version=12".
     */
    private void initVar(Context contex) {
    	mContext = contex;
    	if(mApplicationUtil==null) {
    		mApplicationUtil = (ApplicationUtil) getApplication();
    	}
    	
    	if(mManageData==null) {
    		mManageData = ApplicationUtil.getManageData();
    	}
    	
    	mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	ListIsScroll = false;
    	try {
    		PackageInfo pi = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0);  
    		ManageData.mConfigObject.VERSION_CODE = "&version="+pi.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    }
    
    public void getWindowWH() {
    	Display display = getWindowManager().getDefaultDisplay();  
        DisplayMetrics dm = new DisplayMetrics();  
        display.getMetrics(dm);  
        mUseDP = dm.density; //屏幕分辨率
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    /**
	 * 判断开始时间 与 结束时间
	 * @param startTime  开始时间
	 * @param endTime 结束时间
	 * true :  时间符合条件
	 * false:  时间不符合条件
	 * */
	public boolean checkTimeStr(String startTime,String endTime) {
		// Returns true when either time is empty, so a blank range is never rejected. Otherwise
		// only code 0 from checkStrTime passes; each other code shows its own toast and falls
		// through to result = false.
		boolean result = true;
		if(!CommonUtil.isNull(startTime) && !CommonUtil.isNull(endTime)) {
			int id = CommonUtil.checkStrTime(startTime,endTime);
			switch (id) {
        	case -1:
        		mApplicationUtil.ToastShow(mContext,"开始时间 或者 结束时间格式错误！");
	        	break;
        	case 0:
        		return result;
        	case 1:
	        	mApplicationUtil.ToastShow(mContext, "开始时间不能大于当前时间！");
	        	break;
        	case 2:
	        	mApplicationUtil.ToastShow(mContext, "开始时间不能大于结束时间！");
	        	break;
        	default :
        		mApplicationUtil.ToastShow(mContext, "错误！");
				break;
        	}
			result = false;
		}
		return result;
	}
    
    /** 彩票信息地理位置选择 */
    public void showMapChose(final String longitude,final String latitude) {  
    	// A route is offered only when the selected city matches the GPS city and both coordinates
    	// are present; the literal text "null" counts as missing.
    	if(!ManageData.mConfigObject.sCityId.equals(ManageData.mConfigObject.gpsCityId)) {
    		mApplicationUtil.ToastShow(mContext, "2131230821");
    	} else if(longitude.equals("null") || latitude.equals("null")) {
    		mApplicationUtil.ToastShow(mContext, "2131230823");
    	} else {
    		String[] lineAry = getResources().getStringArray(R.array.LotteryBusinessInfo);
            new AlertDialog.Builder(mContext)
                .setTitle(R.string.Lottery_Company_Info_Route_Chose)
                .setItems(lineAry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent(mContext,ShowRouteActivity.class);
                    	intent.putExtra("latitude", latitude);
                    	intent.putExtra("longitude", longitude);
                    	// The index of the tapped array entry is passed on as the route type.
                    	intent.putExtra("linetype", which);
                    	startActivity(intent);
                     }
                })
                .setNegativeButton(R.string.Dialog_Button_Cancel, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss();  
                } 
            })
            .create()
            .show();
    	}
   }
    
    /**
     * 初始化声音播放资源
     * @param resouces 资源
     * @param vib 是否震动
     * 
     * */
    public void soundInit(int resouces,final boolean vib){
    	// A new load starts only when the guard is clear, and each call replaces the pool's load
    	// listener. When loading ends, the listener plays the sample at the ringer-volume ratio,
    	// vibrates for 500 ms if asked, and releases the guard.
    	if(!mPlayLock) {
    		mPlayLock = true;
    		soundID1 = soundPool.load(mContext, resouces, 1);  
    		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){  
    			public void onLoadComplete(SoundPool soundPool, int sampleId,  int status) { // sampleId 当前音效资源ID
    				float fv = getSystemValum();
    				soundPool.play(soundID1,fv,fv,0,0,1f);//播放，可循环次数0-n次，-1无限循环
    				if(vib) 
    					vibrator.vibrate(500);
    				mPlayLock = false;
    			} 
    		}); 
    	}
    }
    
    /** 当前铃声音量比例 */
    public float getSystemValum(){
    	// Returns the ring stream's current volume divided by its maximum, for example 3 of 7
    	// gives about 0.43. It returns 1 when there is no audio manager, the maximum is 0, or the
    	// current value is above the maximum.
    	float v = 1; //默认最大音量
    	if(mAudioManager != null){  
    		//铃声流的最大音量
    		float fm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    		//铃声流的当前音量
    		float fc = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
    		if(fm>=fc  && fm > 0){
    			v = fc/fm;
    		}
    	}
    	return v;
    }
    
    /**
	 * 功能 判断文件路径是否存在
	 * return 0 正常
	 * return 1 没有内存卡
	 * return 2 无法创建目录
	 * 
	 * */
	public int CanUseSdCard() {
    	// Returns 1 when there is no card and 2 when the download folder is missing and mkdir
    	// fails. mkdir makes only the last folder, so a missing parent also gives 2.
    	int rets = 0;
    	if(!CommonUtil.hasSdcard()) {
            rets = 1;
        }
        else
        {
            File mFileSdCard = new File(Constants.SDCARD_DOWNLOAD_PATH);
            if (!mFileSdCard.exists()) {
                boolean aMkDirs = mFileSdCard.mkdir();
                if(!aMkDirs) {
                	rets = 2;
                }
            }
        }
        return rets;    	
    }
	
	/** 分享 
	 * strContent 分享内容 不能为空
	 * imPath 图片路径 为空分享文字
	 * title 安卓关联 title
	 * */
	protected void BasalShare(String title,String strContent,String imPath) {
		// Nothing is sent when the content is empty. An image is attached as JPEG only when imPath
		// names an existing regular file; an empty path sends plain text.
		if(!CommonUtil.isNull(strContent)) {
			if(title==null) title = "分享";
			Intent shareIntent = new Intent(Intent.ACTION_SEND);  
			if(CommonUtil.isNull(imPath))
				shareIntent.setType("text/plain");
			else 
			{
				File imgFile  = new File(imPath);
				if(imgFile!=null && imgFile.exists() && imgFile.isFile()) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));  
					shareIntent.setType("image/jpeg");
				}
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT, strContent);
			// NEW_TASK is set on the inner intent; the chooser is then started from this activity.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(Intent.createChooser(shareIntent, title));
		}
	}
	
	/**
	 * 应用分享
	 * strContent 分享内容 imPath 为空时追加下载提示
	 * imPath 分享图片路径
	 * title anandroid 标题
	 * */
	protected void ShareForSytanex(String title,String strContent,String imPath){
		// The download prompt is appended only for text-only shares, before the shared send logic
		// runs.
		if(CommonUtil.isNull(imPath)) {
			strContent += "点击下载www.neighbor-app.example邻里助手"; 
		}
		BasalShare(title,strContent,imPath);
	}
	
	protected void initCamera(final Activity activity,final CustomProgressDialog mCustomImageDialog) {
		// Docks the given dialog full width at the bottom and wires its three buttons. Both
		// picture buttons require a card and the SDCARD_PATH folder, choose a time-based file name
		// in mTempName, and start the album with request code 2 or the camera with code 3 for the
		// caller's activity.
		Window mImageDialogWin =  mCustomImageDialog.getWindow();
		mImageDialogWin.setGravity(Gravity.BOTTOM); // 对话框显示在底部
		mImageDialogWin.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		((TextView)mCustomImageDialog.findViewById(R.id.custom_image_dialog_title)).setText(R.string.Image_UpLaod);
		Button mCustomImageCannelBtn = (Button)(mCustomImageDialog.findViewById(R.id.custom_image_dialog_cancel));
    	mCustomImageCannelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide keeps the dialog object, so the same dialog can be shown again without
				// calling initCamera once more.
				mCustomImageDialog.hide();
			}
		});
    	 
    	Button mCustomImageAlbum = (Button)(mCustomImageDialog.findViewById(R.id.custom_image_dialog_album)); //相册选取
    	mCustomImageAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File mFileSdCard = new File(Constants.SDCARD_PATH);
        		if(!CommonUtil.hasSdcard() || !mFileSdCard.exists()) {
        			mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_NoHaveSdcard)); 
        		}
				else{
					mTempName = System.currentTimeMillis() + ".jpg";
					CommonUtil.startAlbumCall(activity, 2); 
				}
			}
		});
    	
    	Button mCustomImageCamera = (Button)(mCustomImageDialog.findViewById(R.id.custom_image_dialog_camera)); //拍照选取
    	mCustomImageCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File mFileSdCard = new File(Constants.SDCARD_PATH);
        		if(!CommonUtil.hasSdcard() || !mFileSdCard.exists()) {
        			mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_NoHaveSdcard)); 
        		}
				else{
					mTempName = System.currentTimeMillis() + ".jpg";
					mFileSdCard = new File(Constants.SDCARD_IMG_PATH +mTempName);
					CommonUtil.startCameraCall(activity, 3, mFileSdCard);
				}
			}
		});
	}
    
    @Override
	protected void onResume() {
    	// Registration here and removal in onStop mean push messages reach only the activity that
    	// is in front.
    	ListIsScroll = false;
		super.onResume();		
		PushMessageReceiver.ehList.add(this);// 监听推送的消息
	}
	
	@Override
	public void onBind(String method, int errorCode, String content) {
	}


	@Override
	public void onMessage(MsgObject message) {
		setHaveNews(message);
	}


	@Override
	public void onNetChange(boolean isNetConnected) {
	}
	
	@Override
	public void onNotify(String title, String content) {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PushMessageReceiver.ehList.remove(this);// 监听推送的消息
	}

	//判断有无最新消息
	private void setHaveNews(MsgObject msg) {
		// Messages with an id below 1 are dropped. Every type except 2 also needs the message's
		// user type to match the logged-in type; type 2 goes on to the community check whatever
		// the user type.
		if(msg==null || msg.sId<1) return;
		switch (msg.sMsgType) {
			case 0:
				if(ManageData.mConfigObject.iLoginType==msg.sUtype) {
					checkShowMsg_1(msg);
				}
				break;
			case 1:
				if(ManageData.mConfigObject.iLoginType==msg.sUtype) {
					checkShowMsg_2(msg);
				}
				break;
			case 2:
				checkShowMsg_3(msg);
				break;
			case 3:
				if(ManageData.mConfigObject.iLoginType==msg.sUtype) {
					checkShowMsg_3(msg);
				}
				break;
			case 4:
				if(ManageData.mConfigObject.iLoginType==msg.sUtype) {
					checkShowMsg_4(msg);
				}
				break;
			case 5:
				if(ManageData.mConfigObject.iLoginType==msg.sUtype) {
					checkShowMsg_5(msg);
				}
				break;
			default:
				break;
		}
	}
	
	
	private void checkShowMsg_1(MsgObject msgobj) {
		if(msgobj!=null) {
			showHaveNewMsg(msgobj);
		}
	}
	
	private void checkShowMsg_2(MsgObject msgobj) {
		if(msgobj!=null) {	
			// The GPS city wins and the chosen city is the fallback; the message is shown only on
			// an exact name match.
			String city = ManageData.mConfigObject.gpsCity;
			if(CommonUtil.strIsNull(city)) 
				city = ManageData.mConfigObject.sCity;
			if(!CommonUtil.strIsNull(city)) {
				if(city.equals(msgobj.sCity)) {
					showHaveNewMsg(msgobj);
				}	
			}
		}
	}
	
	private void checkShowMsg_3(MsgObject msgobj) {
		// Community id 0 is sent to everyone; otherwise the id must match either the user's own
		// community or the selected one.
		if(msgobj!=null && ("0".equals(String.valueOf(msgobj.sCommunityId)) || 
				String.valueOf(msgobj.sCommunityId).equals(ManageData.mConfigObject.myCommunityId) || 
				String.valueOf(msgobj.sCommunityId).equals(ManageData.mConfigObject.sCommunityId))) {
			showHaveNewMsg(msgobj);
		}
	}
	
	private void checkShowMsg_4(MsgObject msgobj) {
		if(msgobj!=null) {
			// Commas around both sides stop partial matches: with sUid "12,34", login 34 matches
			// ",34," but login 3 does not match ",3,".
			String uids = "," + msgobj.sUid + ",";
			String uid = "," + String.valueOf(ManageData.mConfigObject.sLoginId) + ",";
			if(uids.contains(uid))
				showHaveNewMsg(msgobj);
		}
	}
	
	private void checkShowMsg_5(MsgObject msgobj) {
		if(msgobj!=null) {
			String uids = "," + msgobj.sUid + ",";
			String uid = "," + String.valueOf(ManageData.mConfigObject.sLoginId) + ",";
			if(uids.contains(uid))
				showHaveNewMsg(msgobj);
		}
	}
	
	private void showHaveNewMsg(MsgObject msgobj){
		// Picks the screen the message opens: type 1 goes to the lottery info screen, 2, 3 and 6
		// need a logged-in user of the same type, and 4 needs community 0 or the current one. When
		// a check fails, the method returns before anything is marked as new. Other types keep the
		// activity they already had.
		switch(msgobj.sType) { //处理信息
		case 1:
			msgobj.sActivty = LotteryBusinessInfoActivity.class;
			break;
		case 2:
		case 3:
		case 6:
			if(ManageData.mConfigObject.sLoginId<1 || 
					(ManageData.mConfigObject.iLoginType!=msgobj.sUtype)) return;
			msgobj.sActivty = UserNoticeActivity.class;
			break;
			
		case 4:
			if(!"0".equals(String.valueOf(msgobj.sCommunityId)) && !ManageData.mConfigObject.sCommunityId.equals(String.valueOf(msgobj.sCommunityId))) return;
				msgobj.sActivty = HomeMainActivity.class;
			break;
		default:
			break;
		}
		// Vibrates only when a stored time exists and has passed, then moves it 60 000 ms ahead,
		// so messages that arrive close together vibrate at most once a minute. An empty stored
		// time never vibrates and is never set here.
		if(!CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime) && System.currentTimeMillis()>Long.valueOf(ManageData.mConfigObject.mLastMsgTime)) {
			vibrator.vibrate(500);
			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(System.currentTimeMillis() + 1000*60);
		}
		HomeMainActivity.setNewMag(1);
		MoreActivity.setNewMsgImgView(msgobj,this);
	}
	
	//推送信息
	private void setTurnActivty(){
		// Reads a MsgObject passed as the "msg" extra; a missing extras bundle throws, and the
		// catch leaves msg null.
		MsgObject msg = null;
		try {
			msg = (MsgObject)getIntent().getExtras().get("msg");
		} catch (Exception e) {}
		
		// Type 4 messages are handed to HomeMainActivity itself. Other types start home first,
		// wait one second, then open the message's own activity and mark the message with status 1
		// in PushMsgModel.
		if(msg!=null && msg.sActivty!=null && msg.sInfoId>=1) {
			Intent intent = new Intent(this,HomeMainActivity.class);
			if(msg.sType==4) {
				intent.putExtra("msg", msg);
				startActivity(intent);
				SytanexActivity.mStartMain = true;
			} else {		
				startActivity(intent);
				SytanexActivity.mStartMain = true;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent1 = new Intent(this,msg.sActivty);
				intent1.putExtra("msg", msg);
				startActivity(intent1);
				PushMsgModel.updateMsg(msg.sId, 1);
			}
		} 
	}
	
	//解析网络请求返回值 true: 返回有误
	public boolean htmlIsError(String res){
		// Returns true for any reply it cannot read: empty, no "::", nothing after the first "::",
		// or no "state" key. For example "abc::" has length 5 and index 5, so 5 < 6 is an error.
		boolean result = true;
		if(CommonUtil.isNull(res) || !res.contains("::")) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, "htmlIsError", "html返回格式错误！url --> " + res);
			return result;
		}
		int size = res.length();
		int index = res.indexOf("::") + 2;
		if(size<index + 1) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, "htmlIsError", "html返回格式错误！url --> " + res);
			return result;
		}
		// Only the text after the first "::" is parsed into the key/value map.
		HashMap<String,String> hm = CommonUtil.strToMap(res.substring(index), "::");
		if(!hm.containsKey("state")) {
			CommonUtil.systemOutLog(CommonUtil.LogType.e, "htmlIsError", "html返回格式错误！url --> " + res);
			return result;
		}
		int state = Common.objectToInteger(hm.get("state"));
		String message = "";
		switch (state) {
			case 1:
				result = false;
				break;
			// State 3 falls through into state 2, so it returns false but still shows the decoded
			// "str" message; state 2 shows it and returns true. If "str" is missing, state 3
			// returns false and state 2 returns true. Any other state returns true without a
			// toast.
			case 3:
				result = false;
			case 2:
				if(!hm.containsKey("str")) {
					CommonUtil.systemOutLog(CommonUtil.LogType.e, "htmlIsError", "html返回格式错误！url --> " + res);
					return result;
				}
				try {
					message = URLDecoder.decode(hm.get("str"),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mApplicationUtil.ToastShow(mContext, message + " ");
				break;	
			default:
				break;
		}
		hm.clear();
		return result;
	}
	
	/** 缓存中没有小区时间段时重新获取 */
	public void chechHaveClearACache(){
		// A start-time entry for the current community, even a "0" placeholder, counts as cached
		// and prevents a new fetch.
		if(mACache.getAsString("start_time" + ManageData.mConfigObject.sCommunityId) == null) {
			startCommunityPostInfoRunnable();
		}
	}
	 
	/**
	 * Not reset anywhere here, so the four retries are counted over this activity's whole life,
	 * not per fetch.
	 */
	private int retryCount = 0;
	/**启动运行*/
	private void startCommunityPostInfoRunnable() {
    	// One runnable is built the first time and reused. Each start sets the community id and
    	// case type 2 on it and runs it on a new thread.
    	if(!mCommunityPostInfoRunnableLock) {
    		mCommunityPostInfoRunnableLock = true;
    		if(mCommunityPostInfoRunnable==null) {
    			mCommunityPostInfoRunnable = new CommunityRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 0:
							// A failed reply (what 0) restarts the fetch up to four times. The
							// guard is cleared first so the restart can pass it, and return skips
							// the clear at the end.
							if(retryCount < 4) {
								retryCount ++ ;		
								mCommunityPostInfoRunnableLock = false;
								startCommunityPostInfoRunnable();
								return;
							} else {
								// After the retries run out, placeholder values are stored so the
								// community is not fetched again.
								mACache.put("start_time" + ManageData.mConfigObject.sCommunityId, "0");
								mACache.put("end_time" + ManageData.mConfigObject.sCommunityId, "0");
								mACache.put("start_end_phone" + ManageData.mConfigObject.sCommunityId, " ");
							}
							
							break;
						case 1:
							CommunityObject item = (CommunityObject)msg.obj;
							if(item!=null) {
								mACache.put("start_time" + ManageData.mConfigObject.sCommunityId, item.sPStartTime);
								mACache.put("end_time" + ManageData.mConfigObject.sCommunityId, item.sPEndTime);
								mACache.put("start_end_phone" + ManageData.mConfigObject.sCommunityId, item.sPPhone);
							}
							
							break;
						default:
							// Any other reply code also stores the placeholders, which stops
							// repeated fetches.
							mACache.put("start_time" + ManageData.mConfigObject.sCommunityId, "0");
							mACache.put("end_time" + ManageData.mConfigObject.sCommunityId, "0");
							mACache.put("start_end_phone" + ManageData.mConfigObject.sCommunityId, " ");
							break;
						}
						mCommunityPostInfoRunnableLock = false;
					}
				});
    		}
    		mCommunityPostInfoRunnable.mCid = ManageData.mConfigObject.sCommunityId;
    		mCommunityPostInfoRunnable.mCaseType = 2;
    		Thread thread = new Thread(mCommunityPostInfoRunnable);
    		thread.start();
    	}
	}
}
