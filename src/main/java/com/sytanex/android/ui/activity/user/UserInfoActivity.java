/*
 * Shows the user's personal information page in a CustomWebView, loading a server URL built from
 * the stored login key, the client version code and name, and a timestamp. A progress bar follows
 * the page's loading progress, and links open inside the same view. Leaving by the title-bar back
 * button or the system back key sets RESULT_OK before finishing.
 */
package com.sytanex.android.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomWebView;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * 用户个人信息界面
 */
public class UserInfoActivity extends BaseActivity  {
	  private CustomWebView mCustomWebView;
	  private WebViewClient mWebViewClient;
	  private ProgressBar mProgressBar;
	  private String mUrl;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_user_info);
		fillData();
	}
    /**
     * 初始化变量
     */
	private void initVar() 
	{
	}
    /**
     * 填充数据
     */
	private void  fillData() 
    {
    	initTitle();
    	initContent();
    }
    /**
     * 初始化标题
     */
    private void  initTitle() 
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        //设置标题栏返回键监听
        mBackBtn.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onFinishRefresh();
            }
        });
        
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mTopTitle.setText(R.string.User_Personal_Information);
    }
    private void initContent() 
    {
		// The login key goes in as a query parameter; the version code and client name are
		// appended later at load time, with no separators added between them.
		mUrl="http://www.app-host.example/client/c_index&loginkey="+ManageData.mConfigObject.sLoginKey;

		mProgressBar = (ProgressBar)findViewById(R.id.web_progress_bar);
		mProgressBar.setMax(100);
		
		mCustomWebView = (CustomWebView)findViewById(R.id.web_browser);		
		mCustomWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				((CustomWebView) view).setProgress(newProgress);
				mProgressBar.setProgress(mCustomWebView.getProgress());
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every link itself rather than passing it
				// to another app.
				return false;
			}
		};
		
		mCustomWebView.setWebViewClient(mWebViewClient);
		// The rand timestamp changes on every load, so each request URL differs from earlier ones.
		mCustomWebView.loadUrl(mUrl+ManageData.mConfigObject.VERSION_CODE+ManageData.mConfigObject.CLIENT_NAME+"&rand="+ CommonUtil.getTimeStamp());
    }
    
    @Override
    public void onBackPressed() 
    {
    	// onFinishRefresh already sets RESULT_OK and calls finish(); super.onBackPressed runs
    	// after the result is in place.
    	onFinishRefresh();
    	super.onBackPressed();
    }
	private void onFinishRefresh() 
	{
    	Intent data = new Intent();
    	setResult(RESULT_OK, data);
    	finish();
	}
}
