/*
 * Lets the user rename a product category: the id and current name come from the launching intent
 * and the name is shown in an editable field. On submit, an empty field is rejected; otherwise a
 * background runnable is filled with the login key, new name, id and the operation "update", then
 * run on a new thread. The runnable reports back through refreshUI. A result of 1 returns
 * RESULT_OK and closes the screen; any other result shows msg.obj as a toast. The progress dialog
 * is shown before the thread starts and hidden in that callback.
 */
package com.sytanex.android.ui.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.ConvenientShowCatRunnable;
import com.sytanex.android.ui.util.CommonUtil;

public class CompanyProductUpdateActivity extends BaseActivity {

	private EditText mCatName;

	private Button mBackBtn;
	private Button mCatBtn;

	private ConvenientShowCatRunnable mConvenientUpdateCatRunnable;
	private CustomProgressDialog mCustomProgressDialog;
	
	private String mId;
	private String mName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		// The layout must be set before fillData, because findViewById returns null until then and
		// the listener setup would throw.
		setContentView(R.layout.activity_company_product_update_cat);
		fillData();
	}
	
	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}

	private void fillData() {
		initTitle();
		initHead();
		initContent();
	}

	private void initTitle() {
		mBackBtn = (Button) findViewById(R.id.company_product_update_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}
	
	private void initHead() {
		mCatName = (EditText) findViewById(R.id.company_product_update_cat_name);
		mCatName.setOnKeyListener(CommonUtil.onKey);
		mCatBtn = (Button) findViewById(R.id.company_product_update_cat_btn);
		mCatBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		// Both extras are required: with no extras getExtras() returns null, and a missing key
		// makes get() return null, so toString() throws in either case.
		mId = getIntent().getExtras().get("id").toString();
		mName = getIntent().getExtras().get("name").toString();
		mCatName.setText(mName);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.company_product_update_back_btn:
				finish();
				break;
			case R.id.company_product_update_cat_btn:
				checkNull();
				break;
			}
		}
	};

	
	/**
	 * 查询空
	 */
	private void checkNull() {
		// Only a zero-length field is rejected; text made only of spaces has length of at least 1
		// and is sent.
		if(mCatName.getText().length()<1){
			mApplicationUtil.ToastShow(mContext, "2131231219");
			mCatName.requestFocus();
		}else {
			startCompanyUpdateProductCatRunnable();
		}
	}
	
	/**
	 * 企业修改产品分类接口
	 */
	private void startCompanyUpdateProductCatRunnable() {
		// The runnable is built once and reused, so each submit overwrites its public fields and
		// starts a new thread on the same instance.
		if (mConvenientUpdateCatRunnable == null) {
			mConvenientUpdateCatRunnable = new ConvenientShowCatRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							// Value 1 is the only success case; the default branch calls toString
							// on msg.obj, so failure messages must carry a non-null obj.
							switch (msg.what) {
							case 1:
								mApplicationUtil.ToastShow(mContext, "修改成功");
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
							}
							// Runs after both branches, including after finish(), so the dialog
							// never stays up once a result arrives.
							mCustomProgressDialog.hide();
						}
			});
		}
		mCustomProgressDialog.show();
		mConvenientUpdateCatRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mConvenientUpdateCatRunnable.mName = mCatName.getText().toString();
		mConvenientUpdateCatRunnable.mId = mId;
		mConvenientUpdateCatRunnable.mOperation = "update";
		new Thread(mConvenientUpdateCatRunnable).start();
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
