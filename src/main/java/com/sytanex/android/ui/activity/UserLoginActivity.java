/*
 * Shows a login form that switches between personal (type 0) and company (type 1) accounts through
 * a radio group, and sends a logged-in user on to a home screen. onCreate reads the caller tag and
 * lottery object from the intent, builds the views from the shared ManageData.mConfigObject, then
 * autoSkipHome either marks no active login or leaves at once for home. The login button checks
 * both fields, then starts a background runnable for the chosen account type, and its
 * IRefreshUIContainer callback writes the login state into the config object, saves it and
 * navigates. mUserLoginLock stops a second request from starting until that callback clears it.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.data.object.UserPersonalLoginObject;
import com.sytanex.android.ui.activity.company.CompanyHomeActivity;
import com.sytanex.android.ui.activity.user.UserHomeActivity;
import com.sytanex.android.ui.activity.user.UserRegistActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.company.CompanyLoginRunnable;
import com.sytanex.android.ui.runnable.user.UserPersonalLoginRunnable;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * 用户登录界面
 * */
public class UserLoginActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Request code for the registration screen; an OK result with this code is treated as a
	 * finished login and leads home.
	 */
	private static final int Requestcode_Regist01 = 1;
	/**
	 * Tag naming the screen that opened this login; skipHomeActivity decides how to leave from it,
	 * and it is null when the extra is absent.
	 */
	private String mActivity = null;

	private EditText mUserAccount;
	private EditText mUserPwd;
	private Button mUserLoginBtn;
	private Button mUserRegister;
	private TextView mPwdForget;

	private RadioGroup mUserLoginChange;

	/**
	 * Only passed on to the home screen when mActivity is "mLotteryShakedOfficialActivity".
	 */
	private LotteryOfficialNumObject mLotteryOfficialNumObject;

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * Set when a request starts and cleared in the runnable callback; while it is true, further
	 * login presses do nothing, so at most one request thread runs at a time.
	 */
	private boolean mUserLoginLock = false;

	// 0: personal account, 1: company account
	private int mLoginType = 0;

	/**
	 * Each runnable is created on first use and then reused, with its account and password fields
	 * overwritten before every run.
	 */
	private UserPersonalLoginRunnable mUserPersonalLoginRunnable;
	private CompanyLoginRunnable mCompanyLoginRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before autoSkipHome, because skipHomeActivity reads mActivity and
		// mLotteryOfficialNumObject.
		initVar();

		setContentView(R.layout.activity_userlogin);

		fillData();

		// Runs after the views exist; if the config already says logged in, this screen is left at
		// once.
		autoSkipHome();
	}
	
	private void initVar() {
		try {
			mActivity = getIntent().getStringExtra("mActivity");
		} catch (Exception e) {
			mActivity = null;
		}
		mLotteryOfficialNumObject = (LotteryOfficialNumObject) getIntent()
				.getSerializableExtra("mLotteryOfficialNumObject");
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		mUserLoginChange = (RadioGroup) findViewById(R.id.user_login_change_group);
		mUserLoginChange.setOnCheckedChangeListener(this);

		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(getString(R.string.User_Button_Login));

		mUserRegister = (Button) findViewById(R.id.common_top_post_btn);
		mUserRegister.setOnClickListener(onClick);
		mUserRegister.setText(getString(R.string.User_Button_Register));
		mUserRegister.setTextSize(16);
		mUserRegister.setVisibility(View.VISIBLE);

		mUserAccount = (EditText) findViewById(R.id.user_account);
		// Pre-fills the personal account; it is replaced below when the last login was a company
		// one.
		mUserAccount.setText(ManageData.mConfigObject.sLoginAccountUser);

		// Because the listener was attached above, check() also fires onCheckedChanged, which sets
		// mLoginType to 1 along with the same text and visibility.
		if (ManageData.mConfigObject.mLastLoginType == 1) {
			mUserLoginChange.check(R.id.user_login_change2);
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountBus);
			mUserRegister.setVisibility(View.INVISIBLE);
		}
		mUserPwd = (EditText) findViewById(R.id.user_pwd);
		mUserPwd.setOnKeyListener(CommonUtil.onKey);

		mUserLoginBtn = (Button) findViewById(R.id.user_login_btn);
		mUserLoginBtn.setOnClickListener(onClick);

		mPwdForget = (TextView) findViewById(R.id.user_login_fogert);
		mPwdForget.setOnClickListener(onClick);
	}

	protected void startCompanyLoginRunnable() {
		if (!mUserLoginLock) {
			// The dialog and the lock are set before the thread starts; the callback hides the
			// dialog and clears the lock on success and failure alike.
			mCustomProgressDialog.show();
			mUserLoginLock = true;
			if (mCompanyLoginRunnable == null) {
				mCompanyLoginRunnable = new CompanyLoginRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						// what == 1 means success with a UserPersonalLoginObject in obj; any other
						// value shows obj's text as a toast.
						switch (msg.what) {
						case 1:
							ManageData.mConfigObject.bIsLogin = true;
							ManageData.mConfigObject.iLoginType = 1;
							// The company account is kept apart from the personal one, so each tab
							// restores its own last account.
							ManageData.mConfigObject.sLoginAccountBus = mUserAccount
									.getText().toString();
							UserPersonalLoginObject uplo = (UserPersonalLoginObject) msg.obj;
							ManageData.mConfigObject.sLoginKey = uplo.cLoginkey
									.trim().toString();
							ManageData.mConfigObject.sLoginId = uplo.cId;
							ManageData.mConfigObject.myHead = "";
							ManageData.mConfigObject.mLastLoginType=1;
							ManageData.mConfigObject.save();

							// Company login opens CompanyHomeActivity directly rather than through
							// skipHomeActivity, so the caller tag is not passed on.
							Intent intent = new Intent(mContext, CompanyHomeActivity.class);
							startActivity(intent);
							finish();

							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mUserLoginLock = false;
						mCustomProgressDialog.hide();
					}
				});
				
			}
			// Credentials are read fresh at each press, since the runnable instance is reused.
			mCompanyLoginRunnable.mAccount = mUserAccount.getText().toString();
			mCompanyLoginRunnable.mPwd = mUserPwd.getText().toString();
			new Thread(mCompanyLoginRunnable).start();
		}
	}
	
	private void userPersonalLoginRunnable() {
		if (!mUserLoginLock) {
			mCustomProgressDialog.show();
			mUserLoginLock = true;
			if (mUserPersonalLoginRunnable == null) {
				mUserPersonalLoginRunnable = new UserPersonalLoginRunnable(
						new IRefreshUIContainer() {
							
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									ManageData.mConfigObject.bIsLogin = true;
									ManageData.mConfigObject.iLoginType = 0;
									ManageData.mConfigObject.sLoginAccountUser = mUserAccount
											.getText().toString();
									UserPersonalLoginObject uplo = (UserPersonalLoginObject) msg.obj;
									ManageData.mConfigObject.sLoginKey = uplo.cLoginkey
											.trim().toString();
									ManageData.mConfigObject.sLoginId = uplo.cId;
									// mLastLoginType decides which tab fillData selects on the
									// next launch.
									ManageData.mConfigObject.mLastLoginType=0;
									ManageData.mConfigObject.save();

									// iLoginType was just set to 0, so skipHomeActivity opens
									// UserHomeActivity.
									skipHomeActivity();
									
									break;
								default:
									
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								mUserLoginLock = false;
								mCustomProgressDialog.hide();
							}
						});
				
			}
			mUserPersonalLoginRunnable.mAccount = mUserAccount.getText().toString();
			mUserPersonalLoginRunnable.mPwd = mUserPwd.getText().toString();
			// Personal login also sends the community id and city stored in the config.
			mUserPersonalLoginRunnable.mCid = ManageData.mConfigObject.sCommunityId;
			mUserPersonalLoginRunnable.mCity = ManageData.mConfigObject.sCity;
			new Thread(mUserPersonalLoginRunnable).start();
		}
	}

	/**
	 * Chooses the home screen from iLoginType (0 is user, anything else company) and leaves
	 * according to mActivity. For example, with "mLotteryActivity" the home screen starts for a
	 * result with requestcode_lottery_refresh and this screen stays open; onActivityResult then
	 * passes the OK result back and finishes.
	 */
	private void skipHomeActivity() {
		Intent intent;
		if(ManageData.mConfigObject.iLoginType==0){
			intent = new Intent(mContext, UserHomeActivity.class);
		}else{
			intent = new Intent(mContext, CompanyHomeActivity.class);
		}
		// These three tags are only copied onto the intent; they still reach the final else
		// branch.
		if ("mHomeActivity".equals(mActivity)
				|| "mManagementActivity".equals(mActivity)
				|| "mMoreActivity".equals(mActivity)) {
			intent.putExtra("mActivity", mActivity);
		}

		if ("mLotteryShakedOfficialActivity".equals(mActivity)) {
			intent.putExtra("mLotteryOfficialNumObject",
					mLotteryOfficialNumObject);
			intent.putExtra("mActivity", mActivity);
			startActivityForResult(intent, R.id.requestcode_shaked_record);
		}
		
		else if ("mNeighborhoodListInfoActivity".equals(mActivity)) {
			intent.putExtra("mActivity", mActivity);
			startActivityForResult(intent, R.id.requestcode_neighborhood_header);
		} else if ("mNeighborhoodCategoryShowActivity".equals(mActivity)) {
			intent.putExtra("mActivity", mActivity);
			startActivityForResult(intent, R.id.requestcode_neilogin);
		} else if ("mLotteryActivity".equals(mActivity)) {
			intent.putExtra("mActivity", mActivity);
			startActivityForResult(intent, R.id.requestcode_lottery_refresh);
		} else if ("mUserAlbumsActivity".equals(mActivity)) {
			// For this caller no home screen is opened; the caller gets RESULT_OK directly.
			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			// Any other or null tag starts the home screen and closes the login.
			startActivity(intent);
			finish();
		}
	}

	private void autoSkipHome() {
		if (!ManageData.mConfigObject.bIsLogin) {
			// -1 marks that no login type is active, and it is saved at once.
			ManageData.mConfigObject.iLoginType = -1;
			ManageData.mConfigObject.save();
		} else {
			skipHomeActivity();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				intent = new Intent(UserLoginActivity.this,
						UserRegistActivity.class);
				startActivityForResult(intent, Requestcode_Regist01);
				break;
			case R.id.user_login_btn:
				// Both fields are required; focus moves to the first empty one.
				if (mUserAccount.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, "2131230941");
					mUserAccount.requestFocus();
				} else if (mUserPwd.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, "2131230942");
					mUserPwd.requestFocus();
				} else {
					if (mLoginType < 1)
						userPersonalLoginRunnable();
					else 
						startCompanyLoginRunnable();// 登录
				
				}
				break;
			case R.id.user_login_fogert:
				intent = new Intent(mContext, WebViewActivity.class);
				// The reset-password page differs by account type, with the version code added to
				// the query.
				String url= "http://www.neighborhood.example/client/mod_pwd?client=android"
						+ ManageData.mConfigObject.VERSION_CODE;
				if(mLoginType==1){
					url="http://www.neighborhood.example/client/mod_pwd_cmp?client=android"
							+ ManageData.mConfigObject.VERSION_CODE;
				}
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		// Any other checked id is treated as the company option.
		if (checkedid == R.id.user_login_change1) {
			mLoginType = 0;
			mUserRegister.setVisibility(View.VISIBLE);
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountUser);
		} else {
			mLoginType = 1;
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountBus);
			mUserRegister.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity's window goes away, so it is not left
		// attached to a destroyed activity.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored and the login screen stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Requestcode_Regist01:
				skipHomeActivity();
				break;
			// The four home-screen request codes hand the home screen's result data back to
			// whoever opened the login, then close it.
			case R.id.requestcode_shaked_record:
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.requestcode_neighborhood_header:
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.requestcode_neilogin:
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.requestcode_lottery_refresh:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
