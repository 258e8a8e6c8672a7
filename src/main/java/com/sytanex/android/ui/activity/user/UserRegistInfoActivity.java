/*
 * Second registration step. It receives the phone and inviter numbers from the previous screen and
 * requests a verification code for that phone as soon as it opens. It then submits the code,
 * passwords, nickname, selected radio value and the stored city, community and device data. Two
 * UserRegistRunnable instances run on background threads, each with its own lock flag so one
 * request of each kind runs at a time, and they share one progress dialog. A successful code
 * request starts a 60-second countdown that disables the resend button. A successful registration
 * stores the login state in ManageData and returns RESULT_OK.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserPersonalLoginObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserRegistRunnable;

public class UserRegistInfoActivity extends BaseActivity {
	// UI显示
	private Button mBackBtn;
	private Button mAuthCodeBtn;
	private EditText mNickNameText;
	private EditText mPassWordText1;
	private EditText mPassWordText2;
	private EditText mAuthCodeText;
	private RadioGroup mSexRadio; // 性别按钮
	private TextView mPhoneView; // 手机号码
	private TextView mPrveBtn; // 上一步按钮
	private TextView mNextBtn; // 提交注册

	private CustomProgressDialog mCustomProgressDialog;
	private TimeCount time;

	// 线程
	private UserRegistRunnable mUserRegistInfoRunnable;
	private UserRegistRunnable mUserGetAuthcodeRunnable;

	// 是否正在提交
	private boolean mUserLoginLock = false;
	private boolean mGetAuthcodeLock = false;
	/**
	 * Defaults to "1"; the radio listener switches it between "1" and "0" for the two buttons.
	 */
	private String mUserSex = "1";
	private String mPhone;
	private String mAskPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_user_regist_tow);

		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void fillData() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		mBackBtn = (Button) findViewById(R.id.user_regist_tow_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		mPhone = getIntent().getExtras().getString("phone");
		mAskPhone = getIntent().getExtras().getString("askphone");
		// Countdown of 60000 ms ticking every 1000 ms, started only after a code was sent.
		time = new TimeCount(60000, 1000);

		mPhoneView = (TextView) findViewById(R.id.user_regist_tow_userphone);
		mPhoneView.setText(mPhone);
		mAuthCodeText = (EditText) findViewById(R.id.user_regist_tow_authcode);
		mAuthCodeBtn = (Button) findViewById(R.id.user_regist_rebtn);
		mAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGetAuthcodeRunnable();
			}
		});
		mNickNameText = (EditText) findViewById(R.id.user_regist_tow_nick_name);
		mPassWordText1 = (EditText) findViewById(R.id.user_regist_tow_password1);
		mPassWordText2 = (EditText) findViewById(R.id.user_regist_tow_password2);

		mSexRadio = (RadioGroup) findViewById(R.id.user_regist_tow_sex);
		mSexRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.user_regist_tow_sex_man:
					mUserSex = "1";
					break;
				case R.id.user_regist_tow_sex_woman:
					mUserSex = "0";
					break;
				}
			}
		});

		mPrveBtn = (TextView) findViewById(R.id.user_regist_tow_prve_btn);
		mPrveBtn.setOnClickListener(onClick);
		mNextBtn = (TextView) findViewById(R.id.user_regist_tow_next_btn);
		mNextBtn.setOnClickListener(onClick);

		// Simulated tap, so one code request is sent when the screen opens without the user
		// pressing the button.
		mAuthCodeBtn.performClick();
	}

	// 线程开启
	private void startGetAuthcodeRunnable() {
		// While a code request is running, further taps send nothing; the callback clears the
		// lock.
		if (!mGetAuthcodeLock) {
			mCustomProgressDialog.show();
			mGetAuthcodeLock = true;
			if (mUserGetAuthcodeRunnable == null) {
				mUserGetAuthcodeRunnable = new UserRegistRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// Every result other than 1 shows msg.obj's text and resets the
								// button label. The codes 0, 40 and 117 are handled the same way
								// as the default.
								switch (msg.what) {
								case 0:
								case 40:
								case 117:
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									mAuthCodeBtn.setText("重新获取验证码");
									break;
								case 1:
									// The countdown, and with it the disabled resend button,
									// starts only on a successful code request.
									time.start();
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									mAuthCodeBtn.setText("重新获取验证码");
									break;
								}
								mGetAuthcodeLock = false;
								mCustomProgressDialog.hide();
							}
						});
			}

			mUserGetAuthcodeRunnable.mPhone = mPhone;
			// Phone and operation are set on the reused runnable right before each new thread
			// starts.
			mUserGetAuthcodeRunnable.mOperation = "registGetAccount";
			new Thread(mUserGetAuthcodeRunnable).start();
		}
	}

	// 线程开启
	private void startUserRegistInfoRunnable() {
		if (!mUserLoginLock) {
			mCustomProgressDialog.show();
			mUserLoginLock = true;
			if (mUserRegistInfoRunnable == null) {
				mUserRegistInfoRunnable = new UserRegistRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									mApplicationUtil.ToastShow(mContext,
											"2131230988");
									// Stores the login state: logged in, login type 0, account set
									// to the phone, login key trimmed from the result, login id.
									// It then calls save().
									ManageData.mConfigObject.bIsLogin = true;
									ManageData.mConfigObject.iLoginType = 0;
									ManageData.mConfigObject.sLoginAccountUser = mPhone;

									UserPersonalLoginObject uplo = (UserPersonalLoginObject) msg.obj;
									ManageData.mConfigObject.sLoginKey = uplo.cLoginkey
											.trim().toString();
									ManageData.mConfigObject.sLoginId = uplo.cId;
									ManageData.mConfigObject.save();

									Intent returnIntent = new Intent();
									// RESULT_OK makes UserRegistActivity close with RESULT_OK as
									// well.
									setResult(RESULT_OK, returnIntent);
									finish();
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									break;
								}
								mUserLoginLock = false;
								mCustomProgressDialog.hide();
							}
						});
			}

			// All form values are copied into the reused runnable just before the thread starts.
			// Only the auth code is trimmed; passwords and nickname are sent as typed.
			mUserRegistInfoRunnable.mPassWord1 = mPassWordText1.getText()
					.toString();
			mUserRegistInfoRunnable.mPassWord2 = mPassWordText2.getText()
					.toString();
			mUserRegistInfoRunnable.mNickName = mNickNameText.getText()
					.toString();
			mUserRegistInfoRunnable.mAuthCode = mAuthCodeText.getText()
					.toString().trim();
			mUserRegistInfoRunnable.mSex = mUserSex;
			mUserRegistInfoRunnable.mPhone = mPhone;
			mUserRegistInfoRunnable.mAskPhone = mAskPhone;
			mUserRegistInfoRunnable.mCity = ManageData.mConfigObject.sCity;
			mUserRegistInfoRunnable.mCityId = ManageData.mConfigObject.sCityId;
			mUserRegistInfoRunnable.mCommunity = ManageData.mConfigObject.sCommunity;
			mUserRegistInfoRunnable.mCommunityId = ManageData.mConfigObject.sCommunityId;
			mUserRegistInfoRunnable.mImei = ManageData.mDeviceId;
			mUserRegistInfoRunnable.mOperation = "registInfo";
			new Thread(mUserRegistInfoRunnable).start();
		}
	}

	// 检查输入
	private void checkNullString() {
		// Checks run in order, and the first failure shows a toast and focuses its field. The code
		// must be exactly 6 characters ("12345" fails), both passwords must be non-empty and
		// equal, and the nickname non-empty.
		if (mAuthCodeText.getText().toString().length() != 6) {
			mApplicationUtil.ToastShow(mContext, "验证码格式不对！");
			mAuthCodeText.requestFocus();
		} else if (mPassWordText1.getText().toString().length() < 1) {
			mApplicationUtil.ToastShow(mContext, "2131230978");
			mPassWordText1.requestFocus();
		} else if (mPassWordText2.getText().toString().length() < 1) {
			mApplicationUtil.ToastShow(mContext, "2131230979");
			mPassWordText2.requestFocus();
		} else if (!mPassWordText1.getText().toString().equals(
				mPassWordText2.getText().toString())) {
			mApplicationUtil.ToastShow(mContext, "2131230980");
			mPassWordText1.requestFocus();
		} else if (mNickNameText.getText().toString().length() < 1) {
			mApplicationUtil.ToastShow(mContext, "2131230981");
			mNickNameText.requestFocus();
		} else
			startUserRegistInfoRunnable();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further onTick and onFinish calls from touching the button
		// after the screen is gone.
		time.cancel();
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_regist_tow_back_btn:
			case R.id.user_regist_tow_prve_btn:
				finish();
				break;
			case R.id.user_regist_tow_next_btn:
				checkNullString();
				break;
			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end of the countdown the button's label, background and colour are restored
			// and it becomes clickable again.
			mAuthCodeBtn.setText("重新获取验证码");
			mAuthCodeBtn.setBackgroundResource(R.drawable.reg_two_ico);
			mAuthCodeBtn.setTextColor(getResources().getColor(
					R.color.reg_two_ico));
			mAuthCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows whole seconds left, e.g. 45300 ms
			// remaining gives 45300 / 1000 = 45.
			mAuthCodeBtn.setClickable(false);
			mAuthCodeBtn.setBackgroundResource(R.drawable.reg_two_ico_hover);
			mAuthCodeBtn.setText((millisUntilFinished / 1000) + "秒后重新获取");
			mAuthCodeBtn.setTextColor(getResources().getColor(
					R.color.reg_two_ico_hover));
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED, so the first registration step stays open instead of
		// closing.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
		super.onBackPressed();
	}
}
