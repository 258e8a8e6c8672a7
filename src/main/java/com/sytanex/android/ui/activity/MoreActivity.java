/*
 * Runs the "more" screen, where one click listener routes each row to messages, QR scanning, the
 * about page, the version check, business registration, cache cleaning, a phone call or exit. The
 * new-message badge is held in static fields. This lets the static setNewMsgImgView mark it from
 * outside and lets a later instance show a message that arrived earlier. The version check and the
 * location lookup each run a reused runnable on a new thread, each guarded by a boolean that its
 * callback clears. The cache size label is recomputed on create, on resume and after cleaning.
 */
package com.sytanex.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.VersionObject;
import com.sytanex.android.tools.pushmsg.HomeMorePushMsgActivity;
import com.sytanex.android.tools.pushmsg.MsgObject;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.runnable.SystemRunnable;
import com.sytanex.android.ui.tools.zxing.CaptureActivity;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.sytanex.android.ui.util.DialogUtil;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.io.File;

public class MoreActivity extends SytanexActivity {
    private static final String mTag = "MoreActivity";
    /**
     * The last pushed message and its context, kept across instances. When both are set, the badge
     * is shown as a MoreActivity is filled; tapping the messages row clears them.
     */
    private static MsgObject msgLastObject = null;
    private static Context mLastContext = null;

    private CustomProgressDialog mCustomProgressDialog;
    // Runnable
    private SystemRunnable mSystemMoreRunnable;
    private RefreshLocationRunnable mRefreshLocationRunnable;
    /**
     * Blocks a second location lookup until the callback has opened the registration page and
     * cleared it.
     */
    private boolean myLocationLock = false;
    /**
     * Set when a version request starts and cleared after any result, so repeated taps do not
     * start parallel checks.
     */
    private boolean checkVersion = false; // 是否执行检查版本

    private LinearLayout mTellCall;
    private TextView mTellNum;

    /**
     * Fixed to this activity and used for the dialogs, toasts and intents started from this
     * screen.
     */
    private Context mContext = MoreActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initVar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        fillData();
    }

    private void initVar() {
        CustomProgressDialog.setBackCanncel(false);
        this.mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    }

    private void fillData() {
        LinearLayout mAboutUse = (LinearLayout) findViewById(R.id.more_about_use);
        LinearLayout mCheckVersion = (LinearLayout) findViewById(R.id.more_check_version);
        LinearLayout mCleanCache = (LinearLayout) findViewById(R.id.more_clean_cache);
        LinearLayout mBusinessRegist = (LinearLayout) findViewById(R.id.more_business_registll);
        Button mExitSoftWare = (Button) findViewById(R.id.more_exit_software);
        mTellCall = (LinearLayout) findViewById(R.id.more_tel_call);
        mTellNum = (TextView) findViewById(R.id.more_tel);
        LinearLayout mSao = (LinearLayout) findViewById(R.id.more_saoyisao);
        mSao.setOnClickListener(onClick);

        mAboutUse.setOnClickListener(onClick);
        mCheckVersion.setOnClickListener(onClick);
        mCleanCache.setOnClickListener(onClick);
        mExitSoftWare.setOnClickListener(onClick);
        mBusinessRegist.setOnClickListener(onClick);
        mTellCall.setOnClickListener(onClick);

        // Each fill points the static badge fields at this instance's views and makes the messages
        // row and its divider visible.
        mNewMsg = (LinearLayout) findViewById(R.id.more_news_msg);
        mNewMsgLine = findViewById(R.id.more_news_msg_line);
        mNewsImage = (ImageView) findViewById(R.id.more_have_new_msg);
        mNewMsg.setVisibility(View.VISIBLE);
        mNewMsgLine.setVisibility(View.VISIBLE);
        mNewMsg.setOnClickListener(onClick);

        // Shows the badge for a message that setNewMsgImgView stored before this screen was
        // filled.
        if (msgLastObject != null && mLastContext != null) {
            mNewsImage.setVisibility(View.VISIBLE);
        }

        setHaveCacheSize();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_news_msg:
                    // Clears the stored message and hides the badge before opening the list. A
                    // later instance then shows no badge until setNewMsgImgView runs again.
                    HomeMainActivity.setNewMag(0);
                    mLastContext = null;
                    msgLastObject = null;
                    mNewsImage.setVisibility(View.GONE);
                    showPushMsg();
                    break;
                case R.id.more_saoyisao:
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivity(intent);
                    break;
                // 关于我们
                case R.id.more_about_use:
                    openAboutUs();
                    break;
                // 版本升级
                case R.id.more_check_version:
                    openVersionsCheckUp();
                    break;
                case R.id.more_business_registll:
                    openRegist();
                    break;
                // 清除缓存
                case R.id.more_clean_cache:
                    cleanCache();
                    break;
                case R.id.more_tel_call:
                    // The displayed number is trimmed and its dashes removed before dialing; for
                    // example, "400-123-4567" becomes "4001234567".
                    String tell = Common.strTrim(MoreActivity.this.mTellNum.getText()
                            .toString());
                    CommonUtil.startPhoneDial(MoreActivity.this.mContext,
                            tell.replace("-", ""));
                    break;
                // 退出
                case R.id.more_exit_software:
                    openExit();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static views assigned by the latest fillData, so the static setNewMsgImgView can reach the
     * badge. They are null until a MoreActivity has been created, and again once it is destroyed.
     */
    private static LinearLayout mNewMsg;
    private static View mNewMsgLine;
    private static ImageView mNewsImage;

    private void showPushMsg() {
        Intent intent = new Intent(mContext, HomeMorePushMsgActivity.class);
        startActivity(intent);
    }

    /**
     * A null message is ignored. Otherwise the message and context are stored even when no screen
     * exists, and the badge is shown at once if a view is assigned.
     */
    public static void setNewMsgImgView(MsgObject msgObj, Context context) {
        if (msgObj != null) {
            msgLastObject = msgObj;
            mLastContext = context;
            if (mNewsImage != null) {
                mNewsImage.setVisibility(View.VISIBLE);
            }
        }
    }

    // 检查升级
    private void openVersionsCheckUp() {
        // Any exception thrown here is only logged.
        try {
            // A tap while a check is already running does nothing.
            if (!checkVersion) {
                mCustomProgressDialog.show();
                checkVersion = true;
                PackageInfo packageInfo = mApplicationUtil.getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                // The callback is built once. Later checks reuse the runnable and only reset its
                // fields before starting a new thread.
                if (this.mSystemMoreRunnable == null) {
                    this.mSystemMoreRunnable = new SystemRunnable(
                            new IRefreshUIContainer() {
                                @Override
                                public void refreshUI(Message msg) {
                                    switch (msg.what) {
                                        // Result 0 shows the request-timeout message. Result 1
                                        // carries a VersionObject that softWareUpdate may offer as
                                        // an update. RESULT_VERSION_NEWS shows a dialog with the
                                        // installed versionName.
                                        case 0:
                                            mApplicationUtil
                                                    .ToastShow(
                                                            mContext,
                                                            getString(R.string.Common_Net_RequestTimeoutError));
                                            break;
                                        // 请求数据
                                        case 1:
                                            mVersionObject = (VersionObject) msg.obj;
                                            softWareUpdate();
                                            break;
                                        case BaseRunnable.RESULT_VERSION_NEWS:
                                            try {
                                                PackageInfo packageInfo = mApplicationUtil
                                                        .getPackageManager().getPackageInfo(
                                                                getPackageName(), 0);
                                                // 获取当前版本信息
                                                DialogUtil.getINTERNAL().showMessage(
                                                        mContext,
                                                        0,
                                                        R.string.Preference_Versions_Code_Title,
                                                        "已是最新版本，版本号"
                                                                + packageInfo.versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Runs for every result, unknown codes included, so the dialog
                                    // closes and the next tap can start a new check.
                                    checkVersion = false;
                                    mCustomProgressDialog.hide();
                                }
                            });
                }
                this.mSystemMoreRunnable.mOperation = "version";
                // The installed versionCode is passed as text; for example, 12 becomes "12".
                this.mSystemMoreRunnable.mCurrorVersion = String
                        .valueOf(packageInfo.versionCode);
                new Thread(mSystemMoreRunnable).start();
            }
        } catch (Exception ex) {
            Log.e(mTag, "checkVersion Error：" + ex.getMessage());
        }
    }

    // 开始识别用户位置,跳转到注册界面
    private void openRegist() {
        startLocation();
    }

    private void startLocation() {
        // A tap while a lookup is running is ignored.
        if (!myLocationLock) {
            this.myLocationLock = true;
            mApplicationUtil.ToastShow(mContext, "2131230777");
            if (this.mRefreshLocationRunnable == null) {
                this.mRefreshLocationRunnable = new RefreshLocationRunnable(
                        mManageData, new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        int what = msg.what;
                        // Whatever the result, the registration page opens in WebViewActivity. The
                        // current map longitude goes in as coord_x and the latitude as coord_y,
                        // followed directly by the version code and client name. The lock is
                        // released only after the page has been started.
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra(
                                "url",
                                "http://www.community-portal.example/client/login?coord_x="
                                        + ManageData.getMapInfo().sLongitude
                                        + "&coord_y="
                                        + ManageData.getMapInfo().sLatitude
                                        + ManageData.mConfigObject.VERSION_CODE
                                        + ManageData.mConfigObject.CLIENT_NAME);
                        startActivity(intent);
                        myLocationLock = false;
                    }
                });
            }
            // Each accepted tap starts a new thread with the same runnable.
            new Thread(mRefreshLocationRunnable).start();
        }
    }

    /**
     * The empty body, with no super call, means any focus handling in SytanexActivity does not run
     * for this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    private void softWareUpdate() {
        // The update prompt appears only when showNoMsg(true) returns false. Its text is the
        // update message, a line break, then the description of the new version.
        if (!showNoMsg(true)) {
            String msg = getString(R.string.SoftWare_Update_Content);
            msg += "\r\n" + mVersionObject.sDescript;
            DialogUtil.getINTERNAL().showUpdateCancel(
                    mContext,
                    0,
                    getString(R.string.SoftWare_Update_Title),
                    msg,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes the prompt, shows a horizontal progress dialog
                            // that cannot be cancelled, and starts the download on its own thread.
                            // Cancelling only closes the prompt.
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
                            mDownProgressBar.show();
                            new Thread(new softWareDownLoadRunnable())
                                    .start();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume so the size is current after returning from other screens.
        setHaveCacheSize();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the static views only when they still belong to this instance. Destroying an
        // older screen after a newer one was filled therefore leaves the newer badge reachable.
        if (mNewMsg != null && mNewMsg == findViewById(R.id.more_news_msg)) {
            mNewMsg = null;
            mNewMsgLine = null;
            mNewsImage = null;
        }
        super.onDestroy();
    }

    /** 关于我们 */
    private void openAboutUs() {
        Intent intent = new Intent(mContext, MoreAboutusActivity.class);
        startActivity(intent);
    }

    /** 清理缓存 */
    private void cleanCache() {
        // Asks for confirmation first; cancelling only closes the dialog.
        DialogUtil.getINTERNAL().showUpdateCancelError(
                mContext,
                0,
                "",
                "确定要清除图片缓存吗？",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears the image loader, then cleans the image cache directory and picks
                        // the toast by the result. Afterwards the size label is refreshed and the
                        // ACache is cleared as well.
                        ManageData.mAsynImageLoader.clearAll();
                        if (ImgGetUtil.cleanAll(Constants.IMG_CACHE_PATH)) {
                            mApplicationUtil.ToastShow(mContext,
                                    "2131231277");
                        } else {
                            mApplicationUtil.ToastShow(mContext,
                                    "2131231278");
                        }
                        setHaveCacheSize();
                        mACache.clear();
                        chechHaveClearACache();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /** 退出 */
    private void openExit() {
        CommonUtil.exitSoftWare(mContext, mApplicationUtil);

    }

    /** 初始化缓存信息 */
    private void setHaveCacheSize() {
        // Any error while measuring or formatting the size falls back to "0KB". The label is set
        // only when the current layout contains it.
        File file = new File(Constants.IMG_CACHE_PATH);
        String strsize = "0KB";
        try {
            strsize = CommonUtil.FormetFileSize(CommonUtil.getFileSize(file));
        } catch (Exception e) {
            strsize = "0KB";
        }
        TextView v = (TextView) findViewById(R.id.more_clean_cache_size);
        if (v != null) {
            v.setText(strsize);
        }
    }

}
