/*
 * Shows the result of an official lottery shake, read from the launching Intent, and always leaves
 * by returning RESULT_OK with an Intent whose "ShakeAgain" flag tells the caller whether to shake
 * again, together with the possibly updated mLotteryOfficialNumObject. onCreate must read both
 * serialized extras before the layout is filled, because initContent reads them for the button
 * labels, the number and the draw date. The shake-again button either closes with ShakeAgain true
 * when chances remain or opens UserExchangeActivity, first fetching poster data on a background
 * thread if HomeMainActivity holds none. The record button goes to login, to a popup listing the
 * user's numbers, or to a send request, depending on the login key and the isSend flag. Each of
 * the three background runnables is created once, reused, and guarded by its own boolean lock that
 * its callback clears.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.adapter.LotteryNumAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.data.object.LotteryOfficialObject;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.ui.activity.user.UserExchangeActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.GetLotteryPopRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryNumRunnable;
import com.sytanex.android.ui.runnable.lottery.LotteryNumSendRunnable;
import com.sytanex.android.ui.util.CountDownHelper;

import java.sql.Timestamp;
import java.util.List;

public class LotteryShakedOfficialActivity extends BaseActivity
{
    /**
     * One dialog shared by all three background requests; each request callback hides it, and
     * onDestroy dismisses it.
     */
    private CustomProgressDialog          mCustomProgressDialog;

    private Button                        mButton01;                              // 返回

    private TextView                      mTextView01;                            // 正式结果
    private TextView                      mTextView02;                            // 结束时间
    private Button                        mButton02;                              // 我的奖号
    private Button                        mButton03;                              // 摇奖按钮
    private LinearLayout                  mlLinearLayout01;

    private GetLotteryPopRunnable         mGetPopRunnable;                        // 海报，摇奖机会
    /**
     * Each lock is set before its runnable's thread starts and cleared at the end of that
     * runnable's refreshUI callback, so repeated taps while a request is in flight start no second
     * thread.
     */
    private boolean                       mLotteryNumRunnableLock  = false;
    private boolean                       mGetPopRunnableLock      = false;
    private boolean                       mLotteryNumSendRunnableLock      = false;

    private LotteryOfficialNumObject      mLotteryOfficialNumObject; // 正式奖号信息
    private LotteryOfficialObject         mLotteryOfficialObject;    // 正式开奖项目

    /**
     * Built anew in getPopupWindow from the lottery id and current login key, then handed to
     * stratLotteryNumRunnable.
     */
    private MyLotteryNumObject            mMyLotteryNumObject;      // 我的奖号

    private View                          popupWindow_view;
    public PopupWindow                    popupWindow;               // 弹出层
    private CountDownHelper               mCountDownHelper;          // 倒计时
    private TextView                      mTextView04;               // 开奖倒计时
    private ListView                      mListView01;               // list
    private LotteryNumAdapter             mLotteryNumAdapter;        // 适配器

    private LotteryNumRunnable            mLotteryNumRunnable;
    private LotteryNumSendRunnable        mLotteryNumSendRunnable;
    
    /**
     * Starts true, so a logged-in tap on the record button opens the numbers popup;
     * onActivityResult sets it false after a login returns, after which the same tap sends the
     * number instead.
     */
    private boolean                       isSend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before fillData, because initContent dereferences both objects that initVar
        // reads from the Intent extras.
        initVar();
        setContentView(R.layout.activity_lottery_official_shaked);
        fillData();
    }

    private void fillData()
    {
        initTitle();
        initContent();
    }

    private void initContent()
    {
        mlLinearLayout01 = (LinearLayout) findViewById(R.id.lottery_official_shaked_layout);
        mTextView01 = (TextView) findViewById(R.id.lottery_official_shaked_num);
        mTextView02 = (TextView) findViewById(R.id.lottery_official_shaked_time);
        mButton02 = (Button) findViewById(R.id.lottery_official_shaked_record);
        mButton03 = (Button) findViewById(R.id.lottery_official_shake_again);
        // A count that converts to less than 1 (for example 0) relabels the button to offer more
        // chances, matching dealClick, which opens UserExchangeActivity in that case.
        if (Common.objectToInteger(mLotteryOfficialNumObject.cRock_num) < 1)
        {
            mButton03.setText("获取更多摇奖机会");
        }
        mButton02.setOnClickListener(click);
        mButton03.setOnClickListener(click);
        mlLinearLayout01.setOnClickListener(click);
        // An empty login key is the same test the record click uses to send the user to
        // UserLoginActivity, so the label invites a login.
        if ("".equals(ManageData.mConfigObject.sLoginKey))
        {
            mButton02.setText("点击登录账户记录奖号");
        }
        else
        {
            mButton02.setText("查看我的奖号");
        }

        mTextView01.setText(mLotteryOfficialNumObject.cNumber);
        setTime(mLotteryOfficialObject.cEnd_time, mTextView02);
    }

    private void setTime(String time, TextView view)
    {
        // The time string is epoch seconds and is scaled by 1000 for Timestamp's milliseconds; a
        // non-numeric string makes Long.valueOf throw NumberFormatException.
        long theTime = Long.valueOf(time);
        Timestamp temp = new Timestamp(theTime * 1000);
        // getYear counts from 1900 and getMonth is zero-based, so a getMonth of 0 prints as 1月.
        view.setText("开奖时间：" + (temp.getYear() + 1900) + "年" + (temp.getMonth() + 1) + "月" + temp.getDate() + "日");
    }

    private void initTitle()
    {
        mButton01 = (Button) findViewById(R.id.lottery_official_shaked_back);
        mButton01.setOnClickListener(click);
    }

    private void initVar()
    {
        // Both objects are required; a missing extra leaves a null that initContent dereferences.
        mLotteryOfficialNumObject = (LotteryOfficialNumObject) this.getIntent().getSerializableExtra("mLotteryOfficialNumObject");
        mLotteryOfficialObject = (LotteryOfficialObject) this.getIntent().getSerializableExtra("mLotteryOfficialObject");
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    }

    private void startGetPopRunnable()
    {
        // The runnable and its callback are built only on the first call and reused afterwards;
        // only the login key is refreshed before each run.
        mCustomProgressDialog.show();
        if (mGetPopRunnable == null)
        {
            mGetPopRunnable = new GetLotteryPopRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1:
                            // On success the poster config is cached in HomeMainActivity's static
                            // field, so later shake-again taps skip this fetch and go straight to
                            // dealClick.
                            HomeMainActivity.mPopConfigResultObject = (PopConfigResultObject) msg.obj;
                            HomeMainActivity.setPopTextView02(HomeMainActivity.mPopConfigResultObject.sRock_num);
                            if (ManageData.mConfigObject.iLoginType == 0)
                            {
                                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
                            }
                            // The tap that started the fetch is completed here once the poster
                            // data exists.
                            dealClick();
                            break;
                        default:
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                    }
                    // Both outcomes hide the dialog and release the lock, so after a failure toast
                    // the user can tap again to retry.
                    mCustomProgressDialog.hide();
                    mGetPopRunnableLock = false;
                }
            });
        }
        if (!mGetPopRunnableLock)
        {
            mGetPopRunnableLock = true;
            // A login key is attached only for login type 0 while logged in; otherwise the
            // runnable keeps whatever key it already holds.
            if (ManageData.mConfigObject.iLoginType == 0 && ManageData.mConfigObject.bIsLogin)
            {
                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            }
            new Thread(mGetPopRunnable).start();
        }
    }

    /**
     * Shared by the title back button, the background layout, the record button and the
     * shake-again button; popup buttons get their own listeners.
     */
    View.OnClickListener click = new View.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(View v)
                                      {
                                          switch (v.getId())
                                          {
                                              // Back and a tap on the background layout both close
                                              // without shaking again, returning the current
                                              // object so the caller sees any changed chance
                                              // count.
                                              case R.id.lottery_official_shaked_back:
                                              case R.id.lottery_official_shaked_layout:
                                                  Intent resultIntent = new Intent();
                                                  resultIntent.putExtra("ShakeAgain", false);
                                                  resultIntent.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
                                                  setResult(RESULT_OK, resultIntent);
                                                  finish();
                                                  break;
                                              case R.id.lottery_official_shaked_record:
                                                  // Not logged in: open login with
                                                  // requestcode_shaked_record, whose result
                                                  // onActivityResult handles by clearing isSend.
                                                  // Logged in: isSend picks between the numbers popup
                                                  // and sending the number.
                                                  if ("".equals(ManageData.mConfigObject.sLoginKey))
                                                  {
                                                      Intent intent = new Intent(mContext, UserLoginActivity.class);
                                                      Bundle bundle = new Bundle();
                                                      bundle.putString("mActivity", "mLotteryShakedOfficialActivity");
                                                      bundle.putSerializable("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
                                                      intent.putExtras(bundle);
                                                      startActivityForResult(intent, R.id.requestcode_shaked_record);
                                                  }
                                                  else if(!"".equals(ManageData.mConfigObject.sLoginKey) && isSend)
                                                  {
                                                      getPopupWindow();
                                                  }
                                                  else if(!"".equals(ManageData.mConfigObject.sLoginKey) && !isSend)
                                                  {
                                                      startLotteryNumSendRunnable();
                                                  }
                                                  break;
                                              case R.id.lottery_official_shake_again:
                                                  // Without cached poster data the fetch runs first
                                                  // and its success callback calls dealClick; with it,
                                                  // dealClick runs at once.
                                                  if (HomeMainActivity.mPopConfigResultObject == null) // 海报信息
                                                  {
                                                      startGetPopRunnable();
                                                  }
                                                  else
                                                  {
                                                      dealClick();
                                                  }
                                                  break;
                                          }

                                      }
                                  };

    /**
     * With cRock_num 2 the activity closes with ShakeAgain true; with 0 it opens
     * UserExchangeActivity, whose "rock_num" result onActivityResult applies.
     */
    private void dealClick()
    {
        if (Common.objectToInteger(mLotteryOfficialNumObject.cRock_num) >= 1)
        {
            Intent data = new Intent();
            data.putExtra("ShakeAgain", true);
            data.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
            setResult(RESULT_OK, data);
            finish();
        }
        else
        {
            Intent intent = new Intent(mContext, UserExchangeActivity.class);
            startActivityForResult(intent, R.id.requestcode_shake_again);
        }
    }

    /**
     * Builds a full-screen popup listing the user's numbers for this lottery, starts the request
     * that fills it, and finishes the activity with ShakeAgain false whenever the popup is
     * dismissed.
     */
    private void getPopupWindow()
    {
        mMyLotteryNumObject = new MyLotteryNumObject();
        mMyLotteryNumObject.mLid = mLotteryOfficialObject.cId;
        mMyLotteryNumObject.mLoginkey = ManageData.mConfigObject.sLoginKey;

        popupWindow_view = getLayoutInflater().inflate(R.layout.activity_lottery_mylotterynumber, null, true);
        mTextView04 = (TextView) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_time);
        mListView01 = (ListView) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_listview);
        // From here mButton01 refers to the popup's back button instead of the title one.
        mButton01 = (Button) popupWindow_view.findViewById(R.id.lottery_mylotterynumber_top_back);

        // A ColorDrawable of 0 is fully transparent, so list rows show no selection highlight; the
        // divider is removed as well.
        mListView01.setSelector(new ColorDrawable(0));
        mLotteryNumAdapter = new LotteryNumAdapter(mContext);
        mListView01.setAdapter(mLotteryNumAdapter);
        mListView01.setDivider(null);
        mListView01.setDividerHeight(0);
        mListView01.setFocusable(false);

        mButton01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        // The request starts before the popup is shown; its callback fills the adapter and starts
        // the countdown text.
        stratLotteryNumRunnable(mMyLotteryNumObject);

        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // On the Android platform a PopupWindow needs a background drawable for outside touches
        // and the back key to dismiss it, which then triggers the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true); // 设置里面的触摸优先
        popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, -1, -1);

        // 弹出层 消失后回调
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                Intent data = new Intent();
                data.putExtra("ShakeAgain", false);
                data.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        popupWindow.update();

    }

    /**
     * The runnable is built once; the lottery id, converted to an integer, and the login key are
     * copied from numObject on every run, so later calls use fresh values.
     */
    private void stratLotteryNumRunnable(MyLotteryNumObject numObject)
    {
        if (!mLotteryNumRunnableLock)
        {
            mLotteryNumRunnableLock = true;
            mCustomProgressDialog.show();
            if (mLotteryNumRunnable == null)
            {
                mLotteryNumRunnable = new LotteryNumRunnable(new IRefreshUIContainer()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void refreshUI(Message msg)
                    {
                        mListView01.setVisibility(View.VISIBLE);
                        switch (msg.what)
                        {
                            case 1:
                                // addAll appends to the adapter's existing list rather than
                                // replacing it, so the list holds everything received by earlier
                                // runs as well.
                                List<LotteryOfficialNumObject> temp = (List<LotteryOfficialNumObject>) msg.obj;
                                mLotteryNumAdapter.mLotteryOfficialNumObjects.addAll(temp);
                                mLotteryNumAdapter.notifyDataSetChanged();
                                // flag true passes the draw-time display mode to CountDownHelper,
                                // and setCountTime skips setCountdown for it.
                                setCountTime(mLotteryOfficialObject, mTextView04, true);
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext,msg.obj.toString());
                                // On failure the list is hidden and the toast shows the message
                                // carried in msg.obj.
                                mListView01.setVisibility(View.GONE);
                                mTextView01.setVisibility(View.VISIBLE);
                                break;
                        }
                        mCustomProgressDialog.hide();
                        mLotteryNumRunnableLock = false;
                    }
                });
            }
            mLotteryNumRunnable.mLid =  Common.objectToInteger(numObject.mLid);
            mLotteryNumRunnable.mLoginkey = numObject.mLoginkey;

            new Thread(mLotteryNumRunnable).start();
        }
    }
    
    /**
     * Sends this lottery number with the login key and mobile number; on success msg.obj carries
     * the new chance count, which is stored, shown on the home screen, and returned with
     * ShakeAgain false.
     */
    private void startLotteryNumSendRunnable()
    {
        if (mLotteryNumSendRunnable == null)
        {
            mLotteryNumSendRunnable = new LotteryNumSendRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    switch (msg.what)
                    {
                        case 1:
                            mApplicationUtil.ToastShow(mContext, "2131230840");
                            // The count is converted through Common.objectToInteger so that the
                            // same value can also be shown as text through msg.obj.toString().
                            mLotteryOfficialNumObject.cRock_num = Common.objectToInteger(msg.obj);
                            HomeMainActivity.setPopTextView02(msg.obj.toString());
                            Intent data = new Intent();
                            data.putExtra("ShakeAgain", false);
                            data.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        default:
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                    }
                    mLotteryNumSendRunnableLock = false;
                    mCustomProgressDialog.hide();
                }
            });
        } 
        if (!mLotteryNumSendRunnableLock)
        {
            mLotteryNumSendRunnableLock = true;
            // Parameters are reset on each send from the current objects, so a changed login key
            // or number is picked up.
            mLotteryNumSendRunnable.mLid = Common.objectToInteger(mLotteryOfficialObject.cId);
            mLotteryNumSendRunnable.mNumber = mLotteryOfficialNumObject.cNumber;
            mLotteryNumSendRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            mLotteryNumSendRunnable.mMobile = ManageData.mConfigObject.myMoblie;
            new Thread(mLotteryNumSendRunnable).start();
        }
    }

    /**
     * 设置时间
     * 
     * @param item
     * @param view
     * @param flag
     *            显示时间还是开奖时间;
     */
    private void setCountTime(LotteryOfficialObject item, TextView view, boolean flag)
    {
        // Both fields are epoch seconds as strings, scaled to milliseconds; cNow is the start and
        // cEnd_time the end of the countdown.
        Timestamp toTime = new Timestamp(Long.valueOf(item.cEnd_time) * 1000);
        Timestamp fromTime = new Timestamp(Long.valueOf(item.cNow) * 1000);
        mCountDownHelper = CountDownHelper.getInstance(fromTime, toTime, view, flag);
        if (!flag)

        {
            // setCountdown runs only when flag is false; this activity only passes true.
            mCountDownHelper.setCountdown();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored; the button label defaults to asking for more chances and
        // switches to "继续摇奖" only when the returned count is above 0.
        if (resultCode == RESULT_OK)
        {
            String buttonText = "获取更多摇奖机会";
            switch (requestCode)
            {
                // After login, isSend becomes false so the next record tap sends the number; a
                // returned cRock_num of 3 labels the button "继续摇奖", 0 keeps "获取更多摇奖机会".
                case R.id.requestcode_shaked_record:
                    isSend = false;
                    LotteryOfficialNumObject item = (LotteryOfficialNumObject) data.getSerializableExtra("mLotteryOfficialNumObject");
                    mLotteryOfficialNumObject.cRock_num = item.cRock_num;
                    if (item.cRock_num > 0)
                    {
                        buttonText = "继续摇奖";
                    }
                    mButton03.setText(buttonText);
                    mButton02.setText("点此记录奖号");
                    break;
                case R.id.requestcode_shake_again:
                    // "rock_num" defaults to 0 when absent, which keeps the more-chances label;
                    // the count also updates HomeMainActivity's display.
                    int num = data.getIntExtra("rock_num", 0);
                    if (num > 0)
                    {
                        buttonText = "继续摇奖";
                    }
                    mButton03.setText(buttonText);
                    mLotteryOfficialNumObject.cRock_num = num;
                    HomeMainActivity.setPopTextView02(Common.objectToString(num));
                    break;

            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Returns the same result as the back button, so the caller learns of any updated chance
        // count.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ShakeAgain", false);
        resultIntent.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
        setResult(RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog window from staying attached after the activity is
        // gone.
        if (mCustomProgressDialog != null)
        {
            mCustomProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Holds the lottery id and login key that stratLotteryNumRunnable converts and copies into
     * LotteryNumRunnable.
     */
    class MyLotteryNumObject
    {
        public String mLid;
        public String mLoginkey;
    }
}
