/*
 * Sets up a WebView for showing HTML pages. Both constructors keep the context, take the
 * ManageData from ApplicationUtil, and then apply the same fixed settings. JavaScript, automatic
 * image loading and plugins follow flags read from the static ManageData.mConfigObject at
 * construction time. Zoom, scrollbars and multiple windows are turned off, and an app cache of 8
 * MB is enabled.
 */
package com.sytanex.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.ApplicationUtil;

public class CustomWebViewHtml extends WebView {
	/*********************************************** Members Start *************************************************/
	private static final String mTag = "CustomWebViewHtml";
	private Context mContext;
	private ManageData mManageData;

	/*********************************************** Members End ***************************************************/

	/*********************************************** Constructor Start *********************************************/
	public CustomWebViewHtml(Context context) {
		// Both constructors do the same steps, so a view made in code and one inflated from XML
		// end up configured alike. initializeOptions comes after super because getSettings needs
		// the constructed WebView.
		super(context);
		this.mContext = context;
		this.mManageData = ApplicationUtil.getManageData();
		initializeOptions();
	}

	public CustomWebViewHtml(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mManageData = ApplicationUtil.getManageData();
		initializeOptions();
	}

	/*********************************************** Constructor End ***********************************************/

	/*********************************************** override Start ************************************************/
	@Override
	public void setVisibility(int visibility) {
		// The view is redrawn only when it becomes VISIBLE, so content changed while hidden is
		// painted at once. GONE and INVISIBLE only pass through to super.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			this.invalidate();
		}
	}

	/*********************************************** override End **************************************************/

	/*********************************************** protected方法 Start **********************************************/
	@SuppressWarnings("deprecation")
	protected void initializeOptions() {
		WebSettings settings = getSettings();
		// These flags are read once here, so changing the config later does not reconfigure views
		// that already exist.
		settings.setJavaScriptEnabled(ManageData.mConfigObject.bBrowserJsEnable);
		settings.setBuiltInZoomControls(false);
		settings.setLoadsImagesAutomatically(ManageData.mConfigObject.bBrowserAutoImageEnable);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(false);
		settings.setAppCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// 8 * 1024 * 1024 = 8,388,608 bytes, the cap for the application cache enabled above.
		int cacheSize = 8 * 1024 * 1024;

		settings.setAppCacheMaxSize(cacheSize);
		// setRenderPriority and setPluginsEnabled are deprecated WebSettings calls, which is why
		// the method carries @SuppressWarnings.
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setPluginsEnabled(ManageData.mConfigObject.bBrowserFlashEnable);
		// Installs a default WebChromeClient with no custom chrome callbacks added.
		setWebChromeClient(new WebChromeClient());
	}
	/*********************************************** protected方法 End ************************************************/
}
