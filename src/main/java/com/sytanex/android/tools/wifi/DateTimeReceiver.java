/*
 * Sends a fee-payment reminder on minute ticks. On each tick between 8:00 and 20:59 it reads the
 * current community's start and end days of the month from ACache. When today's date matches
 * either day and the hour is 9, 12 or 18, it posts a notification. A marker key in the same cache
 * stops the notification from repeating on the later ticks of that hour.
 */
package com.sytanex.android.tools.wifi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.ManagementNoticeActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ACache;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.Calendar;
import java.util.Date;

public class DateTimeReceiver extends BroadcastReceiver
{
    private static final String ACTION_TIME_TICK = "android.intent.action.TIME_TICK";

    /**
     * Set on each tick before setNotification() runs, because the notification text reads its
     * month from this field.
     */
    private Date date;

    /**
     * Static and created lazily on the first tick inside the active hours, then shared by every
     * later receiver instance.
     */
    private static ACache mACache;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_TIME_TICK.equals(action))
        {
            date = new Date();
            // Hours greater than 7 and less than 21 means 8 through 20, so ticks from 8:00 to
            // 20:59 are checked.
            if (date.getHours() > 7 && date.getHours() < 21)
            {
                if (mACache == null)
                    mACache = ACache.get(context);

                // Keys carry the community id as a suffix, so each community keeps its own start
                // and end days.
                String startTime = mACache.getAsString("start_time" + ManageData.mConfigObject.sCommunityId);
                String endTime = mACache.getAsString("end_time" + ManageData.mConfigObject.sCommunityId);
                // A missing day is replaced with "-1", a value no day of the month takes, so that
                // check never matches.
                if (CommonUtil.strIsNull(startTime))
                {
                    startTime = "-1";
                }

                if (CommonUtil.strIsNull(endTime))
                {
                    endTime = "-1";
                }

                CommonUtil.systemOutLog(CommonUtil.LogType.e, "<<====>>", startTime + "=======" + endTime);

                CommonUtil.systemOutLog(CommonUtil.LogType.e, "====", "时间正在改变" + System.currentTimeMillis());
                Calendar cd = Calendar.getInstance();
                CommonUtil.systemOutLog(CommonUtil.LogType.e, "====", date.getTime() + "=" + (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDay()
                        + "-" + cd.get(Calendar.DATE) + " " + date.getHours() + ":" + date.getMinutes());

                // Compares the day of the month with the stored start day. For example, with a
                // start day of "15", the 12:00 tick on the 15th finds no marker, stores one and
                // notifies, while the 12:01 tick finds the marker and skips.
                if (cd.get(Calendar.DATE) == Common.objectToInteger(startTime))
                {
                    if (date.getHours() == 9 || date.getHours() == 12 || date.getHours() == 18)
                    {
                        String key_start = "PushMsg_Start" + ManageData.mConfigObject.sCommunityId;
                        String mPushBoolean = mACache.getAsString(key_start);
                        if (CommonUtil.strIsNull(mPushBoolean))
                        {
                            // The marker is stored before the notification is sent, so the next
                            // minute's tick sees it.
                            mACache.put(key_start, "have", 3660);
                            setNotification();
                        }
                    }
                }

                // Works the same way as the start-day check, but with a separate marker key, so a
                // start day equal to the end day can notify under each key.
                if (cd.get(Calendar.DATE) == Common.objectToInteger(endTime))
                {
                    if (date.getHours() == 9 || date.getHours() == 12 || date.getHours() == 18)
                    {
                        String key_end = "PushMsg_End" + ManageData.mConfigObject.sCommunityId;
                        String mPushBoolean = mACache.getAsString(key_end);
                        if (CommonUtil.strIsNull(mPushBoolean))
                        {
                            mACache.put(key_end, "have", 3615);
                            setNotification();
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run after onReceive has set date.
     */
    private void setNotification()
    {
        ApplicationUtil application = ApplicationUtil.getInstance();
        int icon = R.drawable.logo;
        long when = System.currentTimeMillis();
        String sTitle = ManageData.mConfigObject.sCommunity + "物业缴费提醒" + "   ";
        // getMonth() counts from 0, so one is added: a getMonth() of 2 prints as month 3.
        String sTitleConent = sTitle + " :  尊敬的" + ManageData.mConfigObject.sCommunity + "小区业主,感谢广大业主一直以来对我物业服务中心工作的支持和配合！本月(" + (date.getMonth() + 1) + "月)物业费从本月1号开始收取，请各位业主百忙之中抽出一点宝贵的时间到物业收费处缴纳物业费。";
        Notification notification = new Notification(icon, sTitleConent, when);
        // FLAG_SHOW_LIGHTS enables the LED, and FLAG_AUTO_CANCEL removes the notification when it
        // is tapped.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        BaseActivity.vibrator.vibrate(500);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // DEFAULT_LIGHTS is cleared so the custom green LED, 300 ms on and 5 s off, is used
        // instead of the system default.
        notification.defaults &= ~Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 5 * 1000;
        notification.contentView = null;
        // 点击该通知后要跳转的Activity
        Intent intent = new Intent(application, ManagementNoticeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it each
        // time.
        PendingIntent contentIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String sContent = sTitle + "." + "  尊敬的" + ManageData.mConfigObject.sCommunity + "小区业主,感谢广大业主一直以来对我物业服务中心工作的支持和配合！";
        notification.setLatestEventInfo(ApplicationUtil.getInstance(), sTitle, sContent, contentIntent);
        // The fixed id 4 makes a new reminder replace the one already shown instead of stacking.
        application.getNotificationManager().notify(4, notification);
    }
}
