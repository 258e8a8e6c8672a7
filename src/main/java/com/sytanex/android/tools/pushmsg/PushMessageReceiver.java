/*
 * Receives callbacks from the Baidu Frontia push SDK, records the bind state and turns
 * pass-through messages into status-bar notifications. onBind and onUnbind set the bind flag
 * through CommonUtil.setBind when errorCode is 0, and the tag callbacks only log. A message from
 * onMessage passes through checkMsg, getMsgObjet, showNotify, a checkPostMsg filter,
 * setTurnActivity and pushTheMsg, and any stage can stop it early. Targeting depends on login
 * type, city, community and user id in ManageData.mConfigObject, and the last-notification time
 * kept there throttles sound. Listeners in ehList take parsed messages in place of the
 * notification.
 */
package com.sytanex.android.tools.pushmsg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.HomeMainActivity;
import com.sytanex.android.ui.activity.LotteryBusinessInfoActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserNoticeActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * 
 * onBind用来处理startWork返回值；
 * 
 * onMessage用来接收透传消息；
 * 
 * onSetTags、onDelTags、onListTags是tag相关操作的返回值；
 * 
 * onNotificationClicked在通知被点击时触发；
 * 
 * onUnbind是stopWork接口的返回值；
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver
{
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	
	/**
	 * Time of the notification being built; pushTheMsg writes it and compares it with the saved
	 * last-message time.
	 */
	private Long mCurTime;
	
	/**
	 * Only errorCode 0 counts as a successful bind; any other code is only logged and leaves the
	 * stored flag unchanged.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId)
	{
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		CommonUtil.systemOutLog(LogType.i, TAG, responseString);

		// 绑定成功
		if (errorCode == 0) 
		{
			CommonUtil.setBind(context, true);
		}
		
	}

	/**
	 * The message argument is the JSON payload; customContentString is only logged and plays no
	 * part in routing.
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString)
	{
		String messageString = "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString;
		CommonUtil.systemOutLog(LogType.i, TAG, messageString);
		
		checkMsg(message);	//处理消息
	}

	/**
	 * Clicks and tag-setting results are ignored; the activity is opened by the notification's own
	 * PendingIntent.
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString)
	{
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId)
	{
	}

	/**
	 * Logs the SDK return code together with the lists of tags that were and were not removed.
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId)
	{
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		// 分别为sdk返回码、成功的tag列表、失败的tag列表、请求id
		Log.d(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId)
	{
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		CommonUtil.systemOutLog(LogType.i, TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId)
	{
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		CommonUtil.systemOutLog(LogType.i, TAG, responseString);

		// Clears the bind flag only on a successful unbind, mirroring onBind.
		if (errorCode == 0)
		{
			CommonUtil.setBind(context, false);
		}
	}

	/**
	 * Static, so registrations are shared by every receiver instance. A non-empty list suppresses
	 * notifications completely.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	/**
	 * Only onMessage is invoked by this class; the other methods are part of the listener
	 * contract.
	 */
	public interface EventHandler 
	{
		void onMessage(MsgObject msgobj);

		void onNetChange(boolean netChange);

		void onBind(String method, int errorCode, String content);

		void onNotify(String title, String content);
	}

	/**
	 * Null messages are skipped. A payload that fails to parse is still passed to every listener
	 * as null, while showNotify ignores it.
	 */
	private void checkMsg(String message) 
	{
		if (message != null) 
		{
			MsgObject msg = getMsgObjet(message);
			if (ehList.size() > 0) 
			{
				for (int i = 0; i < ehList.size(); i++) 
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
	 * Returns null when the payload is not a JSON object. Otherwise it fills twelve MsgObject
	 * fields via Common's converters and records the result in PushMsgModel.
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
		
		// Storing happens before any targeting check, so messages the user never sees are still
		// recorded.
		PushMsgModel.addMsg(msg);
		
		return msg;
	}
	
	/**
	 * Messages with sId below 1 are dropped. sMsgType selects the filter, and every type except 2
	 * also requires iLoginType to equal sUtype.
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
		// Type 2 skips the login-type check, so any user in a matching community gets it.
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
			// A non-empty GPS city wins over the saved city. With neither set, the message is
			// dropped.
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
			// Community id 0 is a wildcard. Any other id must equal myCommunityId or sCommunityId
			// as a string.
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
			// Wrapping in commas prevents partial matches. With sUid "3,45", login id 45 passes
			// because ",3,45," contains ",45,", while 4 fails.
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
			// Applies the same whole-id membership test as checkPostMsg_4.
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
			// Type 1 needs a login id of 1 or more, a matching login type and a matching city id.
			// Types 2, 3 and 6 need the first two conditions. Type 4 checks the community, and any
			// other type keeps its existing sActivty.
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
					// For example, community 0 always passes, while 8 passes only when the saved
					// sCommunityId is "8".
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
			// Throttle: sound and vibration are added only if a saved last-message time exists and
			// now exceeds it. Each post saves now plus 6000 ms, so posts 4 s apart make the second
			// one silent.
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
			// Removing DEFAULT_LIGHTS makes the custom green LED pattern of 300 ms on and 5000 ms
			// off apply instead of the default lights.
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
			// With a fixed request code and FLAG_UPDATE_CURRENT, a PendingIntent for the same
			// activity is reused with new extras, so a tap opens the newest message.
			PendingIntent contentIntent = PendingIntent.getActivity(application,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ApplicationUtil.getInstance(), msgobj.sTitle,
					msgobj.sContent, contentIntent);
			
			// Both branches update the throttle time. Type 1 posts with id 0 and every other type
			// with id 1, so each new post replaces the earlier notification with that id.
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
}
