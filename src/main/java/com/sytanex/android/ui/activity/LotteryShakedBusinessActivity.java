/*
 * Shows the outcome of a lottery shake passed in through the launching Intent and decides where
 * the user goes next. initVar reads the result object, initContent writes the win or lose text,
 * and the record button routes through dealClick. When HomeMainActivity has no cached pop
 * configuration, that configuration is fetched on a background thread before dealClick runs. A win
 * opens the user's prize pool and waits for its result, while a loss returns RESULT_OK with
 * isAgain set so the caller can shake again. The back button and the result layout both close the
 * screen with a plain RESULT_OK.
 */
package com.sytanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessNumObject;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.ui.activity.user.UserLotterypondActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.GetLotteryPopRunnable;

/**
 * 摇奖
 */
public class LotteryShakedBusinessActivity extends BaseActivity {

    private LinearLayout mShakedLayout;
    private TextView mResultTextView;
    private Button mRecordButton;
    private Button mBackButton;
    /**
     * Shake result from the Intent extra. When the extra is absent it is null, so setShow sets no
     * text and dealClick takes the try-again path.
     */
    private LotteryBusinessNumObject mLotteryBusinessNumObject;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Created on the first request and reused afterwards. The lock stays true from thread start
     * until refreshUI runs, so repeated taps in that window start no second thread.
     */
    private GetLotteryPopRunnable mGetPopRunnable;
    private boolean mGetPopRunnableLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVar only reads the Intent and builds the dialog, so it can run before the layout
        // exists. fillData looks up views and must follow setContentView.
        initVar();
        setContentView(R.layout.activity_lottery_businessinfo_shaked);
        fillData();
    }

    private void fillData() {
        initTitle();
        initContent();
    }

    private void initContent() {
        mShakedLayout = (LinearLayout) this.findViewById(R.id.lottery_businessinfo_shaked_ll);
        mResultTextView = (TextView) this.findViewById(R.id.lottery_businessinfo_shaked_result);
        mRecordButton = (Button) this.findViewById(R.id.lottery_businessinfo_shaked_record);
        mRecordButton.setOnClickListener(clickListener);
        mShakedLayout.setOnClickListener(clickListener);
        setShow();
    }

    private void setShow() {

        if (mLotteryBusinessNumObject != null) {
            setPrompt(Common.objectToString(mLotteryBusinessNumObject.cTarget), mResultTextView,
                    mRecordButton);
        }
    }

    /**
     * Only the exact strings "false" and "true" change the texts. Any other string leaves the
     * layout's text as inflated.
     */
    private void setPrompt(String cTarget, TextView resultTextview, Button confim) {
        if ("false".equals(cTarget)) {
            resultTextview.setText("未中奖");
            confim.setText("再试一次");
        } else if ("true".equals(cTarget)) {
            resultTextview.setText("中奖咯");
            confim.setText("查看我的奖池");
        }
    }

    private void initTitle() {
        mBackButton = (Button) this.findViewById(R.id.lottery_businessinfo_shaked_back);
        mBackButton.setOnClickListener(clickListener);
    }

    private void initVar() {
        mLotteryBusinessNumObject = (LotteryBusinessNumObject) this.getIntent()
                .getSerializableExtra("mLotteryBusinessNumObject");
        // The static cancel flag is set before createDialog builds the dialog that
        // startGetPopRunnable shows.
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    }

    /**
     * 启动异步线程接口
     */
    private void startGetPopRunnable() {
        // The dialog is shown even when the lock below skips starting a thread; refreshUI is what
        // hides it.
        mCustomProgressDialog.show();
        if (mGetPopRunnable == null) {
            mGetPopRunnable = new GetLotteryPopRunnable(new IRefreshUIContainer() {
                @Override
                public void refreshUI(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Case 1 caches the fetched configuration on HomeMainActivity, so
                            // later record taps skip the request and call dealClick directly.
                            HomeMainActivity.mPopConfigResultObject = (PopConfigResultObject) msg.obj;
                            // 显示摇奖区钱的数目
                            HomeMainActivity
                                    .setPopTextView02(HomeMainActivity.mPopConfigResultObject.sRock_num);
                            // For login type 0 the current login key is copied onto the reused
                            // runnable for its next run.
                            if (ManageData.mConfigObject.iLoginType == 0) {
                                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
                            }
                            // 处理点击
                            dealClick();
                            break;
                        default:
                            // Any other message code carries text in msg.obj, which is shown as a
                            // toast, and no navigation happens.
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                    }
                    // Both branches end here, hiding the dialog and releasing the lock so another
                    // request can start.
                    mCustomProgressDialog.hide();
                    mGetPopRunnableLock = false;
                }
            });
        }
        if (!mGetPopRunnableLock) {
            mGetPopRunnableLock = true;
            // The key is only set for a logged-in user with login type 0; otherwise the runnable
            // keeps whatever key it already had.
            if (ManageData.mConfigObject.iLoginType == 0 && ManageData.mConfigObject.bIsLogin) {
                mGetPopRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
            }
            // 启动线程
            new Thread(mGetPopRunnable).start();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed rather than hidden, so the dialog window does not outlive the activity.
        mCustomProgressDialog.dismiss();
        super.onDestroy();
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lottery_businessinfo_shaked_back:
                // Tapping the result layout closes the screen the same way as the back button.
                case R.id.lottery_businessinfo_shaked_ll:
                    LotteryShakedBusinessActivity.this.onFinishRefresh();
                    break;
                case R.id.lottery_businessinfo_shaked_record:
                    // 尚未获取摇奖配置时先请求
                    if (HomeMainActivity.mPopConfigResultObject == null) {
                        startGetPopRunnable();
                    } else {
                        dealClick();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void dealClick() {
        // cTarget is read as a boolean here, while setShow compares its string form. A true value
        // opens the prize pool; anything else returns isAgain.
        if (mLotteryBusinessNumObject != null && mLotteryBusinessNumObject.cTarget) {
            Intent mIntent = new Intent(mContext, UserLotterypondActivity.class);
            Bundle bundle = new Bundle();
            // The extra's key and value both name this activity, marking the pool screen as opened
            // from here.
            bundle.putString("LotteryShakedBusinessActivity", "LotteryShakedBusinessActivity");
            mIntent.putExtras(bundle);
            this.startActivityForResult(mIntent, R.id.requestcode_businessinfo_refresh);
        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra("isAgain", true);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The prize pool answers with requestcode_businessinfo_refresh as its result code.
        if (resultCode == R.id.requestcode_businessinfo_refresh) {
            // Only the refresh request code is handled, and its branch can close this screen
            // through onFinishRefresh so the caller receives RESULT_OK.
            switch (requestCode) {
                case R.id.requestcode_businessinfo_refresh:
                    if (requestCode != Activity.RESULT_OK) {
                        onFinishRefresh();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the RESULT_OK result and finishes before the default back handling runs.
        onFinishRefresh();
        super.onBackPressed();
    }

    /**
     * Returns an empty Intent with no isAgain extra, so the caller can tell a plain close from a
     * lost shake.
     */
    private void onFinishRefresh() {
        Intent mIntent = new Intent();
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
    }
}
