/*
 * Provides a form where the user enters a purchase amount, a merchant account and a password, then
 * submits a consumption request on a background thread through UserConsumptionRunnable. If the
 * launching intent carries an "Account" extra, that account is filled in, its input row is hidden
 * and the field cannot take focus. A submit reads the three fields, validates them in a fixed
 * order and sends the request only if every check passes. The callback toasts the result, releases
 * the lock and, on success, finishes with RESULT_OK.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserConsumptionRunnable;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * 
 * @ClassName: UserConsumptionActivity
 * @Description: 消费
 */
public class UserConsumptionActivity extends BaseActivity {

	// Dialog
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Created on the first submit and reused afterwards, with new field values set before each
	 * run.
	 */
	private UserConsumptionRunnable mUserConsumptionRunnable;

	// UI
	private LinearLayout mLinearLayout01;
	private Button mButton02;
	private EditText mEditText01, mEditText02, mEditText03;

	/**
	 * Set when a request starts and cleared only in refreshUI, so repeated submit taps send at
	 * most one request at a time.
	 */
	private boolean mUserConsumptionRunnableLock = false;

	// 业务参数
	private String money, account, password;

	// 监听器
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				onFinishRefresh();
				break;
			// The fields are read into the member strings first, because both check and the
			// runnable use those copies.
			case R.id.user_consumption_commite:
				getContent();
				if (check()) {
					startCompanyLoginRunnable();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVar runs before the layout is set, because initContent needs the account from the
		// intent to decide whether to hide the account row.
		initVar();
		setContentView(R.layout.activity_user_consumption);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		account = getIntent().getStringExtra("Account");
		// A missing extra becomes an empty string, which CommonUtil.isNull is used to test, so the
		// account row stays visible.
		account = account != null ? account : "";
	}

	private void fillData() {
		initTitle();
		initContent();
		initBottom();
	}

	private void initBottom() {
		mButton02 = (Button) findViewById(R.id.user_consumption_commite);
		mButton02.setOnClickListener(onClick);
	}

	private void initTitle() {
		Button mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Personal_My_Xiaofei));
		mLinearLayout01 = (LinearLayout) findViewById(R.id.user_consumption_layout);
		mLinearLayout01.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the background moves focus onto the layout and hides the soft keyboard
				// from the focused window.
				mLinearLayout01.setFocusable(true);
				mLinearLayout01.setFocusableInTouchMode(true);
				mLinearLayout01.requestFocus();
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false lets the touch continue to be handled normally.
				return false;
			}
		});
	}

	/**
	 * 
	 * @Title: initContent
	 * @Description: 初始化控件
	 * @return void
	 * @throws
	 */
	private void initContent() {
		mEditText01 = (EditText) findViewById(R.id.user_consumption_value);
		mEditText02 = (EditText) findViewById(R.id.user_consumption_account);
		mEditText03 = (EditText) findViewById(R.id.user_consumption_password);

		// With a passed-in account, the field is filled but hidden, so getContent still reads this
		// account on submit.
		if (!CommonUtil.isNull(account)) {
			((LinearLayout) findViewById(R.id.user_consumption_accountll))
					.setVisibility(View.GONE);
			mEditText02.setText(account);
			mEditText02.setFocusable(false);
		}
	}

	/**
	 * 
	 * @Title: startCompanyLoginRunnable
	 * @Description:商家消费接口
	 * @return void
	 * @throws
	 */
	protected void startCompanyLoginRunnable() {
		// The lock is taken before the dialog is shown and the thread is started.
		if (!mUserConsumptionRunnableLock) {
			mUserConsumptionRunnableLock = true;
			// 弹出等待框
			mCustomProgressDialog.show();
			// 判断业务Runnable是否为空
			if (null == mUserConsumptionRunnable) {
				// 实例化业务类，并向其中传入更新UI的handler
				mUserConsumptionRunnable = new UserConsumptionRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// 接口返回成功
								case 1:
									// On success, msg.obj holds the points earned and is shown in
									// the toast before the screen closes.
									mApplicationUtil.ToastShow(mContext,
											"消费成功，本次获得积分："
													+ Common.objectToString(msg.obj));
									onFinishRefresh();
									break;
								// 接口：其它
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// The lock is released on every result, so after a failure the
								// user can correct the input and submit again.
								mUserConsumptionRunnableLock = false;
								// 隐藏等待框
								mCustomProgressDialog.hide();
							}
						});
			}
			// 此次业务任务运行所需数据
			mUserConsumptionRunnable.mAccount = account;
			// The values from the last getContent are copied into the shared runnable before each
			// start.
			mUserConsumptionRunnable.mPwd = password;
			mUserConsumptionRunnable.mMoney = money;
			mUserConsumptionRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;

			// 开始运行
			new Thread(mUserConsumptionRunnable).start();
		}
	}

	/**
	 * 
	 * @Title: getContent
	 * @Description: 获取界面内容数据
	 * @return void
	 * @throws
	 */
	protected void getContent() {
		// Fills money, account and password from the three fields, overwriting any account set
		// from the intent.
		this.money = Common.objectToString(mEditText01.getText());
		this.account = Common.objectToString(mEditText02.getText());
		this.password = Common.objectToString(mEditText03.getText());
	}

	/**
	 * 
	 * @Title: check
	 * @Description: 最终检测
	 * @return boolean
	 * @throws
	 */
	private boolean check() {
		// Runs the checks in order and toasts only the first one that fails. The amount must pass
		// CommonUtil.checkMoney before Double.valueOf parses it, and must be from 1 to 50000, so
		// 0.5 and 50000.01 are rejected and 50000 passes. The account must be exactly 11
		// characters and the password at least 6.
		boolean isOk = false;
		if (null == money) {
			mApplicationUtil.ToastShow(mContext, "请输入消费金额！");
		} else if (null == account) {
			mApplicationUtil.ToastShow(mContext, "请输入商家账户！");
		} else if (null == password) {
			mApplicationUtil.ToastShow(mContext, "请输入密码！");
		} else if (!CommonUtil.checkMoney(money)) {
			mApplicationUtil.ToastShow(mContext, "请输入正确的消费金额！");
		} else if (1 > Double.valueOf(money)) {
			mApplicationUtil.ToastShow(mContext, "单笔交易金额不能小于1元！");
		} else if (50000 < Double.valueOf(money)) {
			mApplicationUtil.ToastShow(mContext, "单笔交易金额不能超过5万元！");
		} else if (11 != account.length()) {
			mApplicationUtil.ToastShow(mContext, "请输入正确的商家账户！");
		} else if (6 > password.length()) {
			mApplicationUtil.ToastShow(mContext, "密码格式错误！");
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Every exit goes through here, so the caller always receives RESULT_OK, whether the user
	 * leaves with the back button, the top back button or after a successful purchase.
	 */
	private void onFinishRefresh() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK and finishes the screen before the default back handling runs.
		onFinishRefresh();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog so it does not outlive the activity's window.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
