/*
 * Runs the signed-in user's personal centre. It reads a caller tag from the launching intent,
 * builds the header and menu rows, and then fetches the user's profile on a background thread. The
 * fetched fields go into the header and are also copied into the shared ManageData.mConfigObject.
 * One click listener routes each row to its screen; results from several of those screens make
 * onActivityResult reload the profile or change the community. Each network request is a reused
 * Runnable on a new Thread, guarded by a boolean lock that its callback clears. Leaving the screen
 * depends on the caller tag: it either returns a result or asks which community to return to.
 */
package com.sytanex.android.ui.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ImageObject;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.data.object.UserInfoObject;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.CommunityActivity;
import com.sytanex.android.ui.activity.HomeMainActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.activity.WebViewActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.GetLotteryNumRunnable;
import com.sytanex.android.ui.runnable.lottery.GetNoticePopRunnable;
import com.sytanex.android.ui.runnable.user.UserExchangeCommunityRunnable;
import com.sytanex.android.ui.runnable.user.UserInfoRunnable;
import com.sytanex.android.ui.runnable.user.UserPicUpdateRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.DialogUtil;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @title 我类.
 * @description 用户登录后的主页，也是“我”
 */

public class UserHomeActivity extends BaseActivity {

    /**
     * Badge showing the unread notice count. It is static because the static setShowPop updates it
     * from outside this instance; onDestroy sets it back to null so later setShowPop calls do
     * nothing.
     */
    private static TextView mTextView06;
    private Button mButton03;//摇奖
    private LinearLayout mLinearLayout01;
    private LinearLayout mLinearLayout02;
    private LinearLayout mLinearLayout03;
    private LinearLayout mLinearLayout04;
    private LinearLayout mLinearLayout05;
    private LinearLayout mLinearLayout06;
    /**
     * Menu rows. Each row's click goes through the shared onClick listener, which picks the target
     * by view id.
     */
    private LinearLayout mLinearMyCommunity, mConcernedll, mPassRevisell, mLinearLayout09, mOrdLisll, mInvitll;
    private LinearLayout mLinearLayout07;
    private LinearLayout mLinearLayout08;
    private ImageView mImageView01;
    private TextView mTextView01;//户主名
    private TextView mTextView02;//户主身份
    private TextView mTextView03;//住户地址
    private TextView mTextView04;//最近登录
    private TextView mTextView05;//积分
    private TextView mCommunityNameView;//小区名字

    /**
     * Score from the last profile load. The exchange screen receives it as the "score" extra.
     */
    private String mScore;
    private CustomProgressDialog mCustomProgressDialog;

    private UserInfoRunnable mUserInfoRunnable;
    /**
     * True while a profile request is running, so repeated calls to startUserInfoRunnable are
     * ignored. Every branch of the callback sets it back to false.
     */
    private boolean mUserInfoRunnableLock = false;

    private UserPicUpdateRunnable mUserPicUpdateRunnable;
    private GetLotteryNumRunnable mGetLotteryNumRunnable;
    /**
     * Same guard for the lottery-chance request. It is cleared after every response code.
     */
    private boolean mGetLotteryNumRunnableLock = false;

    private UserExchangeCommunityRunnable mUserExchangeCommunityRunnable;
    /**
     * Same guard for the community change request; it starts as false and the callback clears it.
     */
    protected boolean mUserExchangeCommunityRunnableLock;

    /**
     * Caller tag from the "mActivity" extra. It may be null. Every comparison is written as
     * literal.equals(mActivity), so a null tag simply takes the fallback branches in
     * enterMessageListActivity, skipToLogin and onFinishRefresh.
     */
    private String mActivity = null;

    /**
     * Set only when the caller tag is mLotteryShakedOfficialActivity. onFinishRefresh sends it
     * back with an updated chance count.
     */
    private LotteryOfficialNumObject mLotteryOfficialNumObject;
    /**
     * Stays null until the first successful profile response. setShow, the lottery button and
     * onFinishRefresh all read it.
     */
    private UserInfoObject mUserInfoObject;

    /**
     * Image-source dialog that opens when the avatar is tapped. It is hidden once a filtered image
     * comes back in onActivityResult.
     */
    private CustomProgressDialog mCustomImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initVar needs only the intent and the context, so it runs before the layout is set.
        // fillData looks views up with findViewById, so it must run after setContentView.
        initVar();
        setContentView(R.layout.activity_user_home);
        fillData();
    }

    private void initVar() {
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

        mActivity = getIntent().getStringExtra("mActivity");

        // Only this caller passes the lottery object; for any other caller the field stays null.
        if ("mLotteryShakedOfficialActivity".equals(mActivity)) {
            mLotteryOfficialNumObject = (LotteryOfficialNumObject) getIntent().getSerializableExtra("mLotteryOfficialNumObject");
        }
        mCustomImageDialog = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mAddProductLayout);
    }

    private void fillData() {
        initTitle();
        initHead();
        initContent();
        initExits();// 退出
        // onActivityResult handles request codes 2, 3, 4 and R.id.Image_Helper for the avatar
        // picture steps that follow.
        initCamera(this, mCustomImageDialog);
    }

    //退出
    private void initExits() {
        mLinearLayout08 = (LinearLayout) findViewById(R.id.user_home_exit);
        mLinearLayout08.setOnClickListener(onClick);
    }

    private void initContent() {
        mLinearLayout01 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout01);
        mTextView06 = (TextView) findViewById(R.id.user_home_notice_pop);
        // The badge stays hidden until setShowPop finds a positive count.
        mTextView06.setVisibility(View.GONE);

        mLinearLayout02 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout02);
        mLinearLayout03 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout03);
        mLinearLayout04 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout04);
        mLinearLayout05 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout05);
        mLinearLayout06 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout06);
        mConcernedll = (LinearLayout) findViewById(R.id.user_home_content_concernedll);
        mLinearLayout07 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout07);
        mPassRevisell = (LinearLayout) findViewById(R.id.user_home_content_pasrevisell);
        mLinearLayout09 = (LinearLayout) findViewById(R.id.user_home_content_linearlayout08);
        mOrdLisll = (LinearLayout) findViewById(R.id.user_orderlistll);
        mInvitll = (LinearLayout) findViewById(R.id.user_home_content_invitll);
        mLinearMyCommunity = (LinearLayout) findViewById(R.id.user_home_content_community);
        mCommunityNameView = (TextView) findViewById(R.id.user_home_community_string);

        //注册监听事件
        mLinearLayout01.setOnClickListener(onClick);
        mLinearLayout02.setOnClickListener(onClick);
        mLinearLayout03.setOnClickListener(onClick);
        mLinearLayout04.setOnClickListener(onClick);
        mLinearLayout05.setOnClickListener(onClick);
        mLinearLayout06.setOnClickListener(onClick);
        mLinearLayout07.setOnClickListener(onClick);
        mLinearLayout09.setOnClickListener(onClick);
        mInvitll.setOnClickListener(onClick);
        mLinearMyCommunity.setOnClickListener(onClick);
        /**
         * 密码修改
         */
        mPassRevisell.setOnClickListener(onClick);
        mConcernedll.setOnClickListener(onClick);
        mOrdLisll.setOnClickListener(onClick);
        // setShowPop can only work now that mTextView06 exists. enterMessageListActivity may open
        // the notice list straight away by clicking mLinearLayout01, so that row's listener must
        // already be set.
        setShowPop();
        enterMessageListActivity();
        HomeMainActivity.startGetRedPoiRunnable();

    }

    /**
     * Runs only for the home, management and more callers. If the shared counts hold more than
     * zero notices, it opens the notice list by performing a click on the notice row, which reuses
     * the listener's UserNoticeActivity case. Otherwise it fetches fresh counts, and that callback
     * makes the same check. Example: sNoticNum "3" becomes 3, which is above 0, so the list opens;
     * a null object or "0" starts the fetch.
     */
    public void enterMessageListActivity() {
        if ("mHomeActivity".equals(mActivity) || "mManagementActivity".equals(mActivity) || "mMoreActivity".equals(mActivity)) {
            if (HomeMainActivity.mRedPopObj != null && Common.objectToInteger(HomeMainActivity.mRedPopObj.sNoticNum).intValue() > 0) {
                mLinearLayout01.performClick();
            } else {
                startGetRedPoiRunnable();
            }
        }
    }

    /**
     * Shows the notice count from HomeMainActivity.mRedPopObj on the badge, or hides the badge.
     * Example: sNoticNum "5" makes the badge show "5"; "0" or a null object hides it. It does
     * nothing while the view is null, that is before initContent or after onDestroy.
     */
    public static void setShowPop() {
        if (mTextView06 != null) {
            if (HomeMainActivity.mRedPopObj != null && Common.objectToInteger(HomeMainActivity.mRedPopObj.sNoticNum).intValue() > 0) {
                mTextView06.setText(HomeMainActivity.mRedPopObj.sNoticNum);
                mTextView06.setVisibility(View.VISIBLE);
            } else {
                mTextView06.setVisibility(View.GONE);
            }
        }
    }

    private void initHead() {
        mButton03 = (Button) findViewById(R.id.user_home_getlotterynum);
        mImageView01 = (ImageView) findViewById(R.id.user_home_head_userimg);
        mTextView01 = (TextView) findViewById(R.id.user_home_head_username);
        mTextView02 = (TextView) findViewById(R.id.user_home_head_usercategory);
        mTextView03 = (TextView) findViewById(R.id.user_home_head_floor);
        mTextView04 = (TextView) findViewById(R.id.user_home_head_lasttime);
        mTextView05 = (TextView) findViewById(R.id.user_home_head_integral);

        mButton03.setOnClickListener(onClick);
        mImageView01.setOnClickListener(onClick);
        // The profile load starts here, so the header fills in once the response arrives.
        startUserInfoRunnable();
    }

    /**
     * Shows the progress dialog and creates the runnable once, then reuses it. The login key is
     * copied in again on every call so the request carries the current ManageData key. Each call
     * runs the same runnable on a new Thread.
     */
    private void startUserInfoRunnable() {
        if (!mUserInfoRunnableLock) {
            mUserInfoRunnableLock = true;
            mCustomProgressDialog.show();
            if (mUserInfoRunnable == null) {
                mUserInfoRunnable = new UserInfoRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // Code 1 carries the UserInfoObject and fills the screen. Code 0 carries
                        // an error text, which is shown before the screen closes. Any other code
                        // is treated as a lost session and logs out through skipToLogin. After
                        // every branch the lock is cleared and the dialog hidden.
                        switch (msg.what) {
                            case 1:
                                mUserInfoObject = (UserInfoObject) msg.obj;
                                setShow();
                                break;
                            case 0:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                finish();
                                break;
                            default:
                                skipToLogin();
                                break;
                        }
                        mUserInfoRunnableLock = false;
                        mCustomProgressDialog.hide();
                    }
                });
            }
            mUserInfoRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            new Thread(mUserInfoRunnable).start();
        }
    }

    /**
     * Fills the header from mUserInfoObject and then mirrors the user's own data into the my*
     * fields of the shared config. Calling save() at the end stores those values.
     */
    private void setShow() {
        setImageView(mUserInfoObject.cHead, mImageView01);
        mTextView01.setText(mUserInfoObject.cNickname);
        setIdentity(mTextView02, mUserInfoObject.cIdentity);
        setFlatfloor(mTextView03, mUserInfoObject);
        mTextView04.setText(mUserInfoObject.cLogin_time);
        mScore = mUserInfoObject.cScore;
        mTextView05.setText(mUserInfoObject.cScore);
        mCommunityNameView.setText(mUserInfoObject.cXiaoqu);
        // The claim button shows the received icon when today's chances have already been taken,
        // and the receive icon otherwise.
        int reid = R.drawable.receive_ico;
        if (mUserInfoObject.cIs_get_num) {
            reid = R.drawable.received_ico;
        }
        mButton03.setBackgroundResource(reid);
        // Passes the remaining chance count (cRock_num) to the home screen's badge.
        HomeMainActivity.setPopTextView02(mUserInfoObject.cRock_num);
        // dialogShow compares these my* fields with the current s* community fields, and copies
        // them into the s* fields when the user picks their own community.
        ManageData.mConfigObject.myCommunityId = mUserInfoObject.cXid;
        ManageData.mConfigObject.myCommunity = mUserInfoObject.cXiaoqu;
        ManageData.mConfigObject.myCity = mUserInfoObject.cCity_name;
        ManageData.mConfigObject.myCityId = mUserInfoObject.cCity;
        ManageData.mConfigObject.myMoblie = mUserInfoObject.cMobile;
        ManageData.mConfigObject.myNickname = mUserInfoObject.cNickname;

        ManageData.mConfigObject.myLongitude = mUserInfoObject.cCoord_x;
        ManageData.mConfigObject.myLatitude = mUserInfoObject.cCoord_y;
        ManageData.mConfigObject.myXq_cover = mUserInfoObject.cXq_cover;
        ManageData.mConfigObject.myHead = mUserInfoObject.cHead;
        ManageData.mConfigObject.save();
    }

    private void initTitle() {
        Button mBlackBtn;
        mBlackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBlackBtn.setOnClickListener(onClick);
        TextView mTopTitle;
        mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mTopTitle.setText(getString(R.string.User_Personal_Center));
        findViewById(R.id.common_top_post_btn_leftline_one).setVisibility(View.VISIBLE);
        Button mPostBtn;
        mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
        mPostBtn.setOnClickListener(onClick);
        mPostBtn.setBackgroundResource(R.drawable.usersetbtn);
        mPostBtn.setVisibility(View.VISIBLE);
    }

    private void setFlatfloor(TextView flatfloor, UserInfoObject mUserInfoObject) {
        // Example: cFlat "3" and cFloor "502" show as "3 - 502".
        flatfloor.setText(mUserInfoObject.cFlat + " - " + mUserInfoObject.cFloor);
    }

    private void setImageView(String headUrl, ImageView img) {
        // Called before the static ManageData.mAsynImageLoader is used; its return value is
        // ignored. The -1 is passed on unchanged.
        ApplicationUtil.getManageData();
        ManageData.mAsynImageLoader.showImageAsyn(img, headUrl, -1);
    }

    /**
     * Maps identity codes to labels: "0" means householder, "1" tenant and "2" family member. Any
     * other value, including null, falls back to the householder label.
     */
    private void setIdentity(TextView category, String cIdentity) {
        if ("0".equals(cIdentity)) {
            category.setText("户主");
        } else if ("1".equals(cIdentity)) {
            category.setText("租户");
        } else if ("2".equals(cIdentity)) {
            category.setText("家属");
        } else {
            category.setText("户主");
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id. Destinations started
     * with startActivityForResult come back through onActivityResult, which reloads the profile or
     * changes the community.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.user_home_head_userimg:
                    mCustomImageDialog.show();
                    break;
                case R.id.user_home_getlotterynum:
                    // Reads mUserInfoObject, which the profile load sets. If today's chances were
                    // already claimed, the user gets a toast and no request is sent.
                    if (mUserInfoObject.cIs_get_num) {
                        mApplicationUtil.ToastShow(mContext, "今天已经领取过");
                    } else {
                        startGetLotteryNumRunnable();
                    }
                    break;
                case R.id.user_home_content_community:
                    Intent comIntent = new Intent(mContext, CommunityActivity.class);
                    // The "changecommunity" extra opens the community list in change mode. The
                    // chosen "communityId" comes back under requestcode_user_exchangecommunity.
                    comIntent.putExtra("changecommunity", "yes");
                    startActivityForResult(comIntent, R.id.requestcode_user_exchangecommunity);
                    break;
                case R.id.user_home_content_linearlayout04:
                    //积分兑换
                    Intent exchangeIntent = new Intent(mContext, UserExchangeActivity.class);
                    // The score is passed only when it is non-null and not empty; otherwise the
                    // exchange screen gets no "score" extra.
                    if (mScore != null && !CommonUtil.strIsNull(mScore)) {
                        exchangeIntent.putExtra("score", mScore);
                    }
                    startActivityForResult(exchangeIntent, R.id.requestcode_user_refresh);
                    break;
                case R.id.user_home_content_linearlayout03:
                    //奖品池
                    startActivity(new Intent(mContext, UserLotterypondActivity.class));
                    break;
                case R.id.user_home_content_linearlayout08:
                    //消费记录
                    Intent consumeIntent = new Intent(mContext, UserConsumptionActivity.class);
                    // Coming back from consumption records reloads the profile, since the score
                    // may have changed.
                    startActivityForResult(consumeIntent, R.id.requestcode_user_consumption);
                    break;
                case R.id.user_orderlistll:
                    //我得订单
                    startActivity(new Intent(mContext, UserOrdListActivity.class));
                    break;
                case R.id.user_home_content_invitll:
                    turnToSendMsg();
                    break;
                case R.id.user_home_content_linearlayout01:
                    startActivity(new Intent(mContext, UserNoticeActivity.class));
                    break;
                case R.id.user_home_content_linearlayout02:
                    //我的邻居
                    startActivity(new Intent(mContext, UserNeighborhoodActivity.class));
                    break;
                case R.id.user_home_content_linearlayout05:
                    //我的发布-信息贴
                    startActivity(new Intent(mContext, UserNewsActivity.class));
                    break;
                case R.id.user_home_content_linearlayout06:
                    //我的相册
                    startActivity(new Intent(mContext, UserAlbumsActivity.class));
                    break;
                case R.id.user_home_content_concernedll:
                    //我的关注
                    startActivity(new Intent(mContext, UserConBusActivity.class));
                    break;
                case R.id.user_home_content_pasrevisell:
                    //密码修改
                    Intent revIntent = new Intent(mContext, WebViewActivity.class);
                    // Opens the password page in WebViewActivity, using the URL from getUrl with
                    // the login key. The result reloads the profile.
                    String url = getUrl();
                    revIntent.putExtra("url", url);
                    startActivityForResult(revIntent, R.id.requestcode_userpasrevise_refresh);
                    break;
                case R.id.user_home_content_linearlayout07:
                    //意见反馈
                    startActivity(new Intent(mContext, UserFeedbackActivity.class));
                    break;
                case R.id.user_home_exit:
                    //退出
                    skipToLogin();
                    break;
                case R.id.common_top_back_btn:
                    // The title back button takes the same path as the hardware back key.
                    onFinishRefresh();
                    break;
                case R.id.common_top_post_btn:
                    startActivityForResult(new Intent(mContext, UserInfoActivity.class), R.id.requestcode_user_refresh);
                    break;

            }
        }
    };

    /**
     * 邀请好友
     */
    private void turnToSendMsg() {
        // "smsto:" has no recipient, so the SMS app opens with the body filled in from the
        // "sms_body" extra and the user picks whom to send it to.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        String msg = "我正在使用邻家汇客户端，邀请你共同加入，一起来找邻居，点击下载客户端http://www.neighbor-app.example【邻家汇】";
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    /**
     * Clears the login fields and the user's own position, avatar, phone, nickname and cover in
     * the shared config, then saves. The current-community s* fields are left as they are. After a
     * toast, callers that expect a result are sent back through onFinishRefresh; every other
     * caller goes to the login screen and this activity finishes.
     */
    private void skipToLogin() {
        ManageData.mConfigObject.bIsLogin = false;
        ManageData.mConfigObject.sLoginKey = "";
        ManageData.mConfigObject.sLoginId = -1;
        ManageData.mConfigObject.myLatitude = "0";
        ManageData.mConfigObject.myLongitude = "0";
        ManageData.mConfigObject.myHead = "";
        ManageData.mConfigObject.myMoblie = "";
        ManageData.mConfigObject.myNickname = "";
        ManageData.mConfigObject.myXq_cover = "";
        ManageData.mConfigObject.iLoginType = -1;

        ManageData.mConfigObject.save();
        // Passes the value "1" to the home screen's chance badge once the user is logged out.
        HomeMainActivity.setPopTextView02("1");
        mApplicationUtil.ToastShow(mContext, "2131230951");
        // The three named callers get onFinishRefresh instead of the login screen. For
        // mLotteryActivity that ends in dialogShow.
        if (!"mLotteryShakedOfficialActivity".equals(mActivity)
                && !"mNeighborhoodListInfoActivity".equals(mActivity)
                && !"mLotteryActivity".equals(mActivity)) {
            startActivity(new Intent(mContext, UserLoginActivity.class));
            this.finish();
        } else {
            onFinishRefresh();
        }

    }

    /**
     * Requests today's lottery chances, with the same lock, dialog and reuse pattern as the
     * profile request.
     */
    private void startGetLotteryNumRunnable() {
        if (!mGetLotteryNumRunnableLock) {
            mGetLotteryNumRunnableLock = true;
            mCustomProgressDialog.show();
            if (mGetLotteryNumRunnable == null) {
                mGetLotteryNumRunnable = new GetLotteryNumRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // Code 1 shows the number of chances gained (arg1), sends the new total in
                        // obj to the home badge, and marks the claim locally so the next click
                        // only shows a toast. Code 91 has no break: it sets the received icon and
                        // then falls into default, which shows the server's message. Every code
                        // clears the lock and hides the dialog.
                        switch (msg.what) {
                            case 1:
                                mApplicationUtil.ToastShow(mContext, "本次领取到" + msg.arg1 + "次机会");
                                HomeMainActivity.setPopTextView02(msg.obj.toString());
                                mButton03.setBackgroundResource(R.drawable.received_ico);
                                mUserInfoObject.cIs_get_num = true;
                                break;
                            case 91:
                                // already received today: mark the button, then show the message
                                mButton03.setBackgroundResource(R.drawable.received_ico);
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mGetLotteryNumRunnableLock = false;
                        mCustomProgressDialog.hide();
                    }
                });
            }
            mGetLotteryNumRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            new Thread(mGetLotteryNumRunnable).start();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the image objects queued by the avatar flow and dismisses both dialogs. It also
        // nulls the static badge view so setShowPop does nothing after this screen is gone.
        ImgGetUtil.delPostImageObject();
        mCustomProgressDialog.dismiss();
        mCustomImageDialog.dismiss();
        mTextView06 = null;
        super.onDestroy();
    }

    /**
     * If the user's own community equals the current one, the screen closes at once; only the
     * neighbourhood category caller gets isRefresh=false. If they differ, a dialog asks which
     * community to return to, labelled "current community" and "my community".
     */
    private void dialogShow() {
        if (ManageData.mConfigObject.myCommunity.equals(ManageData.mConfigObject.sCommunity)) {
            if ("mNeighborhoodCategoryShowActivity".equals(mActivity)) {
                Intent data = new Intent();
                data.putExtra("isRefresh", false);
                this.setResult(RESULT_OK, data);
            }
            finish();
        } else {
            // The first listener keeps the current community and only sets a result. The category
            // caller gets isRefresh=false and the lottery caller gets isRefresh=true.
            DialogUtil.getINTERNAL().showYesNo(this.mContext, 0, "请选择您要返回的小区",
                    "当前小区", "我的小区", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if ("mNeighborhoodCategoryShowActivity".equals(mActivity)) {
                                Intent data = new Intent();
                                data.putExtra("isRefresh", false);
                                UserHomeActivity.this.setResult(RESULT_OK, data);
                            } else if ("mLotteryActivity".equals(mActivity)) {
                                Intent data = new Intent();
                                data.putExtra("isRefresh", true);
                                UserHomeActivity.this.setResult(RESULT_OK, data);
                            }
                            finish();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Switches the current community to the user's own by copying each my*
                            // field into its s* counterpart. The city name is copied only if it is
                            // not empty, and the city id only if it is not "0". Example: myCityId
                            // "0" leaves sCityId as it was.
                            ManageData.mConfigObject.sCommunityId = ManageData.mConfigObject.myCommunityId;
                            ManageData.mConfigObject.sCommunity = ManageData.mConfigObject.myCommunity;
                            if (!CommonUtil.isNull(ManageData.mConfigObject.myCity)) {
                                ManageData.mConfigObject.sCity = ManageData.mConfigObject.myCity;
                            }
                            if (!"0".equals(ManageData.mConfigObject.myCityId)) {
                                ManageData.mConfigObject.sCityId = ManageData.mConfigObject.myCityId;
                            }
                            ManageData.mConfigObject.sLongitude = ManageData.mConfigObject.myLongitude;
                            ManageData.mConfigObject.sLatitude = ManageData.mConfigObject.myLatitude;
                            ManageData.mConfigObject.sXq_cover = ManageData.mConfigObject.myXq_cover;
                            // Updates the home title with the new community name before saving.
                            // The category and lottery callers are told to refresh.
                            HomeMainActivity.setCommunityText(ManageData.mConfigObject.sCommunity);
                            ManageData.mConfigObject.save();
                            if ("mNeighborhoodCategoryShowActivity".equals(mActivity) || "mLotteryActivity".equals(mActivity)) {
                                Intent data = new Intent();
                                data.putExtra("isRefresh", true);
                                UserHomeActivity.this.setResult(RESULT_OK, data);

                            }
                            finish();

                        }
                    });
        }
    }

    /**
     * Decides how the screen closes, based on the caller tag. The shaken-lottery caller gets its
     * lottery object back with cRock_num refreshed from the loaded profile, if any; example: "4"
     * becomes 4. The neighbourhood list caller gets an empty RESULT_OK. Every other caller,
     * including a null tag, goes through dialogShow.
     */
    private void onFinishRefresh() {
        if ("mLotteryShakedOfficialActivity".equals(mActivity)) {
            Intent data = new Intent();
            if (mUserInfoObject != null) {
                mLotteryOfficialNumObject.cRock_num = Common.objectToInteger(mUserInfoObject.cRock_num);
            }
            data.putExtra("mLotteryOfficialNumObject", mLotteryOfficialNumObject);
            this.setResult(RESULT_OK, data);
            finish();
        } else if ("mNeighborhoodListInfoActivity".equals(mActivity)) {
            Intent data = new Intent();
            this.setResult(RESULT_OK, data);
            finish();
        } else {
            dialogShow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is not left to the default finish, so every caller still receives its result or the
        // community prompt.
        onFinishRefresh();
    }

    /**
     * <p>上传头像.</p>
     */
    private void startUserPicUpdateRunnable() {
        // Uploads the cropped avatar from Constants.SDCARD_IMG_CUT_TEMP. On code 1 it loads
        // mPicPath, which onActivityResult sets just before calling this, into the header image.
        // Any other code shows the server message. The dialog is hidden after every response.
        mCustomProgressDialog.show();
        if (mUserPicUpdateRunnable == null) {
            mUserPicUpdateRunnable = new UserPicUpdateRunnable(new IRefreshUIContainer() {
                @Override
                public void refreshUI(Message msg) {
                    switch (msg.what) {
                        case 1:
                            Bitmap bitmap = ImgGetUtil.getCdcardImage(mPicPath);
                            ImgGetUtil.setBitmapImageView(bitmap, mImageView01);

                            break;
                        default:
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                    }
                    mCustomProgressDialog.hide();
                }
            });
        }
        mUserPicUpdateRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
        mUserPicUpdateRunnable.mOperation = "edit";
        mUserPicUpdateRunnable.mType = "1";
        mUserPicUpdateRunnable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
        new Thread(mUserPicUpdateRunnable).start();
    }

    /**
     * 切换小区.
     *
     * @param cid 小区ID.
     */
    private void startUserExchangeCommunityRunnable(String cid) {
        // Asks the server to switch the user's community to cid, with the same lock pattern. On
        // success it reloads the profile, and setShow then rewrites the my* community fields.
        // Codes 0, 11, 15, 18 and any other failure all show the message in obj.
        if (!mUserExchangeCommunityRunnableLock) {
            mCustomProgressDialog.show();
            mUserExchangeCommunityRunnableLock = true;
            if (mUserExchangeCommunityRunnable == null) {
                mUserExchangeCommunityRunnable = new UserExchangeCommunityRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                startUserInfoRunnable();
                                mApplicationUtil.ToastShow(mContext, "2131231113");
                                break;
                            case 0:
                            case 11:
                            case 15:
                            case 18:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mCustomProgressDialog.hide();
                        mUserExchangeCommunityRunnableLock = false;
                    }
                });
            }
            mUserExchangeCommunityRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mUserExchangeCommunityRunnable.mCid = cid;
            new Thread(mUserExchangeCommunityRunnable).start();
        }
    }


    /**
     * Only RESULT_OK results are handled, and super is called only in that case. Request 2
     * (gallery) and request 3 (camera) both go to the crop step as request 4. Request 4 opens the
     * art filter on the cropped temp file. Image_Helper stores the filtered image and uploads it.
     * The refresh codes reload the profile, and the community code starts the community change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 2://从相册获取
                    CommonUtil.startPhotoZoom(UserHomeActivity.this, 4, data.getData(), 1000, 1000);
                    break;
                case 3://从相机获取
                    // The camera result is read from the file named mTempName under
                    // Constants.SDCARD_IMG_PATH, not from the returned intent.
                    File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
                    CommonUtil.startPhotoZoom(UserHomeActivity.this, 4, Uri.fromFile(temp), 1000, 1000);
                    break;
                case 4: //剪切返回
                    // The filter step opens only if the crop helper recorded a temp image URI; the
                    // same cut temp path is passed as both tempUrl and imagUrl.
                    if (CommonUtil.mTempImageUri != null) {
                        Intent artFilterIntent = new Intent(mContext, ArtFilterActivity.class);
                        artFilterIntent.putExtra("tempUrl", Constants.SDCARD_IMG_CUT_TEMP);
                        artFilterIntent.putExtra("imagUrl", Constants.SDCARD_IMG_CUT_TEMP);
                        startActivityForResult(artFilterIntent, R.id.Image_Helper);
                    }
                    break;
                case R.id.Image_Helper:

                    // The filtered path becomes mPicPath and is queued as an ImageObject with a
                    // small bitmap; onDestroy clears that queue. The image dialog is hidden before
                    // the upload starts.
                    if (data != null) {
                        String imagUrl = data.getStringExtra("imagUrl");
                        ImageObject imgobj = new ImageObject();
                        imgobj.Path = imagUrl;
                        imgobj.ImgBitmap = ImgGetUtil.getCdcardSmallImage(imgobj.Path);
                        mPicPath = imgobj.Path;
                        ImgGetUtil.addPostImageObject(imgobj);
                        mCustomImageDialog.hide();

                        startUserPicUpdateRunnable();
                    }
                    break;
                case R.id.requestcode_user_refresh:
                case R.id.requestcode_user_consumption:
                case R.id.requestcode_userpasrevise_refresh:
                case R.id.requestcode_sendmessage_refresh:
                    startUserInfoRunnable();
                    break;
                case R.id.requestcode_user_exchangecommunity:
                    data.getStringExtra("communityName");
                    // The community id picked in CommunityActivity is sent to the server.
                    String cid = data.getStringExtra("communityId");//小区ID
                    startUserExchangeCommunityRunnable(cid);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // Asks the home screen to refresh its red-point counts every time this screen comes to the
        // front.
        HomeMainActivity.startGetRedPoiRunnable();
        super.onResume();
    }

    /**
     * Notice-count fetch owned by this screen. It is used when enterMessageListActivity finds no
     * positive cached count.
     */
    private GetNoticePopRunnable mGetRedPoiRunnable;
    private boolean mGetRedPoiRunLock = false;

    public void startGetRedPoiRunnable() {
        // Runs only when no fetch is in flight and the shared config exists. The callback stores
        // the result in the shared HomeMainActivity.mRedPopObj and opens the notice list if the
        // count is above zero. The lock is cleared for every response code.
        if (!mGetRedPoiRunLock && ManageData.mConfigObject != null) {
            mGetRedPoiRunLock = true;
            if (mGetRedPoiRunnable == null) {
                mGetRedPoiRunnable = new GetNoticePopRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                HomeMainActivity.mRedPopObj = (PopConfigResultObject) msg.obj;
                                if (HomeMainActivity.mRedPopObj != null && Common.objectToInteger(HomeMainActivity.mRedPopObj.sNoticNum).intValue() > 0) {
                                    mLinearLayout01.performClick();
                                }
                                break;
                            default:
                                break;
                        }
                        mGetRedPoiRunLock = false;
                    }
                });
            }
            mGetRedPoiRunnable.mLoginkey = ManageData.mConfigObject != null ? ManageData.mConfigObject.sLoginKey : null;
            new Thread(mGetRedPoiRunnable).start();
        }
    }

    /**
     * Builds the password page address. When a login key exists, it is URL-encoded as UTF-8 and
     * added as the loginkey parameter, followed directly by VERSION_CODE and CLIENT_NAME. With an
     * empty key only the base path is returned. Java always supports UTF-8, so the catch block is
     * not reached in practice.
     */
    private String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://www.neighbor-app.example");
        sb.append("/client/edit_pwd");
        if (!CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)) {
            try {
                String loginkey = URLEncoder.encode(ManageData.mConfigObject.sLoginKey, "UTF-8");
                sb.append("?loginkey=");
                sb.append(loginkey);
                sb.append(ManageData.mConfigObject.VERSION_CODE);
                sb.append(ManageData.mConfigObject.CLIENT_NAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
