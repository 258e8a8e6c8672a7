/*
 * Receives Wi-Fi connectivity broadcasts and Baidu push service broadcasts, and turns push
 * payloads into status-bar notifications. When Wi-Fi connects, it records a flag in
 * ManageData.mConfigObject and starts the Wi-Fi background work. A push message passes through
 * checkMsg, getMsgObjet, showNotify, a checkPostMsg filter, setTurnActivity and pushTheMsg, and
 * each stage can drop it by returning early. The filters compare the payload with the login, city,
 * community and user fields of ManageData.mConfigObject. Listeners in ehList receive the message
 * in place of the notification.
 */
package com.sytanex.android.tools.pushmsg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.tools.wifi.BootReceiver;
import com.sytanex.android.tools.wifi.WifiService;
import com.sytanex.android.ui.activity.HomeMainActivity;
import com.sytanex.android.ui.activity.LotteryBusinessInfoActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserNoticeActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageOldReceiver extends BroadcastReceiver
{
	public static final String RESPONSE = "response";
	/**
	 * Uses PushMessageReceiver's simple name, so both receivers log under the same tag.
	 */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Shared static listener list: while it has any entry, parsed messages go to the listeners and
	 * no notification is posted.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
	/**
	 * Time of the notification being built; pushTheMsg sets it and uses it for the sound and
	 * vibration throttle.
	 */
	private Long mCurTime;
	
	/**
	 * The three action checks are separate ifs, so each broadcast is tested against all of them.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))  
		{
               // The network info comes from the broadcast extra. Only a Wi-Fi network that
               // reaches CONNECTED or DISCONNECTED is handled, and the disconnect branch only
               // logs.
               NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra  
                        (ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netInfo.getState() == NetworkInfo.State.CONNECTED && 
                	netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    Log.v("kevin", "wifi connected");//如果wifi链接
                    // The flag is saved before the boot receiver and timer start, so the saved
                    // config already shows Wi-Fi as connected.
                    ManageData.mConfigObject.mNoticeWifi = true;
                    ManageData.mConfigObject.save();
                    BootReceiver.start(context);
                    WifiService.createTimer();
                }
                else if (netInfo.getState() == NetworkInfo.State.DISCONNECTED && 
                		 netInfo.getType() == ConnectivityManager.TYPE_WIFI) 
                {
                    Log.v("kevin", "wifi disconnected");//如果wifi断开
                }
		}
		// Push: 接收服务端推送的自定义消息
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) 
		{
			// The payload is the JSON string in the message_string extra; the custom-content extra
			// is only logged.
			String message = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + message);
			Log.d(TAG,"EXTRA_EXTRA = " +intent.getStringExtra("extra_extra_custom_content"));

			checkMsg(message);	//处理消息
		}
		if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) 
		{
			// 获取消息内容
			String method = intent.getStringExtra("method");
			// The error code defaults to 0 when the error_msg extra is absent; content stays empty
			// unless a content byte array is present.
			int errorCode = intent.getIntExtra("error_msg", 0);
			// 内容
			String content = "";
			if (intent.getByteArrayExtra("content") != null) 
			{
				content = new String(intent.getByteArrayExtra("content"));
			}
			if(CommonUtil.isNull(content))
			{
			}
		}
	}
	
	/**
	 * A null message is ignored. A payload that fails to parse still reaches every listener as
	 * null, while showNotify discards it.
	 */
	private void checkMsg(String message)
	{
		if (message != null)
		{
			MsgObject msg = getMsgObjet(message);
			if(ehList.size() > 0)
			{
				for(int i = 0; i < ehList.size(); i++)
				{
					ehList.get(i).onMessage(msg);
				}
			}
			else
			{
				showNotify(msg);
			}
		}
	}
	
	/**
	 * Returns null when the string is not a JSON object. Otherwise it copies twelve fields into a
	 * new MsgObject through Common's converters: id, text, type, targeting and time.
	 */
	private static MsgObject getMsgObjet(String str)
	{
		CommonUtil.systemOutLog(LogType.sys, TAG, str);
		JSONObject jsonContent = null;  
		try 
		{
			jsonContent = new JSONObject(str);
		}
		catch (JSONException e)
		{
		}
		
		// 信息处理
		if (jsonContent == null)
		{
			return null;
		}
		
		MsgObject msg = new MsgObject();

		msg.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", jsonContent));
		msg.sInfoId = Common.objectToInteger(CommonUtil.getJsonObject("infoid", jsonContent));
		msg.sTitle = Common.objectToString(CommonUtil.getJsonObject("title", jsonContent));
		msg.sContent = Common.objectToString(CommonUtil.getJsonObject("content", jsonContent));
		msg.sType = Common.objectToInteger(CommonUtil.getJsonObject("type", jsonContent));
		msg.sCity = Common.objectToString(CommonUtil.getJsonObject("cityname", jsonContent));
		msg.sCityId = Common.objectToString(CommonUtil.getJsonObject("cityid", jsonContent));
		msg.sCommunityId = Common.objectToInteger(CommonUtil.getJsonObject("communityid", jsonContent));
		msg.sTime = Common.objectToString(CommonUtil.getJsonObject("time", jsonContent));
		msg.sUid = Common.objectToString(CommonUtil.getJsonObject("uid", jsonContent));
		msg.sUtype = Common.objectToInteger(CommonUtil.getJsonObject("utype", jsonContent));
		msg.sMsgType = Common.objectToInteger(CommonUtil.getJsonObject("msgtype", jsonContent));
		
		// Every parsed message is stored in PushMsgModel before any filtering, so it is recorded
		// even when no notification follows.
		PushMsgModel.addMsg(msg);
		
		return msg;
	}
	
	/**
	 * Drops null messages and any message with sId below 1, then routes by sMsgType. Except for
	 * type 2, each routed type first requires the configured login type to equal sUtype, and
	 * unknown types are dropped.
	 */
	private void showNotify(MsgObject msgobj)
	{
		if(null == msgobj || msgobj.sId < 1)
		{
			return;
		}
		
		switch(msgobj.sMsgType)
		{
		case 0:		//登陆用户有效消息
		{
			if(ManageData.mConfigObject.iLoginType == msgobj.sUtype)
			{
				checkPostMsg_1(msgobj);
			}
		}break;
		case 1:		//登陆用户、城市范围有效
		{
			if(ManageData.mConfigObject.iLoginType == msgobj.sUtype)
			{
				checkPostMsg_2(msgobj);
			}
		}break;
		case 2:		//系统消息（所有用户）
		{
			checkPostMsg_3(msgobj);
		}break;
		case 3:		//会员用户消息
		{
			if(ManageData.mConfigObject.iLoginType == msgobj.sUtype)
			{
				checkPostMsg_3(msgobj);
			}
		}break;
		case 4:		//指定用户
		{
			if(ManageData.mConfigObject.iLoginType == msgobj.sUtype)
			{
				checkPostMsg_4(msgobj);
			}
		}break;
		case 5:		//消息针对用户
		{
			if(ManageData.mConfigObject.iLoginType == msgobj.sUtype)
			{
				checkPostMsg_5(msgobj);
			}
		}break;
		default:break;
		}
	}
	
	/**
	 * 登录用户
	 * @param msgobj
	 */
	public void checkPostMsg_1(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			setTurnActivity(msgobj);
		}
	}

	/**
	 * 城市范围
	 * @param msgobj
	 */
	public void checkPostMsg_2(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			// The GPS city is preferred and the saved city is the fallback. The message passes
			// only when the chosen city is non-empty and equals sCity exactly.
			String city = ManageData.mConfigObject.gpsCity;
			if(CommonUtil.strIsNull(city))
			{
				city = ManageData.mConfigObject.sCity;
			}
			if(!CommonUtil.strIsNull(city) && city.equals(msgobj.sCity))
			{
				setTurnActivity(msgobj);
			}
		}
	}

	/**
	 * 小区范围
	 * @param msgobj
	 */
	public void checkPostMsg_3(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			// Community id 0 matches every user. Any other id, as a string, must equal either
			// myCommunityId or sCommunityId.
			if("0".equals(String.valueOf(msgobj.sCommunityId)) ||
				String.valueOf(msgobj.sCommunityId).equals(ManageData.mConfigObject.myCommunityId) ||
				String.valueOf(msgobj.sCommunityId).equals(ManageData.mConfigObject.sCommunityId))
			{
				setTurnActivity(msgobj);
			}
		}
	}

	/**
	 * 指定用户
	 * @param msgobj
	 */
	public void checkPostMsg_4(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			// Commas around both values make only whole ids match. For example, ",5,12,30,"
			// contains ",12," but not ",2,".
			String uids = "," + msgobj.sUid + ",";
			String uid = "," + String.valueOf(ManageData.mConfigObject.sLoginId) + ",";
			if(uids.contains(uid))
			{
				setTurnActivity(msgobj);
			}
		}
	}
	
	/**
	 * 指定用户
	 * @param msgobj
	 */
	public void checkPostMsg_5(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			String uids = "," + msgobj.sUid + ",";
			String uid = "," + String.valueOf(ManageData.mConfigObject.sLoginId) + ",";
			if(uids.contains(uid))
			{
				setTurnActivity(msgobj);
			}
		}
	}
	
	/**
	* 设置跳转窗口
	* @param msgobj	消息对象
	*/
	private void setTurnActivity(MsgObject msgobj)
	{
		if(null != msgobj)
		{
			// Chooses the activity the notification opens from sType. A failed condition returns
			// without notifying, and other types leave sActivty unchanged.
			switch(msgobj.sType)
			{
			case 1:		//商家信息
					if(ManageData.mConfigObject.sLoginId >= 1 &&
					   ManageData.mConfigObject.iLoginType == msgobj.sUtype &&
						msgobj.sCityId.equals(ManageData.mConfigObject.sCityId))
					{
						msgobj.sActivty = LotteryBusinessInfoActivity.class;
					}
					else
					{
						return;
					}
				break;
			case 2:
			case 3:
			case 6:
					if(ManageData.mConfigObject.sLoginId >= 1 &&
					   ManageData.mConfigObject.iLoginType == msgobj.sUtype)
					{
						msgobj.sActivty = UserNoticeActivity.class;
					}
					else
					{
						return;
					}
				break;
			case 4:
					// Type 4 passes when the community id is 0 or equals the saved sCommunityId.
					// For example, 15 passes only when sCommunityId is "15".
					if(!"0".equals(String.valueOf(msgobj.sCommunityId)) &&
							!ManageData.mConfigObject.sCommunityId.equals(
									String.valueOf(msgobj.sCommunityId)))
					{
						return;
					}
					msgobj.sActivty = HomeMainActivity.class;
				break;
			default:
				break;
			}
			if(null != msgobj.sActivty)
			{
				pushTheMsg(msgobj);
			}
		}
	}
	
	/**
	 * 向用户推送消息
	 * @param msgobj 消息对象
	 */
	private void pushTheMsg(MsgObject msgobj)
	{
		if(null != msgobj.sActivty)
		{
			// Sound and vibration are added only when a last-message time is saved and now is past
			// it, and each post stores now plus 6000 ms. A post at 1,000,000 stores 1,006,000, so
			// a message at 1,003,000 is silent.
			mCurTime = System.currentTimeMillis();
			ApplicationUtil application = ApplicationUtil.getInstance();
			int icon = R.drawable.logo;
			CharSequence tickerText = msgobj.sTitle;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			if(!CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime))
			{
				 if(mCurTime > Long.valueOf(ManageData.mConfigObject.mLastMsgTime))
				 {
					 notification.defaults |= Notification.DEFAULT_SOUND;
					 notification.defaults |= Notification.DEFAULT_VIBRATE;
				 }
			}
			// Clearing DEFAULT_LIGHTS lets the green LED timing below, 300 ms on and 5000 ms off,
			// take effect.
			notification.defaults &= ~Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300;//闪光时间
			notification.ledOffMS = 5000; //闪光时间间隔

			notification.contentView = null;
			
			Intent intent = new Intent(application, msgobj.sActivty);
			intent.putExtra("msg", msgobj);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for the same target
			// activity and replaces its extras, so the msg extra always holds the latest message.
			PendingIntent contentIntent = PendingIntent.getActivity(application,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ApplicationUtil.getInstance(), msgobj.sTitle,
					msgobj.sContent, contentIntent);
			
			// Type 1 uses notification id 0 and every other type uses id 1, so a new message
			// replaces the previous notification with the same id.
			switch(msgobj.sType)
			{
			case 1:
				{
					ManageData.mConfigObject.mLastMsgTime =  
							Common.objectToString(mCurTime + (1000 * 6));
					application.getNotificationManager().notify(0, notification);
				}break;
			default:
				{
					ManageData.mConfigObject.mLastMsgTime =  
							Common.objectToString(mCurTime + (1000 * 6));
					application.getNotificationManager().notify(1, notification);
				}break;
			}
		}
	}
	
	/**
	 * Callback contract for listeners in ehList; this class only ever calls onMessage.
	 */
	public interface EventHandler
	{
		void onMessage(MsgObject msgobj);
		void onNetChange(boolean netChange);
		void onBind(String method, int errorCode, String content);
		void onNotify(String title, String content);
	}
}
