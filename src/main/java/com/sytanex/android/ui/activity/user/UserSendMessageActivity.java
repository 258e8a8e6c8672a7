/*
 * Lets the user type or pick a phone number, a name and a message, and records the invitation on
 * the server through SendMessageRunnable. On success it opens the system SMS app addressed to that
 * number, with the server's returned text appended to the message, then finishes with RESULT_OK.
 * The contacts button fills the number from GetContactsActivity, and a lock flag allows one
 * request at a time.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.GetContactsActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.SendMessageRunnable;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * 短信邀请好友：api_user/invite 记下邀请（name, invite=手机号），返回的 invite 接在短信内容后发给对方。
 */
public class UserSendMessageActivity extends BaseActivity {
	private final static String mTag = "UserSendMessageActivity";

	private EditText mName, mPhone, mMessage;
	private CustomProgressDialog mCustomProgressDialog;
	private SendMessageRunnable mSendMessageRunnable;
	/**
	 * True while a request runs; the callback clears it, and a tap during a run is ignored.
	 */
	private boolean mSendMessageRunnableLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sendmessage);
		fillData();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		mName = (EditText) findViewById(R.id.user_name);
		mPhone = (EditText) findViewById(R.id.user_phone);
		mMessage = (EditText) findViewById(R.id.user_message);
		findViewById(R.id.user_back).setOnClickListener(onClick);
		findViewById(R.id.user_contacts).setOnClickListener(onClick);
		findViewById(R.id.user_commite).setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_back:
				finish();
				break;
			case R.id.user_contacts:// 从通讯录选
				// A view id serves as the request code and is matched again in onActivityResult.
				startActivityForResult(new Intent(mContext, GetContactsActivity.class), R.id.requestcode_sendmessage02);
				break;
			case R.id.user_commite:
				// Only the number is checked; the name and message may be empty.
				if (CommonUtil.isNull(mPhone.getText().toString())) {
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Recipient_Null));
				} else {
					startSendMessageRunnable();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == R.id.requestcode_sendmessage02) {
			// Blanks are removed from the chosen number before it fills the field, and an empty
			// result leaves the field as it was.
			String phone = data.getStringExtra("phone");
			if (!CommonUtil.isNull(phone)) {
				mPhone.setText(CommonUtil.strRemoveBlank(phone));
			}
		}
	}

	private void startSendMessageRunnable() {
		if (mSendMessageRunnableLock)
			return;
		mSendMessageRunnableLock = true;
		mCustomProgressDialog.show();
		// One runnable is reused, and its fields are set again before each start.
		if (mSendMessageRunnable == null) {
			mSendMessageRunnable = new SendMessageRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					mCustomProgressDialog.hide();
					mSendMessageRunnableLock = false;
					switch (msg.what) {
					case 1:
						// 短信由系统短信程序发出
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mSendMessageRunnable.mInvite));
						// The returned obj is appended to the typed message, so "Hi " and a
						// returned "X" give "Hi X".
						intent.putExtra("sms_body", mMessage.getText().toString() + msg.obj);
						startActivity(intent);
						mApplicationUtil.ToastShow(mContext, getString(R.string.User_SendMessage_IsSended));
						// The caller gets RESULT_OK once the SMS app has been opened, whether or
						// not the message is then sent.
						setResult(RESULT_OK);
						finish();
						break;
					default:
						// A null obj falls back to the generic failure text.
						mApplicationUtil.ToastShow(mContext, msg.obj == null ? getString(R.string.User_SendMessage_Fial)
								: msg.obj.toString());
						break;
					}
				}
			});
		}
		// The login key is read from the shared config at send time.
		mSendMessageRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
		mSendMessageRunnable.mInvite = mPhone.getText().toString();
		mSendMessageRunnable.mName = mName.getText().toString();
		new Thread(mSendMessageRunnable).start();
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
