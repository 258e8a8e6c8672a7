/*
 * Lets the user turn score into lottery chances. The starting score comes from the intent and is
 * then replaced by a UserInfoRunnable fetch. The plus and minus buttons change the count on the
 * screen and take or give back one price's worth of score each time. Posting sends the count and
 * count × price through UserExchangeRunnable. A separate button claims free chances. Each runnable
 * has a lock flag so only one thread of each kind runs at a time. Every exit goes through
 * onFinishRefresh, which hands rock_num back to the caller.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserInfoObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.lottery.GetLotteryNumRunnable;
import com.sytanex.android.ui.runnable.user.UserExchangeRunnable;
import com.sytanex.android.ui.runnable.user.UserInfoRunnable;

public class UserExchangeActivity extends BaseActivity {
	// Top
	private ImageButton mPrveNum, mNextNum;
	private TextView mUserScoreView, mOneNumPriceView, mUserCanNumView;
	private LinearLayout mPostBtn, mLinearLayout01, mSendMessagell;

	private CustomProgressDialog mCustomProgressDialog;
	private UserExchangeRunnable mUserExchangeRunnable;
	private UserInfoObject mUserInfoObject;
	private UserInfoRunnable mUserInfoRunnable;
	private GetLotteryNumRunnable mGetLotteryNumRunnable;
	/**
	 * Each flag is set before its thread starts and cleared in its callback, so repeated taps
	 * cannot start a second request of the same kind.
	 */
	private boolean mUserInfoRunnableLock = false ,mUserExchangeRunnableLock = false;
	private boolean mGetLotteryNumRunnableLock = false;
	// Data
	private String mScore, mOneNumPrice = "10";
	/**
	 * Chance count reported back to the caller by onFinishRefresh; it is set by a successful
	 * exchange or claim.
	 */
	private int rock_num = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_user_exchange);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		Bundle bundle = getIntent().getExtras();
		mScore = "0";
		// When extras exist, a "score" entry must be among them, since its value is dereferenced
		// directly.
		if (bundle != null)
			mScore = bundle.get("score").toString();
	}

	private void fillData() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Exchange_Top_Title));
	}

	private void initContent() {
		mUserScoreView = (TextView) findViewById(R.id.user_exchange_can_use_score);
		mPrveNum = (ImageButton) findViewById(R.id.user_exchange_prve_num_btn);
		mNextNum = (ImageButton) findViewById(R.id.user_exchange_next_num_btn);
		mUserCanNumView = (TextView) findViewById(R.id.user_exchange_can_use_num);
		mOneNumPriceView = (TextView) findViewById(R.id.user_exchange_once_num_price);
		// The price text is parsed as an int in changNum and startUserExchangeRunnable, so the
		// config value must be numeric.
		mOneNumPrice=ManageData.mConfigObject.mScore_to_lottery;
		mPostBtn = (LinearLayout) findViewById(R.id.user_exchange_post_btn);
		mLinearLayout01=(LinearLayout) findViewById(R.id.user_exchange_getlottery);
		mSendMessagell=(LinearLayout) findViewById(R.id.user_exchange_sendmessagell);

		mUserCanNumView.setText("0");
		mOneNumPriceView.setText(mOneNumPrice);
		mUserScoreView.setText(mScore);

		mPostBtn.setOnClickListener(onClick);
		mNextNum.setOnClickListener(onClick);
		mPrveNum.setOnClickListener(onClick);
		mLinearLayout01.setOnClickListener(onClick);
		mSendMessagell.setOnClickListener(onClick);

		// The fetched score replaces the value passed in the intent.
		startUserInfoRunnable();
	}
	
	private void startUserExchangeRunnable() {
		if(!mUserExchangeRunnableLock){
			mCustomProgressDialog.show();
			mUserExchangeRunnableLock = true;
			if (mUserExchangeRunnable == null) {
				mUserExchangeRunnable = new UserExchangeRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									mApplicationUtil.ToastShow(mContext,
											"2131231011");
									// On success the new chance count from arg1 is stored, and
									// onFinishRefresh closes the screen with it.
									rock_num = msg.arg1;
									onFinishRefresh();
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mCustomProgressDialog.hide();
								mUserExchangeRunnableLock = false;
							}
						});
			}
			mUserExchangeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			// The amount is recomputed from the visible text, e.g. count 3 at price 10 sends score
			// "30" and num "3".
			int num = Integer.parseInt(mUserCanNumView.getText().toString());
			int onePrice = Integer.parseInt(mOneNumPriceView.getText()
					.toString());
			int score = num * onePrice;
			mUserExchangeRunnable.mScore = String.valueOf(score);
			mUserExchangeRunnable.mNum = String.valueOf(num);
			new Thread(mUserExchangeRunnable).start();
		}
	}
	
	private void startUserInfoRunnable() {
		if(!mUserInfoRunnableLock){
			mCustomProgressDialog.show();
			mUserInfoRunnableLock = true;
			if (mUserInfoRunnable == null) {
				mUserInfoRunnable = new UserInfoRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mUserInfoObject=(UserInfoObject)msg.obj;
							// The server score replaces any local adjustment, so the count is
							// reset to 0 to stay consistent with it.
							mScore=mUserInfoObject.cScore;
							mUserScoreView.setText(mScore);
							mUserCanNumView.setText("0");
							// The claim row is shown only when the user has not yet claimed.
							if (!mUserInfoObject.cIs_get_num) {
								mLinearLayout01.setVisibility(View.VISIBLE);
							}break;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							// A failed fetch shows the message and closes the screen.
							onFinishRefresh();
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
	 * Example with score 25 and price 10: "+" gives 15 and count 1, again gives 5 and count 2, and
	 * a third "+" would give -5, so it is refused. At count 0, "-" would make the count -1, so it
	 * is refused and nothing changes.
	 */
	private void changNum(String str) {
		int onePrice = Integer.parseInt(mOneNumPriceView.getText().toString());
		int changeNum = Integer.parseInt(mUserCanNumView.getText().toString());
		int haveScore = 0;
		if (str.equals("-")) {
			haveScore = Integer.parseInt(mScore) + onePrice;
			changeNum = changeNum - 1;
		} else if (str.equals("+")) {
			haveScore = Integer.parseInt(mScore) - onePrice;
			changeNum = changeNum + 1;
		}

		// Only "+" can push the score below zero, and only "-" can push the count below zero; in
		// both cases the fields are left unchanged.
		if (haveScore < 0) {
			// 积分不足
			mApplicationUtil.ToastShow(mContext, "2131231006");
			return;
		} else if (changeNum < 0) {
			mApplicationUtil.ToastShow(mContext, "2131231007");
		} else {
			mScore = String.valueOf(haveScore);
			mUserScoreView.setText(String.valueOf(haveScore));
			mUserCanNumView.setText(String.valueOf(changeNum));
		}
	}

	private void checkNull() {
		int usCanNum = Integer
				.parseInt(mUserCanNumView.getText().toString());
		// Posting needs at least one chance selected.
		if (usCanNum < 1) {
			mApplicationUtil.ToastShow(mContext, "2131231007");
			return;
		}else{
			startUserExchangeRunnable();
		}
	}
	
	private void startGetLotteryNumRunnable() {
		if (!mGetLotteryNumRunnableLock) {
			mGetLotteryNumRunnableLock = true;
			mCustomProgressDialog.show();
			if (mGetLotteryNumRunnable == null) {
				mGetLotteryNumRunnable = new GetLotteryNumRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									mLinearLayout01.setVisibility(View.GONE);
									mApplicationUtil.ToastShow(mContext,
											"本次领取到"+String.valueOf(msg.arg1)+"次机会");
									// The toast shows arg1, while rock_num takes its value from
									// msg.obj.
									rock_num = Common.objectToInteger(msg.obj);
									break;

								// Code 91 hides the claim row and then falls through to show the
								// server message.
								case 91:
									mLinearLayout01.setVisibility(View.GONE);
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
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
	public void onBackPressed() {
		// Stores the result and calls finish before the default back handling runs.
		onFinishRefresh();
		super.onBackPressed();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				onFinishRefresh();
				break;
			case R.id.user_exchange_prve_num_btn:
				changNum("-");
				break;
			case R.id.user_exchange_next_num_btn:
				changNum("+");
				break;
			case R.id.user_exchange_post_btn:
				checkNull();
				break;
			case R.id.user_exchange_getlottery:
				startGetLotteryNumRunnable();
				break;
			case R.id.user_exchange_sendmessagell:
				Intent intent = new Intent(mContext, UserSendMessageActivity.class);
				startActivityForResult(intent,R.id.requestcode_sendmessage01);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every exit path reports rock_num with result code RESULT_OK.
	 */
	private void onFinishRefresh() {
		Intent data = new Intent();
		// rock_num stays 0 unless an exchange or claim succeeded during this visit.
		data.putExtra("rock_num", rock_num);
		setResult(RESULT_OK, data);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 如果返回码是可以用的
			switch (requestCode) {
			case R.id.requestcode_sendmessage01:
				// Coming back from the message screen refreshes the score and the claim row from
				// the server.
				startUserInfoRunnable();
				break;
			default:
				break;
			}
		}
	}


	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
