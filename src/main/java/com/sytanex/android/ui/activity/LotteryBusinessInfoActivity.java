/*
 * Shows the details of one lottery offer and lets the user shake the phone to draw it. onCreate
 * reads the offer id from the intent, with a push message's id taking precedence, then builds the
 * views and starts LotteryBusinessInfoRunnable on a background thread. Its refreshUI callback
 * fills every section through setShow, or retries on failure, and sets dataIsOk, which the shake
 * button checks. Tapping the button opens a popup and sets canShake; the next strong accelerometer
 * reading sends one ShakeBusinessRunnable request, and its reply opens the result screen or the
 * "get more chances" popup. Two lock flags keep each request from running twice at once, and the
 * sensor is listened to only between onResume and onPause.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.data.object.LotteryBusinessInfoObject;
import com.sytanex.android.data.object.LotteryBusinessNumObject;
import com.sytanex.android.data.object.ShowImageObject;
import com.sytanex.android.data.object.UploadShakeObject;
import com.sytanex.android.tools.pushmsg.MsgObject;
import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.user.UserExchangeActivity;
import com.sytanex.android.ui.activity.wxapi.WXEntryActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomViewPager;
import com.sytanex.android.ui.custom.CustomViewPager.OnSingleTouchListener;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.LotteryBusinessInfoRunnable;
import com.sytanex.android.ui.runnable.lottery.ShakeBusinessRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CountDownHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LotteryBusinessInfoActivity
 * @Description: 派发券信息详细页面
 */
public class LotteryBusinessInfoActivity extends BaseActivity implements
        SensorEventListener {

    /**
     * Created on the first request and reused afterwards; each later call only updates its public
     * parameters before starting it on a new Thread.
     */
    private LotteryBusinessInfoRunnable mLotteryBusinessInfoRunnable;

    /**
     * Stays null until the first successful detail response, so handlers that use it either check
     * for null or are only reachable once dataIsOk is set.
     */
    private LotteryBusinessInfoObject mLotteryBusinessInfoObject;

    private CompanyInfoObject mCompanyInfoObject;

    private ShakeBusinessRunnable mShakeBusinessRunnable;

    /**
     * Rebuilt on each detected shake, so the login key and mobile sent are the values current at
     * that moment rather than at creation.
     */
    private UploadShakeObject mShakeObject;

    private LayoutInflater layoutInflater;

    private SensorManager mSensorManager;

    private Button mPostBtn;

    private PopupWindow popupWindow;

    // 摇一摇
    private Button mButton;
    // 领取
    private Button mButton03, mButton04;

    private LinearLayout mLinearLayout02, mLinearLayout03;
    // 打电话
    private LinearLayout mLinearLayout04;
    // 砸券
    private LinearLayout mLinearLayout05;

    private LinearLayout mLinearLayout06, mLinearLayout07;

    TextView mCounttxt;

    private ImageView mGetMap;

    // 1标题
    private TextView mTextView01, mTextView02, mPirce1, mTextView03,
            mTextView04,
            mTextView05, mTextView06, mTextView07;
    // 2简介
    private TextView mTextView08;
    // 3商家
    private TextView mTextView09, mTextView10, mTextView11, mTextView12;

    private LinearLayout mBusiesll;

    private CustomViewPager mCustomViewPager;
    private List<ImageView> views;

    private ScrollView mScrollView;

    /**
     * Set when the shaking popup opens and cleared by the popup's dismiss listener or by the first
     * accepted shake, so each popup allows at most one shake request.
     */
    private boolean canShake = false;

    private View popupWindow_view;

    /**
     * id holds the last id passed to getPopupWindow; position is put into a bundle in
     * onFinishRefresh.
     */
    private int id, position;

    /**
     * Each lock is true while its request runs and is cleared in that request's refreshUI, which
     * makes further start calls no-ops until the reply arrives.
     */
    private boolean mShakeBusinessRunnableLock = false;
    private boolean mLotteryBusinessInfoRunnableLock = false;

    private CustomProgressDialog mCustomProgressDialog;

    private MsgObject pushmsg = null;
    /**
     * Offer id sent with both the detail request and the shake request; it stays "" if the intent
     * has no "id" extra and no usable push message.
     */
    private String sLid = "";

    /**
     * True only after a detail reply carrying at least two objects; the shake button does nothing
     * while it is false.
     */
    private boolean dataIsOk = false;

    /**
     * Counts consecutive failed detail requests and is reset to 0 on success. The third failure in
     * a row stops retrying and shows the server message.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are built, because the progress dialog, inflater and sLid it
        // prepares are used as soon as fillData starts the request.
        initVar();
        setContentView(R.layout.activity_lottery_businessinfo);
        fillData();
    }

    private void initVar() {
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        try {
            // Missing extras make getExtras() return null; the catch swallows that, and the other
            // failures, so the activity still opens with default values.
            pushmsg = (MsgObject) this.getIntent().getExtras().get("msg");
        } catch (Exception e) {

        }
        try {
            sLid = this.getIntent().getExtras().getString("id");
        } catch (Exception e) {
        }

        // A push message id only replaces the intent id when it is greater than 1; for example,
        // sInfoId 57 makes sLid "57", while 0 or 1 keeps the intent value.
        if (pushmsg !=null && pushmsg.sInfoId > 1) {
            sLid = String.valueOf(pushmsg.sInfoId);
        }

        mShakeObject = new UploadShakeObject();
        mShakeObject.mLid = sLid;
        mShakeObject.mLoginkey = ManageData.mConfigObject.sLoginKey;
        mShakeObject.mMobile = ManageData.mConfigObject.myMoblie;

        // Sets a static flag before the dialog is created, so this page's loading dialog is
        // created with back-key cancelling turned off.
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog
                .createDialog(mContext);
    }

    private void fillData() {

        initTitle();
        initContent();
        // Builds the share menu once. The title bar's post button shows it, and it is only shown
        // after the detail object has loaded.
        initPopView();
    }

    private View popView;
    private PopupWindow popMenu;

    private void initPopView() {
        // The share_qq, share_weixin and sharell views all route to the shared onClick listener;
        // sharell only dismisses the menu.
        popView = layoutInflater.inflate(
                R.layout.activity_share_popmenu_item, null, true);

        popView.findViewById(R.id.share_qq).setOnClickListener(onClick);
        popView.findViewById(R.id.share_weixin).setOnClickListener(onClick);
        popView.findViewById(R.id.sharell).setOnClickListener(onClick);

        popMenu = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popMenu.setOutsideTouchable(true);
        popMenu.setFocusable(true);
    }

    private void initContent() {
        mScrollView = (ScrollView) findViewById(R.id.lottery_businessinfo_scrollview);
        mLinearLayout02 = (LinearLayout) findViewById(R.id.activity_lottery_businessinfo_linearlayout02);
        mLinearLayout03 = (LinearLayout) findViewById(R.id.activity_lottery_businessinfo_linearlayout03);
        mCounttxt = (TextView) findViewById(R.id.viewpager_count);

        initFirst();
        initSecond();
        initThird();

        // Started last, so every TextView that setShow writes to has already been looked up when
        // the reply comes in.
        startLotteryBusinessInfoRunnable();
    }

    // 开始请求网络
    private void startLotteryBusinessInfoRunnable() {
        if (!mLotteryBusinessInfoRunnableLock) {
            // The dialog is shown on every attempt, including automatic retries; it is hidden only
            // after a success or after the retries are used up.
            mCustomProgressDialog.show();
            mLotteryBusinessInfoRunnableLock = true;
            if (null == mLotteryBusinessInfoRunnable) {
                mLotteryBusinessInfoRunnable = new LotteryBusinessInfoRunnable(
                        new IRefreshUIContainer() {

                            @Override
                            public void refreshUI(Message msg) {
                                // what 1 is treated as success with a list in obj. Any other value
                                // counts as a failure whose obj text is shown once the retries are
                                // exhausted.
                                switch (msg.what) {
                                    case 1:
                                        List<Object> arrayObject = new ArrayList<Object>();
                                        arrayObject = (List<Object>) msg.obj;
                                        // Element 0 must be the offer and element 1 the company. A
                                        // shorter or empty list breaks out without touching the
                                        // views, dataIsOk or retryCount.
                                        if (CommonUtil.listIsNull(arrayObject)
                                                || arrayObject.size() < 2) {
                                            break;
                                        }

                                        // 服务器数据处理
                                        mLotteryBusinessInfoObject = (LotteryBusinessInfoObject) arrayObject
                                                .get(0);

                                        mCompanyInfoObject = (CompanyInfoObject) arrayObject
                                                .get(1);

                                        setShow();

                                        dataIsOk = true;
                                        retryCount = 0;

                                        break;

                                    default:

                                        dataIsOk = false;

                                        retryCount++;
                                        if (retryCount < 3) {
                                            // The lock has to be released before calling start
                                            // again, otherwise the guard would skip the retry. The
                                            // return skips the hide and unlock below, since the
                                            // new attempt owns them now.
                                            mLotteryBusinessInfoRunnableLock = false;
                                            startLotteryBusinessInfoRunnable();
                                            return;
                                        } else {
                                            mApplicationUtil.ToastShow(
                                                    mContext,
                                                    msg.obj.toString());
                                        }

                                        break;
                                }
                                mCustomProgressDialog.hide();
                                mLotteryBusinessInfoRunnableLock = false;
                            }
                        });
            }

            // Parameters are reassigned on every call, so a retry or a refresh after a shake uses
            // the current location and login key.
            mLotteryBusinessInfoRunnable.mId = Common.objectToInteger(sLid);
            mLotteryBusinessInfoRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
            mLotteryBusinessInfoRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;
            // Fixed at 1 for every request from this screen; success handling expects the company
            // info at index 1 of the reply.
            mLotteryBusinessInfoRunnable.mCmpinfo = 1;
            mLotteryBusinessInfoRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;

            new Thread(mLotteryBusinessInfoRunnable).start();
        }
    }

    private void setShow() {
        // 设置图片
        setImageView(mLotteryBusinessInfoObject, mCustomViewPager);
        // 设置一屏块
        mTextView01.setText("￥" + mLotteryBusinessInfoObject.cPrice);
        if ("3".equals(mLotteryBusinessInfoObject.cType)) {
            mTextView01.setText(mLotteryBusinessInfoObject.cDiscount + "%");

        }
        // 设置黄色砸券
        setLiQuan(mLotteryBusinessInfoObject.cType, mTextView02);

        mTextView03.setText(mLotteryBusinessInfoObject.cTitle);
        // Remaining count is total minus won; cNum "50" and cWin_num "12" show "38".
        mTextView04.setText(""
                + (Common.objectToInteger(mLotteryBusinessInfoObject.cNum) - Common
                .objectToInteger(mLotteryBusinessInfoObject.cWin_num)));
        mTextView05.setText(mLotteryBusinessInfoObject.cJoin_num);
        mTextView06.setText(mLotteryBusinessInfoObject.cAddress);
        // 设置倒计时
        setTime(mTextView07, mLotteryBusinessInfoObject);
        // 设置二摘要
        mTextView08.setText(mLotteryBusinessInfoObject.cInfo);
        // 设置商家
        mTextView09.setText(mCompanyInfoObject.sTitle);
        mTextView10.setText(mCompanyInfoObject.sAddress);
        setDis(mTextView11, mLotteryBusinessInfoObject);
        mTextView12.setText(mCompanyInfoObject.sPhone);
        // Scrolls back to the top because refills after a shake result would otherwise keep the
        // old scroll position.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    // 设置黄色砸券
    private void setLiQuan(String cType, TextView view) {
        // The label is reset to "价值：" first, so a reload that changes from type "3" back to
        // another type does not keep "优惠:". For any type other than "1", "2" or "3", the text and
        // background are left as they were.
        mLinearLayout05.setVisibility(View.VISIBLE);
        mPirce1.setText("价值：");

        if ("1".equals(cType)) {
            view.setText(R.string.Company_Lottery_Type_Use_Li);
            mLinearLayout05.setBackgroundResource(R.drawable.lableico);
        } else if ("2".equals(cType)) {
            view.setText(R.string.Company_Lottery_Type_Use_Quan);
            mLinearLayout05.setBackgroundResource(R.drawable.couponico);
        } else if ("3".equals(cType)) {
            mPirce1.setText("优惠:");
            view.setText("惠");
            mLinearLayout05.setBackgroundResource(R.drawable.couponico_yh);
        }
    }

    // 设置到此距离
    private void setDis(TextView view, LotteryBusinessInfoObject obj) {
        // The server sends "-1" when the distance cannot be computed; any other string is shown as
        // is after "距离:".
        String dis = "未知";
        if (!"-1".equals(obj.cDis)) {
            dis = obj.cDis;
        }

        view.setText("距离:" + dis);
    }

    // 离结束时间的倒计时
    private CountDownHelper mCountDownHelper;

    private void setTime(TextView view, LotteryBusinessInfoObject obj) {
        // 设置离结束时间
        Timestamp endTimestamp = new Timestamp(
                Long.valueOf(obj.cEnd_times) * 1000);
        Timestamp currentTimestamp = new Timestamp(
                Long.valueOf(obj.cNow_times) * 1000);
        // Creates a new helper on each refill; onDestroy destroys only the one last stored here.
        mCountDownHelper = CountDownHelper.getInstance(currentTimestamp,
                endTimestamp, view, false);
        mCountDownHelper.setCountdown();
    }

    private void initThird() {
        mBusiesll = (LinearLayout) findViewById(R.id.lottery_businessinfo_3ll);
        mTextView09 = (TextView) findViewById(R.id.lottery_businessinfo_3title);
        mTextView10 = (TextView) findViewById(R.id.lottery_businessinfo_3address);
        mTextView11 = (TextView) findViewById(R.id.lottery_businessinfo_3dis);
        mTextView12 = (TextView) findViewById(R.id.lottery_businessinfo_3phone);
        // 打电话
        mLinearLayout04 = (LinearLayout) findViewById(R.id.lottery_businessinfo_3call);
        mLinearLayout04.setOnClickListener(onClick);
        mBusiesll.setOnClickListener(onClick);
        mGetMap = (ImageView) findViewById(R.id.lottery_businessinfo_get_map);
        mGetMap.setOnClickListener(onClick);
    }

    /* 设置简介 */
    private void initSecond() {
        mTextView08 = (TextView) findViewById(R.id.lottery_businessinfo_2intro);
    }

    /*
     * 一块图片控件
     */
    private void initFirst() {
        // ViewPagers
        mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mTextView01 = (TextView) findViewById(R.id.lottery_businessinfo_1value);
        mTextView02 = (TextView) findViewById(R.id.lottery_businessinfo_1type);
        // 区域
        mLinearLayout05 = (LinearLayout) findViewById(R.id.lottery_businessinfo_1typeimg);
        // 价值
        mPirce1 = (TextView) findViewById(R.id.lottery_businessinfo_1value1);

        mTextView03 = (TextView) findViewById(R.id.lottery_businessinfo_1title);
        mTextView04 = (TextView) findViewById(R.id.lottery_businessinfo_1remaining);
        mTextView05 = (TextView) findViewById(R.id.lottery_businessinfo_1peoplenum);
        mTextView06 = (TextView) findViewById(R.id.lottery_businessinfo_1address);
        mTextView07 = (TextView) findViewById(R.id.lottery_businessinfo_1time);

        mButton = (Button) findViewById(R.id.lottery_businessinfo_1shake);
        mButton.setOnClickListener(onClick);
    }

    private void initTitle() {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTitleTxt = (TextView) findViewById(R.id.common_top_title);
        // 设置标题
        mTitleTxt.setText("优惠活动");
        View mPostBtnLeftLine = findViewById(R.id.common_top_post_btn_leftline_one);
        mPostBtnLeftLine.setVisibility(View.VISIBLE);
        mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
        mPostBtn.setOnClickListener(onClick);
        mPostBtn.setVisibility(View.VISIBLE);
        mPostBtn.setBackgroundResource(R.drawable.menu_btn);
        // 背景改为白色
        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.user_lottery_background);
        linearlayout.setBackgroundResource(R.drawable.white_pic);
    }

    /*
     * 获取popwindow
     */
    private void getPopupWindow(int id) {

        this.id = id;

        // The "chances used up" popup is rebuilt each time, after closing any popup still open.
        // Its height is the screen height minus the status bar top plus 2; with a 1920 screen and
        // status bar at 72 that is 1848 + 2 = 1850.
        if (R.id.lottery_official_shaked_over_get == this.id) {// 领取按钮
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            popupWindow_view = layoutInflater.inflate(
                    R.layout.activity_lottery_official_shaked_over, null, true);

            mButton03 = (Button) popupWindow_view
                    .findViewById(R.id.lottery_official_shaked_over_back);

            mLinearLayout07 = (LinearLayout) popupWindow_view
                    .findViewById(R.id.lottery_official_shaked_over_layout);

            mButton04 = (Button) popupWindow_view
                    .findViewById(R.id.lottery_official_shaked_over_get);

            mButton03.setOnClickListener(onClick);
            mLinearLayout07.setOnClickListener(onClick);
            mButton04.setOnClickListener(onClick);

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();

            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int gao = height - statusBarHeight;

            popupWindow = new PopupWindow(popupWindow_view,
                    WindowManager.LayoutParams.FILL_PARENT, gao + 2, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置PopupWindow外部区域是否可触摸
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(mLinearLayout02, Gravity.BOTTOM, -1, -1);

            popupWindow.update();

        } else {

            // For any id other than the shake button the previously inflated popupWindow_view is
            // reused. In this class that branch is only reached with the shake id.
            if (R.id.lottery_businessinfo_1shake == this.id) {
                // 摇奖
                popupWindow_view = layoutInflater.inflate(
                        R.layout.activity_lottery_shaking, null, true);

                mLinearLayout06 = (LinearLayout) popupWindow_view
                        .findViewById(R.id.lottery01_linearlayout01_06button_shakingll);
                mLinearLayout06.setOnClickListener(this.onClick);

            }

            popupWindow = new PopupWindow(popupWindow_view,
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(mLinearLayout03, Gravity.TOP, -1, -1);

            // Closing the shaking popup in any way turns shake detection off, so shaking with no
            // popup visible sends nothing.
            popupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    canShake = false;
                }
            });
            popupWindow.update();
        }

    }

    protected void shareTo(Intent intent) {
        String tmep = "免费礼品";
        // The question title depends on cType: "2" cash coupon, "3" discount, anything else free
        // gift.
        if ("2".equals(mLotteryBusinessInfoObject.cType)) {
            tmep = "现金券";
        } else if ("3".equals(mLotteryBusinessInfoObject.cType)) {
            tmep = "优惠";
        }
        intent.putExtra("title", "你觉得这个" + tmep + "怎么样？");
        intent.putExtra("summary", mLotteryBusinessInfoObject.cTitle);
        // Sharing requires at least one image. With an empty cImg nothing is started and the share
        // menu stays open.
        if (mLotteryBusinessInfoObject.cImg.length > 0) {
            intent.putExtra("imgurl", mLotteryBusinessInfoObject.cImg[0]);
            startActivity(intent);
            popMenu.dismiss();
        }

    }

    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_back_btn:
                    // Finishes with RESULT_OK through the same path as the hardware back key.
                    onFinishRefresh();
                    break;
                case R.id.lottery_businessinfo_1shake:

                    // Ignored until the details have loaded. A blank login key sends the user to
                    // the login screen instead of opening the shake popup.
                    if (dataIsOk) {
                        // 摇一摇按钮
                        if ("".equals(ManageData.mConfigObject.sLoginKey)) {// 登录
                            Intent intent = new Intent(mContext,
                                    UserLoginActivity.class);
                            startActivity(intent);
                        } else {
                            getPopupWindow(R.id.lottery_businessinfo_1shake);
                            canShake = true;
                        }
                    }
                    break;
                case R.id.lottery01_linearlayout01_06button_shakingll:
                    popupWindow.dismiss();
                    break;
                // The result comes back in onActivityResult under requestcode_official_pop02,
                // which dismisses this popup and reloads the details.
                case R.id.lottery_official_shaked_over_get:
                    Intent intent = new Intent(mContext,
                            UserExchangeActivity.class);
                    startActivityForResult(intent,
                            R.id.requestcode_official_pop02);

                    break;
                case R.id.lottery_official_shaked_over_back:
                case R.id.lottery_official_shaked_over_layout:
                    // 取消按钮
                    popupWindow.dismiss();
                    break;
                case R.id.lottery_businessinfo_get_map:
                    // Map and store taps need the company object from the detail reply, so they do
                    // nothing before it arrives.
                    if (mCompanyInfoObject != null) {
                        showMapChose(mCompanyInfoObject.sCoordx,
                                mCompanyInfoObject.sCoordy);
                    }
                    break;
                case R.id.lottery_businessinfo_3call:

                    // Dials the number currently shown in the phone field, so before data loads it
                    // dials whatever text the layout holds.
                    CommonUtil.startPhoneDial(mContext, mTextView12.getText()
                            .toString().trim());
                    break;
                case R.id.lottery_businessinfo_3ll:

                    Intent intent1 = new Intent(mContext,
                            ConvenientShowActivity.class);
                    ConvenientListObject item = new ConvenientListObject();

                    if (mCompanyInfoObject != null) {
                        item.sId = mCompanyInfoObject.sCid;
                        intent1.putExtra("item", item);
                        startActivity(intent1);
                    }
                    break;
                case R.id.common_top_post_btn:
                    // The share menu is only offered once the offer is loaded, because shareTo
                    // reads its type, title and images.
                    if (mLotteryBusinessInfoObject != null) {

                        popMenu.showAtLocation(mPostBtn, Gravity.CENTER,
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        popMenu.update();
                    }
                    break;
                case R.id.sharell:// 分享
                    popMenu.dismiss();
                    break;
                case R.id.share_qq:// 分享
                    shareTo(new Intent(mContext, ShareActivity.class));
                    break;
                case R.id.share_weixin:// 分享
                    shareTo(new Intent(mContext, WXEntryActivity.class));
                    break;
            }
        }
    };

    private ArrayList<String> tempImgUrl;
    private int mCurrpage = 0;

    /**
     * Pages over a fixed list of ImageViews. Each page object is the ImageView itself, which is
     * why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        /**
         * 界面列表
         */
        private List<ImageView> views;

        public ViewPagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        /**
         * 销毁arg1位置的界面
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Removes the view at the given index only when the list is non-empty.
            if (getCount() >= 1)
                ((ViewPager) arg0).removeView(views.get(arg1));

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * 初始化arg1位置的界面
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }
    }

    private void setImageView(final LotteryBusinessInfoObject item,
                              CustomViewPager vp) {
        // One placeholder ImageView per image URL, each loaded asynchronously; the URLs are also
        // appended to tempImgUrl on every call.
        views = new ArrayList<ImageView>();
        ImageView iv;
        for (int i = 0; i < item.cImg.length; i++) {
            iv = new ImageView(mContext);

            iv.setImageResource(R.drawable.pic_img_load);
            if (null == tempImgUrl) {
                tempImgUrl = new ArrayList<String>();
            }

            tempImgUrl.add(item.cImg[i]);
            ApplicationUtil.getManageData().mAsynImageLoader
                    .showImageAsyn(iv, item.cImg[i], -1);
            views.add(iv);

        }
        // mCurrpage is 1-based and starts at 0 before any page change. The clamp turns 0 into 1
        // and caps values above the image count, so the first tap with 3 images opens the viewer
        // at index 0.
        vp.setOnSingleTouchListener(new OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                if ((mCurrpage - 1) < 0) {
                    mCurrpage = 1;
                } else if (mCurrpage > item.cImg.length) {
                    mCurrpage = item.cImg.length;
                }
                showImage(item.cImg, mCurrpage - 1);
            }
        }, item.cImg.length);

        vp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                // Converts the pager's 0-based index to the 1-based number used by the counter
                // text and the tap handler; selecting index 2 of 3 shows "3/3".
                mCurrpage = arg0 + 1;
                mCounttxt
                        .setText("" + mCurrpage + "/" + item.cImg.length);
            }
        });
        // Set directly because onPageSelected does not fire for the initial page.
        mCounttxt.setText("1/" + item.cImg.length);
        vp.setAdapter(new ViewPagerAdapter(views));

    }

    private void showImage(String[] img, int page) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);

        ArrayList<ShowImageObject> data = new ArrayList<ShowImageObject>();

        // Wraps every image URL with empty title and description, and passes the starting index as
        // "curror".
        int d = img.length;

        for (int i = 0; i < d; i++) {
            ShowImageObject sio = new ShowImageObject();
            sio.sImg = img[i];
            sio.sTitle = "";
            sio.sDescript = "";
            sio.isSelfHlep = true;
            data.add(sio);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("curror", page);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * True only when start's integer value is greater than end's; for example, "5" and "3" give
     * true, while "3" and "3" give false.
     */
    public boolean strCompareTo(String start, String end) {
        if (Common.objectToInteger(start) > Common.objectToInteger(end)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the details, because a shake or an exchange changes the
        // remaining counts. An "isAgain" extra reopens the shaking popup with detection on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.requestcode_businessinfo_refresh:
                    startLotteryBusinessInfoRunnable();
                    if (data.getBooleanExtra("isAgain", false)) {
                        canShake = true;
                        getPopupWindow(R.id.lottery_businessinfo_1shake);
                    }
                    break;
                case R.id.requestcode_official_pop02:
                    // The exchange screen returns the new number of shake chances, which is pushed
                    // to the home screen's counter before reloading.
                    int num = data.getIntExtra("rock_num", 0);
                    HomeMainActivity.setPopTextView02(Common.objectToString(num));
                    popupWindow.dismiss();
                    startLotteryBusinessInfoRunnable();
                    if (data.getBooleanExtra("isAgain", false)) {
                        canShake = true;
                        getPopupWindow(R.id.lottery_businessinfo_1shake);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling runs.
        onFinishRefresh();
        super.onBackPressed();
    }

    private void onFinishRefresh() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and stops the countdown helper so neither outlives the activity.
        mCustomProgressDialog.dismiss();
        if (mCountDownHelper != null)
            mCountDownHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Registered on resume and removed in onPause and onStop, so shakes are only detected
        // while the page is in the foreground.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A reading counts as a shake only when at least one axis reaches HandDigree in
            // absolute value; readings below it on all three axes are ignored.
            if ((Math.abs(values[0]) < HandDigree)
                    && (Math.abs(values[1]) < HandDigree)
                    && (Math.abs(values[2]) < HandDigree)) {

            }

            else {
                if (canShake) {
                    // Cleared before the request is sent, so the burst of sensor events from a
                    // single shake produces only one request.
                    canShake = false;

                    // 摇一摇process
                    mShakeObject = new UploadShakeObject();
                    mShakeObject.mLid = sLid;
                    mShakeObject.mLoginkey = ManageData.mConfigObject.sLoginKey;
                    mShakeObject.mMobile = ManageData.mConfigObject.myMoblie;
                    stratShakeBusinessRunnable(mShakeObject);
                }

            }
        }
    }

    /*
     * 摇一摇业务Runnable
     */
    private void stratShakeBusinessRunnable(UploadShakeObject ob) {
        if (!mShakeBusinessRunnableLock) {
            mCustomProgressDialog.show();
            mShakeBusinessRunnableLock = true;
            if (null == mShakeBusinessRunnable) {
                mShakeBusinessRunnable = new ShakeBusinessRunnable(
                        new IRefreshUIContainer() {

                            @Override
                            public void refreshUI(Message msg) {
                                // what 1 carries a LotteryBusinessNumObject. The popup is closed
                                // and nulled, a win or lose sound plays, the home counter is
                                // updated, and the result screen opens with the offer's end time.
                                switch (msg.what) {
                                    case 1:
                                        popupWindow.dismiss();
                                        popupWindow = null;
                                        LotteryBusinessNumObject temp = (LotteryBusinessNumObject) msg.obj;
                                        int sound = R.raw.no;
                                        if (temp.cTarget) {
                                            sound = R.raw.ok;
                                        }
                                        soundInit(sound, true);

                                        HomeMainActivity.setPopTextView02(Common
                                                .objectToString(temp.cRock_num));
                                        Intent intent = new Intent(
                                                mContext,
                                                LotteryShakedBusinessActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(
                                                "mLotteryBusinessNumObject",
                                                temp);
                                        bundle.putSerializable(
                                                "mLotteryTime",
                                                mLotteryBusinessInfoObject.cEnd_times);
                                        intent.putExtras(bundle);

                                        startActivityForResult(
                                                intent,
                                                R.id.requestcode_businessinfo_refresh);

                                        break;
                                    // Falls through into default on purpose, so after the
                                    // chances-used-up popup opens it also plays the failure sound
                                    // and shows the server message.
                                    case 58:
                                        // 次数用完，弹出领取窗口后继续提示
                                        getPopupWindow(R.id.lottery_official_shaked_over_get);
                                    default:
                                        soundInit(R.raw.no, true);
                                        mApplicationUtil.ToastShow(mContext,
                                                msg.obj.toString());
                                        break;
                                }
                                // Runs for every reply; unlike the detail request, shake failures
                                // are never retried automatically.
                                mCustomProgressDialog.hide();
                                mShakeBusinessRunnableLock = false;

                            }
                        });
            }
            // The offer id string is converted to an integer as the shake target, with the current
            // location sent alongside.
            mShakeBusinessRunnable.mBid = Common.objectToInteger(ob.mLid);
            mShakeBusinessRunnable.mLoginkey = ob.mLoginkey;
            mShakeBusinessRunnable.mMobile = ob.mMobile;
            mShakeBusinessRunnable.mCoord_x = ManageData.getMapInfo().sLongitude;
            mShakeBusinessRunnable.mCoord_y = ManageData.getMapInfo().sLatitude;

            new Thread(mShakeBusinessRunnable).start();
        }

    }

    @Override
    public void onStop() {
        // Unregistered again here so the listener is removed even if the activity stops through a
        // path that skipped the pause handling.
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    /**
     * 暂停时注销传感器监听
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }
}
