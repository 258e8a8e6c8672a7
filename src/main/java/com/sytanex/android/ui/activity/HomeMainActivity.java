/*
 * Hosts the app's five-tab home screen with a shared title bar, and keeps the tab badges and the
 * title-bar red point in step with background lookups. onCreate makes sure a city and a community
 * are chosen before initTabHost builds the tabs. If either is missing, a picker is launched and
 * onActivityResult builds the tabs when it returns. changeTab restyles the bar and title on each
 * switch. The lottery, notice and neighborhood requests run on worker threads, report back through
 * IRefreshUIContainer callbacks, and each is guarded by a boolean lock so only one request of a
 * kind runs at a time. Many views and flags are static, so other screens can reach them through
 * the static setters, and all state is read from and saved to ManageData.mConfigObject.
 */
package com.sytanex.android.ui.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.tools.pushmsg.MsgObject;
import com.sytanex.android.ui.activity.user.UserHomeActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.runnable.lottery.GetLotteryPopRunnable;
import com.sytanex.android.ui.runnable.lottery.GetNoticePopRunnable;
import com.sytanex.android.ui.runnable.neighborhood.NeighborhoodResultRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static view fields point at the views of the most recently built instance, so the static
 * setters act on whichever home screen created them last.
 */
public class HomeMainActivity extends TabActivity {
    private Context mContext;
    private MsgObject msg = null;
    /**
     * Whether the title-bar red point should show for a logged-in user; set by
     * startGetRedPoiRunnable and read by setReadPoint.
     */
    public static boolean isShow = false;

    public TextView neighborhoodPopView;

    public ManageData mManageData = null;
    public ApplicationUtil mApplicationUtil = null;
    protected LayoutInflater mInflater = null;

    public static PopConfigResultObject mPopConfigResultObject = null;
    public static PopConfigResultObject mRedPopObj = null;

    private static TextView mTopTitleView = null;
    private static TextView mTopCommunityView = null;
    private static LinearLayout mTopLayout = null;
    private static Button mLoginBtn = null;
    private static ImageView mNewmss;

    public static boolean mIsRefreshLocation = true;
    public static AlertDialog mCityChangeAlert = null;

    /**
     * When false, the next key event is swallowed and the flag is set back to true, so exactly one
     * event is skipped.
     */
    public static boolean bDialogExitShow = true;

    /**
     * Static so that audotimer and onDestroy can cancel a timer left by an earlier instance.
     */
    private static Timer timer = null;

    private static GetNoticePopRunnable mGetRedPoiRunnable = null;
    /**
     * Set while a notice request is in flight and cleared only in its callback, so timer ticks and
     * resumes do not stack requests.
     */
    private static boolean mGetRedPoiRunLock = false;

    private CustomProgressDialog mCustomProgressDialog = null;
    private GetLotteryPopRunnable mGetPopRunnable = null;
    private NeighborhoodResultRunnable mNeighborhoodResultRunnable = null;
    private static RefreshLocationRunnable mRefreshLocationRunnable = null;

    public static TextView popTextView02;
    private TextView popTextView;
    public static TextView mNewMsgView;
    /**
     * Last real badge count, replayed when setPopTextView02 is given "first".
     */
    private static String rock_num_Temp;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled only on ACTION_UP, where it asks to exit the app. Every other event,
        // including the back ACTION_DOWN, goes to the default dispatch.
        boolean ret = true;

        if (!bDialogExitShow) {
            bDialogExitShow = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            CommonUtil.exitSoftWare(mContext, mApplicationUtil);
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    public static TabHost mTabHost = null;
    private TabWidget mTabWidget = null;
    private View[] mTabView = null;
    private Object[][] mTabSpecs = null;

    private boolean mNeighborhoodResultRunnableLock = false;
    private boolean mGetPopRunnableLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mApplicationUtil is set before addActivity uses it.
        initVar(this);
        if ("http://www.community-portal.example".equals("http://www.community-portal.example")) {
            Crashlytics.start(this);
        }
        mApplicationUtil.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        gpsRefreshLocation(); // 定位

        // builderUI needs setContentView to have run first, because it looks up the title-bar
        // views.
        builderUI();

        // Runs after builderUI, so a login of type 1 is cleared before the user acts on this
        // screen.
        clearBusinessLoginInfo();

        msg = (MsgObject) getIntent().getSerializableExtra("msg");

        if (msg != null) {
            // A push message with sType 4 opens the tab at index 3, the "wuguan" entry in
            // mTabSpecs.
            if (msg.sType == 4) {
                mTabHost.setCurrentTab(3);
            }
        }
    }

    /**
     * 初始化UI控件
     */
    private void builderUI() {
        // 标题
        LinearLayout ll = (LinearLayout) findViewById(R.id.top_title);
        ll.setOnClickListener(onClick);
        mTopTitleView = (TextView) findViewById(R.id.top_title_view);
        mTopCommunityView = (TextView) findViewById(R.id.top_community_view);
        mLoginBtn = (Button) findViewById(R.id.top_login);
        mNewmss = (ImageView) findViewById(R.id.top_newmss);
        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
        mLoginBtn.setOnClickListener(onClick);

        // Either launches a picker or builds the tabs right away; the tabs do not exist until one
        // of those paths finishes.
        getLocation(); // 抓定位init程序
        audotimer();
    }

    private void audotimer() {
        // The timer is static, so any timer from an earlier instance is stopped first to keep only
        // one schedule running.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();

        // Fires after 300000 ms and then every 300000 ms (five minutes). It posts message 1
        // instead of calling the check directly, so startGetRedPoiRunnable runs on the handler's
        // thread and not on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoGalleryHandler.sendEmptyMessage(1);
            }
        }, 300000, 300000);
    }

    /**
     * With no login key, the red point is shown without any request. A request is made only when a
     * key exists and the login type is not 1. With a key and login type 1, nothing happens.
     */
    public static void startGetRedPoiRunnable() {
        if (!mGetRedPoiRunLock && ManageData.mConfigObject != null) {
            if (CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)) {
                isShow = true;
                setReadPoint();
            } else if (1 != ManageData.mConfigObject.iLoginType) {
                mGetRedPoiRunLock = true;
                if (mGetRedPoiRunnable == null) {
                    // Created once and reused. Each start only refreshes mLoginkey before
                    // launching a new thread.
                    mGetRedPoiRunnable = new GetNoticePopRunnable(new IRefreshUIContainer() {
                        @Override
                        public void refreshUI(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    mRedPopObj = (PopConfigResultObject) msg.obj;
                                    isShow = false;
                                    // Only a notice count above zero turns the point on; for
                                    // example, sNoticNum "3" sets isShow to true, and "0" or a
                                    // failed result leaves it false.
                                    if (mRedPopObj != null && Common.objectToInteger(mRedPopObj.sNoticNum) > 0) {
                                        isShow = true;
                                    }

                                    break;
                                default:
                                    isShow = false;
                                    break;
                            }
                            setReadPoint();
                            // The lock is released only here, after the UI has been updated.
                            mGetRedPoiRunLock = false;
                        }
                    });
                }
                mGetRedPoiRunnable.mLoginkey = ManageData.mConfigObject != null ? ManageData.mConfigObject.sLoginKey : null;
                new Thread(mGetRedPoiRunnable).start();
            }
        }
    }

    public static void setReadPoint() {
        // UserHomeActivity is told first, so it updates even when this screen's views are not
        // built yet.
        UserHomeActivity.setShowPop();
        if (mNewmss != null && ManageData.mConfigObject != null) {
            // Logged in with a key: visibility follows isShow. Logged out: the point always shows.
            if (!CommonUtil.isNull(ManageData.mConfigObject.sLoginKey) && ManageData.mConfigObject.bIsLogin) {
                if (isShow) {
                    mNewmss.setVisibility(View.VISIBLE);
                } else {
                    mNewmss.setVisibility(View.GONE);
                }
            } else {
                mNewmss.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created as a field on the main thread during construction, so its messages are handled on
     * the main thread.
     */
    Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    startGetRedPoiRunnable();
                    break;

            }
        }

    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The picker result comes back to onActivityResult under this request code.
                case R.id.top_title: // 社区选择
                    Intent intent = new Intent(HomeMainActivity.this, CommunityActivity.class);
                    startActivityForResult(intent, R.id.requestcode_homemain_community);
                    break;
                case R.id.top_login:

                    Intent intent0 = new Intent(HomeMainActivity.this, UserLoginActivity.class);

                    String pageStr = null;

                    // Tabs 0, 3 and 4 pass their page name so the login screen can tell where it
                    // was opened from. Tabs 1 and 2 send no extra.
                    if (mCurrorTab == 0) {
                        pageStr = "mHomeActivity";
                    }
                    if (mCurrorTab == 3) {
                        pageStr = "mManagementActivity";
                    }
                    if (mCurrorTab == 4) {
                        pageStr = "mMoreActivity";
                    }

                    if (!CommonUtil.strIsNull(pageStr)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mActivity", pageStr);
                        intent0.putExtras(bundle);
                    }

                    startActivity(intent0);
                    break;
            }
        }
    };

    /**
     * Must run before any other setup, because builderUI, initTabHost and the runnables all use
     * the context, inflater, application and dialog set here.
     */
    private void initVar(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mApplicationUtil = (ApplicationUtil) getApplication();
        mManageData = ApplicationUtil.getManageData();

        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    }

    /**
     * 设置标题文本
     */
    private void setTitle(String cur) {
        // The defaults are: community line hidden, community name as the title, top layout
        // visible. They apply to "nearby" and to any id not matched below, such as the "0" passed
        // from initTabHost. Needs ManageData.mConfigObject to be non-null.
        mTopCommunityView.setVisibility(View.GONE);
        mTopTitleView.setText(ManageData.mConfigObject.sCommunity);
        mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
        mTopLayout.setVisibility(View.VISIBLE);

        // "linli" and "bianming" hide the top layout. "wuguan" and "more" keep it visible, and all
        // four show the tab name as the title with the community underneath.
        if (cur.equals("linli")) {
            mTopCommunityView.setVisibility(View.VISIBLE);
            mTopTitleView.setText(R.string.Menu_Bottom_Button_Neighborhood);
            mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
            mTopLayout.setVisibility(View.GONE);
        } else if (cur.equals("bianming")) {
            mTopCommunityView.setVisibility(View.VISIBLE);
            mTopTitleView.setText(R.string.Menu_Bottom_Button_Convenient);
            mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
            mTopLayout.setVisibility(View.GONE);
        } else if (cur.equals("wuguan")) {
            mTopCommunityView.setVisibility(View.VISIBLE);
            mTopTitleView.setText(R.string.Menu_Bottom_Button_Management);
            mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
        } else if (cur.equals("more")) {
            mTopCommunityView.setVisibility(View.VISIBLE);
            mTopTitleView.setText(R.string.Menu_Bottom_Button_More);
            mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
        }
    }

    public static void setCommunityText(String str) {
        if (mTopCommunityView != null && !CommonUtil.isNull(str)) {
            mTopCommunityView.setText(str);
            // Only tab 0 uses the community name as its title; the other tabs keep their tab name,
            // so only the second line is updated for them.
            if (mTopTitleView != null && mTabHost != null && mTabHost.getCurrentTab() == 0) {
                mTopTitleView.setText(str);
            }
        }
    }

    /**
     * 初始化TabHost
     */
    private void initTabHost() {
        // Built once per instance lifetime. onDestroy sets the static field back to null, so a new
        // instance builds its own tabs, and repeated calls from onActivityResult do nothing.
        if (mTabHost == null) {
            mTabHost = getTabHost();
            mTabWidget = mTabHost.getTabWidget();
            // Each row holds the tab tag, label string, normal icon, selected icon and content
            // intent. The row order fixes the tab index that changeTab, onClick and the other
            // callbacks rely on.
            mTabSpecs = new Object[][] {
                    {
                            "nearby",
                            R.string.Menu_Bottom_Button_Home,
                            R.drawable.bottom_btn_0,
                            R.drawable.bottom_btn_0_sel,
                            new Intent(this, HomeActivity.class)
                    },
                    {
                            "linli",
                            R.string.Menu_Bottom_Button_Neighborhood,
                            R.drawable.bottom_btn_1,
                            R.drawable.bottom_btn_1_sel,
                            new Intent(this, NeighborhoodListActivity.class)
                    },
                    {
                            "bianming",
                            R.string.Menu_Bottom_Button_Convenient,
                            R.drawable.bottom_btn_2,
                            R.drawable.bottom_btn_2_sel,
                            new Intent(this, ConvenientListActivity.class)
                    },
                    {
                            "wuguan",
                            R.string.Menu_Bottom_Button_Management,
                            R.drawable.bottom_btn_3,
                            R.drawable.bottom_btn_3_sel,
                            new Intent(this, ManagementActivity.class)
                    },
                    {
                            "more",
                            R.string.Menu_Bottom_Button_More,
                            R.drawable.bottom_btn_4,
                            R.drawable.bottom_btn_4_sel,
                            new Intent(this, MoreActivity.class)
                    }

            };

            mTabView = new View[mTabSpecs.length];
            int c = mTabSpecs.length;
            for (int i = 0; i < c; i++) {
                Object[] obj = mTabSpecs[i];
                String tabname = obj[0].toString();
                mTabView[i] = mInflater.inflate(R.layout.activity_home_tabhost, null);

                ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);
                // Each resource id is stored as an Object and turned back into an int through its
                // string form.
                img.setImageResource(Common.objectToInteger(obj[2].toString()));
                TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
                text.setText(Common.objectToInteger(obj[1].toString()));
                switch (i) {
                    case 0:
                        // Tab 0's badge is also published through the static popTextView02, so
                        // setPopTextView02 can reach it from other screens. The lottery count
                        // request starts as soon as the badge exists.
                        popTextView = (TextView) mTabView[i].findViewById(R.id.home_pop_1textview);
                        popTextView02 = popTextView;
                        startGetPopRunnable();
                        break;
                    case 1:
                        neighborhoodPopView = (TextView) mTabView[i].findViewById(R.id.home_pop_1textview);
                        neighborhoodPopView.setBackgroundResource(R.drawable.new_message);
                        break;
                    // Case 4 runs on into default, which only breaks.
                    case 4:
                        mNewMsgView = (TextView) mTabView[i].findViewById(R.id.home_pop_1textview);
                        mNewMsgView.setBackgroundResource(R.drawable.new_message);

                    default:
                        break;
                }
                mTabHost.addTab(mTabHost.newTabSpec(tabname)
                        .setIndicator(mTabView[i])
                        .setContent((Intent) obj[4]));
            }

            // The listener is attached after all tabs are added, so adding the tabs does not call
            // changeTab.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    changeTab(tabId);
                }

            });
            // Tab 0 is already current after the first addTab, and TabHost does not notify when
            // the index is unchanged. changeTab is therefore called directly to style the bar, and
            // "0" gives the default title.
            mTabHost.setCurrentTab(0);
            changeTab("0");
        }
    }

    /**
     * Retry counter for startGetPopRunnable, shared across its calls and reset only on success.
     */
    int i = 0;

    private void startGetPopRunnable() {
        // The dialog is shown on every call, including retries. It is hidden only on the final
        // success or failure paths.
        mCustomProgressDialog.show();

        if (mGetPopRunnable == null) {
            mGetPopRunnable = new GetLotteryPopRunnable(new IRefreshUIContainer() {
                @Override
                public void refreshUI(Message msg) {
                    switch (msg.what) {
                        case 1:
                            mPopConfigResultObject = (PopConfigResultObject) msg.obj;
                            // The server count goes through setPopTextView02, which caches it and
                            // forwards it to the web page.
                            setPopTextView02(mPopConfigResultObject.sRock_num);
                            if (ManageData.mConfigObject.iLoginType == 0) {
                                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
                            }
                            ManageData.mConfigObject.mScore_to_lottery = mPopConfigResultObject.sScore_to_lottery;
                            ManageData.mConfigObject.save();

                            // Four failures in a row trigger a toast. Because the counter clears
                            // only here, any later failure will also toast without retrying until
                            // one request succeeds.
                            i = 0;
                            break;
                        // A failure with code 0 shows a badge of "1" and then takes the same retry
                        // path as any other failure.
                        case 0:
                            setPopTextView02("1");
                            // falls through to the retry handling
                        default:
                            i++;

                            // The first attempt plus up to three retries: i becomes 1, 2 and 3 and
                            // a new request is started each time; at i = 4 a toast shows the
                            // error. The lock is cleared before recursing so the guard below lets
                            // the next thread start.
                            if (i < 4) {
                                mGetPopRunnableLock = false;
                                startGetPopRunnable();
                                // Returning here leaves the dialog showing and the lock handling
                                // to the retry call.
                                return;
                            } else {
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            }
                            break;
                    }
                    mCustomProgressDialog.hide();
                    mGetPopRunnableLock = false;
                }
            });
        }

        if (!mGetPopRunnableLock) {
            mGetPopRunnableLock = true;
            // The login key is attached only for a logged-in session of type 0.
            if (ManageData.mConfigObject.iLoginType == 0 && ManageData.mConfigObject.bIsLogin) {
                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            }
            new Thread(mGetPopRunnable).start();
        }
    }

    /**
     * Index of the selected tab, updated only by changeTab; onClick and the neighborhood callback
     * read it.
     */
    private int mCurrorTab = 0;

    /**
     * 切换Tab
     */
    private void changeTab(String cur) {
        setTitle(cur);// Java:刷新标题

        // Styling follows mTabHost.getCurrentTab(), not the cur argument, which is used only for
        // the title.
        int c = mTabWidget.getChildCount();// Java:刷新底部导航
        for (int i = 0; i < c; i++) {
            TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
            ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);

            if (mTabHost.getCurrentTab() == i) {
                mCurrorTab = i;// Java:当前index
                // Opening the neighborhood tab clears its new-message point.
                if (i == 1) {
                    neighborhoodPopView.setVisibility(View.GONE);
                }

                text.setTextColor(Color.rgb(0, 172, 9));// Java:选中字体
                img.setImageResource(Common.objectToInteger(mTabSpecs[i][3].toString()));// Java:选中图片
                mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.bottom_btn_sel);// Java:选中背景
            } else {
                text.setTextColor(Color.rgb(121, 121, 121));// Java:未选中字体
                img.setImageResource(Common.objectToInteger(mTabSpecs[i][2].toString()));// Java:未选中图片
                mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.bottom_bg);// Java:未选中背景
            }
        }
    }

    /**
     * 获取定位信息 设置定位标题 定位城市
     */
    private void getLocation() {
        // sCityId is checked before sCommunityId, so a user missing both sees the city picker
        // first.
        if (!CommonUtil.isNumber(ManageData.mConfigObject.sCityId)) {// 定位到城市
            Intent intent = new Intent(mContext, CityActivity.class);
            startActivityForResult(intent, R.id.requestcode_homemain_city);
        } else if (!CommonUtil.isNumber(ManageData.mConfigObject.sCommunityId)) {// 定位到社区
            Intent intent = new Intent(mContext, CommunityActivity.class);
            startActivityForResult(intent, R.id.requestcode_homemain_community);
        } else {// Java:已经设置过社区
            // Both ids are numeric, so the tabs are built straight away without a picker.
            initTabHost();
        }
    }

    /**
     * textStr is a string resource id. builderUI must have run so that mLoginBtn is set.
     */
    public static void setLoginBtn(int textStr) {
        mLoginBtn.setText(textStr);
    }

    private void gpsRefreshLocation() {
        if (mIsRefreshLocation) {
            // The runnable is static and created once, so its callback keeps the first instance's
            // container.
            if (mRefreshLocationRunnable == null) {
                mRefreshLocationRunnable = new RefreshLocationRunnable(mManageData, new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                CityObject item = (CityObject) msg.obj;
                                ManageData.mConfigObject.gpsCity = item.sName;
                                ManageData.mConfigObject.gpsCityId = item.sCode;
                                ManageData.mConfigObject.save();
                                break;
                            default:
                                // Any result other than 1 starts the same runnable again, so
                                // location lookups repeat until one succeeds, with no limit.
                                new Thread(mRefreshLocationRunnable).start();
                                break;
                        }
                    }
                });
            }
            new Thread(mRefreshLocationRunnable).start();
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        // The handler and the static tab host are cleared so the timer's messages stop and the
        // next instance rebuilds its tabs.
        autoGalleryHandler = null;
        mTabHost = null;
        if (mCityChangeAlert != null) {
            mCityChangeAlert.dismiss();
        }
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void clearBusinessLoginInfo() {
        // A login of type 1 is wiped and saved on every onCreate, so only other login types carry
        // over to a new home screen.
        if (ManageData.mConfigObject.bIsLogin && ManageData.mConfigObject.iLoginType == 1) {
            ManageData.mConfigObject.bIsLogin = false;
            ManageData.mConfigObject.sLoginKey = "";
            ManageData.mConfigObject.sLoginId = 0;
            ManageData.mConfigObject.myHead = "";
            ManageData.mConfigObject.save();
        }
    }

    public static void setPopTextView02(String rock_num) {
        if (popTextView02 != null) {
            // "first" replays the cached count. Any other value, even null or empty, replaces the
            // cache.
            if ("first".equals(rock_num)) {
                rock_num = rock_num_Temp;
            } else {
                rock_num_Temp = rock_num;
            }

            if (!CommonUtil.strIsNull(rock_num) && ManageData.mConfigObject.bIsLogin) {

                // With a login and a count below 1, the badge hides and the page is sent 0.
                if (1 > Common.objectToInteger(rock_num)) {
                    popTextView02.setVisibility(View.GONE);
                    shakePop("0");
                } else {
                    if (1 <= Common.objectToInteger(rock_num)) {
                        // Counts above 99 display as "99+", but the page still receives the full
                        // value; for example, "150" shows "99+" and sends 150.
                        popTextView02.setText(Common.objectToInteger(rock_num) > 99 ? "99+" : rock_num);
                        shakePop(rock_num);
                    }
                    popTextView02.setVisibility(View.VISIBLE);
                }
            } else {
                // Logged out or no count: the badge always shows "1" and the page is sent 1.
                popTextView02.setVisibility(View.VISIBLE);
                popTextView02.setText("1");
                shakePop("1");
            }
        }
    }

    public static void shakePop(String nub) {
        if (HomeActivity.mWebView != null) {
            // nub is placed unquoted into the script, so the page receives it as a JavaScript
            // expression; for example, "5" runs prize_num(5).
            HomeActivity.mWebView.loadUrl("javascript:index_obj.fun.prize_num(" + nub + ")");
        }
    }

    public static void setNewMag(int msgCount) {
        if (mNewMsgView != null) {
            // Zero and negative counts both hide the badge.
            if (msgCount < 1) {
                mNewMsgView.setVisibility(View.GONE);
            } else {
                mNewMsgView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED leaves the tabs unbuilt. Any other code builds them and shows the chosen
        // community.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case R.id.requestcode_homemain_city:
                // City and community results are handled the same way. initTabHost does nothing if
                // the tabs already exist, and the title takes the community name only on tab 0,
                // matching setCommunityText.
                case R.id.requestcode_homemain_community:
                    initTabHost();
                    mTopCommunityView.setText(ManageData.mConfigObject.sCommunity);
                    if (mTabHost.getCurrentTab() == 0)
                        mTopTitleView.setText(ManageData.mConfigObject.sCommunity);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Counts resumes. Starting at 10 skips the first resume; the second runs both checks and
     * resets the count to 1, and from then on the checks run on every tenth resume (the count goes
     * 2 through 11).
     */
    private int mBackNum = 10;

    @Override
    protected void onResume() {
        if (mBackNum > 10) {
            startGetRedPoiRunnable();
            startNeighborhoodResultRunnable();
            mBackNum = 1;
        }
        mBackNum++;
        CommonUtil.systemOutLog(CommonUtil.LogType.i, "======>", mBackNum + "");
        super.onResume();
    }

    /**
     * 检查社区数据
     */
    private void startNeighborhoodResultRunnable() {
        
        // The instance lock is set before the request and released only in its callback or in the
        // no-community branch below.
        if (!mNeighborhoodResultRunnableLock) {
            mNeighborhoodResultRunnableLock = true;

            if (mNeighborhoodResultRunnable == null) {
                mNeighborhoodResultRunnable = new NeighborhoodResultRunnable(new IRefreshUIContainer() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                // The point is hidden first, so any early break below leaves it
                                // hidden.
                                neighborhoodPopView.setVisibility(View.GONE);// Java:隐藏邻里控件上面的小红点
                                List<NeighborhoodResultObject> mlist = (ArrayList<NeighborhoodResultObject>) msg.obj;// Java:【调用方法后的返回值】

                                if (CommonUtil.strIsNull(ManageData.mConfigObject.sCityId)
                                        || CommonUtil.strIsNull(ManageData.mConfigObject.sCommunityId)) {
                                    break;
                                }

                                // Key for the current community, for example "12_345" for city 12
                                // and community 345.
                                String neighborMsgMapKey =
                                        String.format("%s_%s", ManageData.mConfigObject.sCityId,
                                                ManageData.mConfigObject.sCommunityId);
                                Map<String, String> mNeighborhoodMsgIdMap = new HashMap<String, String>();

                                if (!CommonUtil.strIsNull(ManageData.mConfigObject.mNeighborhoodMsgIdMapString)) {

                                    // The stored string has the form "key=value#key=value". Pieces
                                    // without an "=" are skipped, and only the text between the
                                    // first and second "=" is kept as the value.
                                    String[] text = ManageData.mConfigObject.mNeighborhoodMsgIdMapString.split("#");
                                    for (String s : text) {
                                        String[] keyText = s.split("=");
                                        if (keyText.length >= 2) {
                                            String key = keyText[0];
                                            String value = keyText[1];
                                            mNeighborhoodMsgIdMap.put(key, value);
                                        }
                                    }
                                }
                                // While the neighborhood tab is open the point stays hidden.
                                if (mCurrorTab == 1) {
                                    break;
                                }

                                // The point shows when this community has no stored id, or when
                                // the newest item's non-empty id differs from the stored one. A
                                // single item is fetched (page 1, size 1), so index 0 is the
                                // newest.
                                if (!mNeighborhoodMsgIdMap.containsKey(neighborMsgMapKey)
                                        || (!CommonUtil.strIsNull(mlist.get(0).sId) && !mlist.get(0).sId
                                                .equals(mNeighborhoodMsgIdMap.get(neighborMsgMapKey)))) {
                                    neighborhoodPopView.setVisibility(View.VISIBLE);// Java:new_message.png
                                } else {
                                    neighborhoodPopView.setVisibility(View.GONE);
                                }

                                break;

                            case BaseRunnable.RESULT_EMPTY_DATA:
                                break;

                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mCustomProgressDialog.hide();
                        mNeighborhoodResultRunnableLock = false;
                    }
                });
            }

            // A community id below 1, or one that is not a number, makes no request and only
            // releases the lock.
            if (Common.objectToInteger(ManageData.mConfigObject.sCommunityId) < 1) {
                mCustomProgressDialog.hide();
                mNeighborhoodResultRunnableLock = false;
            } else {
                mNeighborhoodResultRunnable.mCity = ManageData.mConfigObject.sCity;
                mNeighborhoodResultRunnable.mCid = Common.objectToInteger(ManageData.mConfigObject.sCommunityId);
                mNeighborhoodResultRunnable.mPage = 1;
                mNeighborhoodResultRunnable.mPageSize = 1;
                mNeighborhoodResultRunnable.mCatid = 0;
                mNeighborhoodResultRunnable.mTime_con = 0;
                new Thread(mNeighborhoodResultRunnable).start();
            }
            
        }
    }
}
