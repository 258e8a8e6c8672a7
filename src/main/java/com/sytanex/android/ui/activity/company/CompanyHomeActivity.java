/*
 * Shows a merchant's home screen: a progress dialog covers the screen while a background runnable
 * loads the company profile, which then fills the header views and is kept for later clicks. Each
 * row's click opens a management screen, several passing fields of that loaded profile. Failed
 * loads are retried up to a fixed budget before the screen closes. Logging out, by the exit row or
 * by confirming the back-key dialog, clears the shared login state in ManageData.mConfigObject and
 * saves it.
 */
package com.sytanex.android.ui.activity.company;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.activity.WebViewActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.company.CompanyInfoRunnable;
import com.sytanex.android.ui.tools.zxing.BusinessBuildeCostActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CompanyHomeActivity extends BaseActivity {

	/**
	 * Built once and reused for every load; each load starts it on a fresh Thread.
	 */
	private CompanyInfoRunnable mCompanyInfoRunnable;

	/**
	 * Counts load attempts and is never reset, so a reload after editing uses what is left of the
	 * budget from the first load.
	 */
	private int mRunnCount = 1;
	
	// Head
	private TextView mCompanyName;
	private TextView mCompanySaleProducts;
	private ImageView mCompanyLogo;
	private TextView mCompanyCredit;
	private TextView mCompanyEndTime;
	private TextView mCompanyEndDay;
	private TextView mCompanyFocus;
	
	/**
	 * Set from the loaded profile's sUid; stays null until a load succeeds.
	 */
	public String mCompanyId ;
	
	// Content
	private LinearLayout mLinearEditInfo;
	private LinearLayout mLinearEditLottery;
	private LinearLayout mLinearEditAddProduct;
	private LinearLayout mLinearEditProduct;
	private LinearLayout mPassRevisell;
	private LinearLayout mCartell ;

	// Exit
	private LinearLayout mLinearContent;

	// Tools
	private LinearLayout mLinearPrizeList;
	private LinearLayout mLinearCollet;

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * Holds the last successfully loaded profile; the collect, edit-info and business-card clicks
	 * read it, so they depend on a load having succeeded first.
	 */
	private CompanyInfoObject userBusinessesObject;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_home);
		fillData();
		startCompanyInfoRunnable();
	}

	/**
	 * The dialog is shown before the views are bound and stays up until a successful load hides
	 * it.
	 */
	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.show();
		initHead();
		initContent();
		initExits();
	}

	private void initHead() {
		mCompanyName = (TextView) findViewById(R.id.company_home_name);
		mCompanySaleProducts = (TextView) findViewById(R.id.company_home_sale_products);
		mCompanyLogo = (ImageView) findViewById(R.id.company_home_logo);
		mCompanyCredit = (TextView) findViewById(R.id.company_home_credit);
		mLinearPrizeList = (LinearLayout) findViewById(R.id.company_home_prize_list);
		mLinearCollet = (LinearLayout) findViewById(R.id.company_home_collect);
		mCompanyEndTime = (TextView) findViewById(R.id.company_home_end_time);
		mCompanyEndDay = (TextView) findViewById(R.id.company_home_end_day);
		mCompanyFocus = (TextView) findViewById(R.id.company_home_focus);

		mLinearPrizeList.setOnClickListener(onClick);
		mLinearCollet.setOnClickListener(onClick);
	}

	private void initContent() {
		mLinearEditInfo = (LinearLayout) findViewById(R.id.company_home_edit_info);
		mLinearEditLottery = (LinearLayout) findViewById(R.id.company_home_edit_lottery);
		mLinearEditAddProduct = (LinearLayout) findViewById(R.id.company_home_add_product);
		mLinearEditProduct = (LinearLayout) findViewById(R.id.company_home_edit_product);
		mPassRevisell = (LinearLayout) findViewById(R.id.company_pasrevisell);
		mCartell = (LinearLayout) findViewById(R.id.company_cartell);
		// Only a local is needed here because this row is never touched again after its listener
		// is set.
		LinearLayout mConll = (LinearLayout) findViewById(R.id.company_home_concerned);
		mLinearEditInfo.setOnClickListener(onClick);
		mLinearEditLottery.setOnClickListener(onClick);
		mLinearEditAddProduct.setOnClickListener(onClick);
		mLinearEditProduct.setOnClickListener(onClick);
		mPassRevisell.setOnClickListener(onClick);
		mCartell.setOnClickListener(onClick);
		mConll.setOnClickListener(onClick);
	}

	private void initExits() {
		mLinearContent = (LinearLayout) findViewById(R.id.company_home_content);
		mLinearContent.setOnClickListener(onClick);
	}

	/**
	 * One listener serves every clickable row and dispatches on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.company_home_collect:
				Intent intent3 = new Intent(mContext, CompanyCollectActivity.class);
				intent3.putExtra("return", userBusinessesObject.sReturn);
				intent3.putExtra("sCity", userBusinessesObject.sCity);
				startActivity(intent3);
				break;

			case R.id.company_home_prize_list:
				startActivity(new Intent(mContext, CompanyLotteryListActivity.class));
				break;

			case R.id.company_home_concerned:
				startActivity(new Intent(mContext, CompanyConActivity.class));
				break;

			case R.id.company_home_add_product:
				startActivity(new Intent(mContext,CompanyProductAddActivity.class));
				break;

			case R.id.company_home_edit_product:
				startActivity(new Intent(mContext,CompanyProductManageActivity.class));
				break;

			case R.id.company_home_edit_lottery:
				startActivity(new Intent(mContext,CompanyLotteryEditActivity.class));
				break;

			case R.id.company_home_content:
				// Login state is cleared and saved before the login screen opens, so it starts
				// logged out.
				clearCache();
				skipToLogin();
				break;

			case R.id.company_home_edit_info:
				Intent intent = new Intent(mContext, CompanyInfoEditActivity.class);
				intent.putExtra("item", userBusinessesObject);
				// Started for a result so onActivityResult can reload the profile once editing
				// returns RESULT_OK.
				startActivityForResult(intent, R.id.requestcode_editinfo_refresh);
				break;

			case R.id.company_pasrevisell:
				Intent intent2 = new Intent(mContext, WebViewActivity.class);
				String url = getUrl();
				intent2.putExtra("url", url);
				// The page is also started for a result, which reloads the profile the same way.
				startActivityForResult(intent2, R.id.requestcode_pasrevise_refresh);
				break;
				
			case R.id.company_cartell :
				Intent intent4 = new Intent(mContext, BusinessBuildeCostActivity.class);
				// Mode 1 and the contact fields come from the loaded profile; the receiving screen
				// decides how they are used.
				intent4.putExtra("mTitleMode", 1);
				intent4.putExtra("linkMan", userBusinessesObject.sTrueName);
				intent4.putExtra("id", userBusinessesObject.sUid);
				intent4.putExtra("title",userBusinessesObject.sTitle);
				intent4.putExtra("phone",userBusinessesObject.sPhone);
				intent4.putExtra("imgpath",userBusinessesObject.sLogo);
				startActivity(intent4);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * With no login key the result is only the base page path; otherwise the URL-encoded key
	 * follows as the loginkey query value. For example, a key containing a space is sent with a
	 * plus sign in its place.
	 */
	private String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.merchant.example" + "/client/edit_pwd_cmp");
		if (!CommonUtil.isNull(ManageData.mConfigObject.sLoginKey)) {
			try {
				final String loginkey = URLEncoder.encode(ManageData.mConfigObject.sLoginKey, "UTF-8");
				sb.append("?loginkey=");
				sb.append(loginkey);
				// Version code and client name are appended as they stand, directly after the
				// encoded key.
				sb.append(ManageData.mConfigObject.VERSION_CODE);
				sb.append(ManageData.mConfigObject.CLIENT_NAME);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Finishing removes this screen, so going back from the login screen does not return here.
	 */
	private void skipToLogin() {
		mApplicationUtil.ToastShow(mContext, "2131230951");
		startActivity(new Intent(mContext, UserLoginActivity.class));
		finish();
	}

	/**
	 * Resets the same shared config fields that a forced re-login clears, also resets the login
	 * type, and saves so the logout persists.
	 */
	private void clearCache() {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sLoginId = 0;
		ManageData.mConfigObject.myHead = "";
		ManageData.mConfigObject.iLoginType = -1;
		ManageData.mConfigObject.save();
	}

	private void startCompanyInfoRunnable() {
		// The callback is attached only once; later calls just refresh the request fields and run
		// it again.
		if (mCompanyInfoRunnable == null) {
			mCompanyInfoRunnable = new CompanyInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(final Message msg) {
					switch (msg.what) {
					// Codes 0 and 14 and any unknown code take the same retry path. With the count
					// starting at 1, a load that keeps failing runs five times in total, with the
					// count reaching 5, before the screen finishes and shows the message carried
					// in msg.obj.
					case 0:
					case 14:
						if (mRunnCount < 5) {
							mRunnCount++;
							startCompanyInfoRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					case 1:
						// Success path: the profile is stored, its logo is loaded asynchronously
						// with -1 as the last argument, and its text fields fill the header before
						// the dialog is hidden.
						userBusinessesObject  = (CompanyInfoObject) msg.obj;
						mCompanyId = userBusinessesObject.sUid;
						ApplicationUtil.getManageData();
						ManageData.mAsynImageLoader.showImageAsyn(mCompanyLogo, userBusinessesObject.sLogo,-1);
						mCompanyName.setText(userBusinessesObject.sTitle);
						mCompanySaleProducts.setText(userBusinessesObject.sService);
						mCompanyEndTime.setText(userBusinessesObject.sEndTime);
						mCompanyEndDay.setText(userBusinessesObject.sEndDay);
						mCompanyCredit.setText(userBusinessesObject.sCredit);
						mCompanyFocus.setText(userBusinessesObject.sCollect_num);
						mCustomProgressDialog.hide();
						break;
					// Code 123 clears the stored login key, id, login flag and head, saves them,
					// closes the screen and tells the user to log in again.
					case 123:
						ManageData.mConfigObject.sLoginKey = "";
						ManageData.mConfigObject.sLoginId = 0;
						ManageData.mConfigObject.bIsLogin = false;
						ManageData.mConfigObject.myHead = "";
						ManageData.mConfigObject.save();
						finish();
						mApplicationUtil.ToastShow(mContext, "请重新登录！");
						break;
					default:
						if (mRunnCount < 5) {
							mRunnCount++;
							startCompanyInfoRunnable();
						} else {
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						break;
					}
				}
			});
		}
		// The key is read at each start, so a reload always sends the current stored login key.
		mCompanyInfoRunnable.mOperation = "info";
		mCompanyInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		new Thread(mCompanyInfoRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here covers exits where the dialog was never hidden, such as after the last
		// failed load.
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean flag = true;
		// An action below 1 is ACTION_DOWN, so only the back key's down event opens the exit
		// dialog and is consumed; its up event and all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < 1) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				DialogUtil.getINTERNAL().showOkCancel(mContext, 0, R.string.Dialog_Exit_Business_Title, 
						R.string.Dialog_Exit_Business_Content,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// Confirming clears and saves the login state and closes
										// the screen without opening the login screen.
										clearCache();
										finish();
									}
								});
				flag = true;
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any result other than RESULT_OK leaves the shown profile as it is.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case R.id.requestcode_editinfo_refresh:
			case R.id.requestcode_pasrevise_refresh:
				startCompanyInfoRunnable();
				break;

			default:
				break;
			}
		}
	}
	
}
