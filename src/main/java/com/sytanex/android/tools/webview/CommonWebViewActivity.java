/*
 * Shows a web page in a CustomWebView; the page address comes from the intent extra "url", and the
 * optional "title" extra fills the header until the page's own title replaces it. Web navigation
 * and the activity share the back controls. The hardware back key and the header's right button
 * both step back through the page history first. When no history is left, the back key closes the
 * activity at once, while the right button needs two taps within two seconds. The
 * CustomWebViewClient callbacks show the progress dialog when a page starts and hide it when the
 * page finishes or fails.
 */
package com.sytanex.android.tools.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebView;
import com.sytanex.android.ui.custom.CustomWebViewClient;

public class CommonWebViewActivity extends BaseActivity
{

    /**
     * Alias for the activity, used to create the progress dialog and to show the error toast.
     */
    private Context       mContext = this;

    private TextView      mTopTitle;

    private Button        mPostBtn;

    private CustomWebView mCustomWebView;

    private String mUrl;

    private String mTitle = "";

    private CustomWebViewClient mCustomWebViewClient;

    private CustomProgressDialog mCustomProgressDialog;


    /**
     * One listener serves both header buttons, which are told apart by their view id.
     */
    private View.OnClickListener onClick                  = new View.OnClickListener()
                                                           {

                                                               @Override
                                                               public void onClick(View v)
                                                               {
                                                                   switch (v.getId())
                                                                   {
                                                                       case R.id.common_top_back_btn:
                                                                           finish();
                                                                           break;
                                                                       case R.id.common_top_post_btn:
                                                                           // The right button moves back through the page
                                                                           // history first, and only calls exit() once the
                                                                           // first page is reached.
                                                                           if (mCustomWebView.canGoBack())
                                                                           {
                                                                               mCustomWebView.goBack();
                                                                           } else
                                                                           {
                                                                               exit();
                                                                           }
                                                                           break;
                                                                   }
                                                               }
                                                           };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url_common);
        fillData();
    }


    private void fillData()
    {
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);


        // With no extras, mUrl stays null and mTitle stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A caller that passes extras must include "url", because toString() is called on it
            // without a null check.
            mUrl = bundle.get("url").toString();
            Object title = bundle.get("title");
            if (title != null)
            {
                mTitle = title.toString();
            }
        }
        // The header must be set up before initContent(), which starts the page load, because
        // onPageFinished writes to mTopTitle.
        initHeader();
        initContent();
    }

    private void initHeader()
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mBackBtn.setOnClickListener(onClick);
        mTopTitle.setText(mTitle);

        mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
        mPostBtn.setVisibility(View.VISIBLE);
        mPostBtn.setOnClickListener(onClick);
        // The right button starts with the "back" label, and exit() and mHandler switch it between
        // this label and "close".
        mPostBtn.setText("返回");
    }

    private void initContent()
    {
        mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
        // Zoom and wide viewport are turned off, so pages are laid out at the view's own width
        // with no pinch or zoom buttons.
        mCustomWebView.getSettings().setSupportZoom(false);
        mCustomWebView.getSettings().setBuiltInZoomControls(false);
        mCustomWebView.getSettings().setUseWideViewPort(false);


        // Downloads are not handled in the page; the download URL is passed to whatever app
        // handles an ACTION_VIEW intent for it.
        mCustomWebView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mCustomWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                ((CustomWebView) view).setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
            }
        });

        mCustomWebViewClient = new CustomWebViewClient(new CustomWebViewClient.IWebViewClient()
        {
            @Override
            public void onPageFinished(String url)
            {
                mCustomProgressDialog.hide();
                // The loaded page's title replaces the title passed in the intent.
                mTopTitle.setText(mCustomWebView.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                mCustomProgressDialog.show(10000L);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every clicked link loads inside this same view, and returning true stops the
                // system from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl)
            {
                // The dialog is hidden on error too, so a failed load does not leave it on screen.
                mCustomProgressDialog.hide();
                mApplicationUtil.ToastShow(mContext, "网站链接错误，请重试");
            }


        });

        mCustomWebView.setWebViewClient(mCustomWebViewClient);
        mCustomWebView.loadUrl(mUrl);
    }



    /**
     * Requires two taps to close. The first tap sets isExit, schedules a reset 2000 ms later and
     * relabels the button "close". A second tap while isExit is still true finishes the activity.
     * For example, taps at 0 s and 1.5 s close it, but a tap at 2.5 s only arms it again, because
     * the reset has already run.
     */
    public void exit()
    {

        if (!isExit)
        {
            isExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
            mPostBtn.setText("关闭");
        } else
        {
            finish();
        }
    }

    private boolean isExit = false;
    /**
     * Created with no looper argument, so it runs on the thread that builds the activity, which
     * lets handleMessage change the button safely. The message contents are ignored: any message
     * clears the armed exit and restores the "back" label.
     */
    Handler         mHandler  = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            isExit = false;
            mPostBtn.setText("返回");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts as true, so both back-key cases below consume the event.
        boolean ret = true;
        // The back key first steps back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustomWebView.canGoBack())
        {
            mCustomWebView.goBack();
        }
        else if (event.getAction() < 1 && event.getKeyCode() == 4)
        {
            // Reached only when no history is left. An action below 1 is ACTION_DOWN and key code
            // 4 is KEYCODE_BACK, so a back press closes the activity directly, without the two-tap
            // exit.
            finish();
        } else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed and the web view destroyed before super.onDestroy(), so neither
        // outlives the activity.
        mCustomProgressDialog.dismiss();
        mCustomWebView.destroy();
        super.onDestroy();
    }
}
