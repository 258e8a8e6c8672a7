/*
 * First registration step. It checks the entered phone number and the optional inviter number,
 * submits the phone on a background thread, and on success opens UserRegistInfoActivity with both
 * numbers. A lock flag plus a progress dialog keep only one submission running at a time, and the
 * callback releases the lock. When the next step reports RESULT_OK, this screen also returns
 * RESULT_OK and closes, passing success back to its own caller.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.user.UserRegistRunnable;

public class UserRegistActivity extends BaseActivity {
	// onActivityResult
	private static final int Requestcode_Regist02 = 2;

	private Button mBackBtn;
	private TextView mClause;
	private EditText mAccountPhone;
	private EditText mAskPhone;
	private TextView mNextBtn;

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * True from the start of a request until its callback runs; while it is true, further Next
	 * taps send nothing.
	 */
	private boolean mUserLoginLock;
	private UserRegistRunnable mUserRegistRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_user_regist_one);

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
		mBackBtn = (Button) findViewById(R.id.user_regist_one_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		mClause = (TextView) findViewById(R.id.user_regist_one_clause);
		mAccountPhone = (EditText) findViewById(R.id.user_regist_one_account);
		mAskPhone = (EditText) findViewById(R.id.user_regist_one_ask_person);
		mNextBtn = (TextView) findViewById(R.id.user_regist_one_next_btn);
		mNextBtn.setOnClickListener(onClick);

		SpannableString sts = new SpannableString(
				getString(R.string.User_Regist_One_About_String));
		URLSpan urlSpan = new URLSpan("http://www.community-portal.example/wap/agreement");
		// Characters at positions 8 to 16 of the string become a link, and LinkMovementMethod
		// makes it tappable. The string resource must stay at least 17 characters long or setSpan
		// throws.
		sts.setSpan(urlSpan, 8, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mClause.append(sts);
		mClause.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 线程开启
	private void startUserRegistRunnable() {
		if (!mUserLoginLock) {
			mCustomProgressDialog.show();
			mUserLoginLock = true;
			// The runnable and its callback are built once and reused; its fields are overwritten
			// before each new thread starts.
			if (mUserRegistRunnable == null) {
				mUserRegistRunnable = new UserRegistRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// Result code 1 is success. Any other value is treated as failure
								// and msg.obj's text is shown.
								case 1:
									Intent option = new Intent(mContext,
											UserRegistInfoActivity.class);

									option.putExtra("phone",
											mAccountPhone.getText().toString());
									option.putExtra("askphone", mAskPhone
											.getText().toString());
									startActivityForResult(option,
											Requestcode_Regist02);
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj
											.toString());
									break;
								}
								// Lock and dialog are released after both outcomes, so a failed
								// attempt can be retried.
								mUserLoginLock = false;
								mCustomProgressDialog.hide();
							}
						});
			}

			mUserRegistRunnable.mPhone = mAccountPhone.getText().toString();
			mUserRegistRunnable.mOperation = "registPhone";
			new Thread(mUserRegistRunnable).start();
		}
	}

	// 检查输入
	private void checkNullString() {
		// Account text must be at least 11 characters. The inviter field passes when empty (length
		// 0) or exactly 11 characters, so "1380013800" (10) is rejected. Only when both checks
		// pass is the request started.
		if (mAccountPhone.getText().toString().length() < 11) {
			mApplicationUtil.ToastShow(mContext, "2131230959");
			mAccountPhone.requestFocus();
		} else if (mAskPhone.getText().toString().length() != 0
				&& mAskPhone.getText().toString().length() != 11) {
			mApplicationUtil.ToastShow(mContext, "请输入正确的邀请人手机号码");
			mAskPhone.requestFocus();
		} else {
			startUserRegistRunnable();
		}
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Requestcode_Regist02:
				// Success of the info step is passed up: this screen returns RESULT_OK as well and
				// closes.
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
			}
		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_regist_one_back_btn:
				finish();
				break;
			case R.id.user_regist_one_next_btn:
				checkNullString();
				break;
			}
		}
	};
}
