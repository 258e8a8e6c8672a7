package com.sytanex.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.ApplicationUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 浏览器View
 */
public class CustomWebView extends WebView 
{
	private static final String mTag = "CustomWebView";
	private boolean mIsLoading = false;
	
	/**
	 * Static, so the reflective lookup runs once, in the first instance constructed.
	 */
	private static boolean mBoMethodsLoaded = false;
	
	private static Method mOnPauseMethod = null;
	private static Method mOnResumeMethod = null;
	private static Method mSetFindIsUp = null;
	private static Method mNotifyFindDialogDismissed = null;
	
	/**
	 * Starts at 100 so a fresh view reports itself complete until a caller sets otherwise.
	 */
	private int mProgress = 100;
	private String mLoadedUrl;
	
	private Context mContext;
	private ManageData mManageData;
	
	public CustomWebView(Context context) 
	{
		super(context);
		mContext = context;
		mManageData = ApplicationUtil.getManageData();
		initializeOptions();
		loadMethods();
	}
	
	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mManageData = ApplicationUtil.getManageData();
		initializeOptions();
		loadMethods();
	}
	
	public void initializeOptions()
	{
		WebSettings settings = getSettings();
		// Flags are read when this runs, so later config changes apply only if initializeOptions
		// is called again.
		settings.setJavaScriptEnabled(ManageData.mConfigObject.bBrowserJsEnable);
		settings.setLoadsImagesAutomatically(ManageData.mConfigObject.bBrowserAutoImageEnable);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		settings.setPluginsEnabled(ManageData.mConfigObject.bBrowserFlashEnable);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportMultipleWindows(false);
		setLongClickable(true);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setDrawingCacheEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void loadUrl(String url) 
	{
		// url must be non-null; byte count equals char count only when every char encodes to one
		// byte in the default charset (UTF-8 on Android), so only such URLs are normalised.
		if (url.getBytes().length == url.length()) {
			mLoadedUrl = url.startsWith("https://") ? url : "http://" + url.replace("http://", "");
		} else {
			mLoadedUrl = url;
		}
		super.loadUrl(mLoadedUrl);
	}
	
	public void setProgress(int progress)
	{
		mProgress = progress;
	}
	
	@Override
	public int getProgress()
	{
		// Returns the caller-reported value, not the WebView's own progress.
		return mProgress;
	}
	
	public String getLoadedUrl()
	{
		return mLoadedUrl;
	}
	
	public void notifyPageStarted()
	{
		mIsLoading = true;
	}
	
	public void notifyPageFinished()
	{
		// Finishing forces progress to 100 whatever was last reported.
		mProgress = 100;
		mIsLoading = false;
	}
	
	public boolean isLoading()
	{
		return mIsLoading;
	}
	
	public void resetLoadedUrl()
	{
		// getLoadedUrl returns null until the next loadUrl.
		mLoadedUrl = null;
	}
	
	private void loadMethods()
	{
		// Each pair is looked up in its own try, so one pair failing does not stop the other; a
		// failure nulls both methods of that pair.
		if (mBoMethodsLoaded == false)
		{
			try
			{
				mOnPauseMethod = WebView.class.getMethod("onPause");
				mOnResumeMethod = WebView.class.getMethod("onResume");
			}
			catch (SecurityException ex)
			{
				Log.e(mTag, "loadMethods Error: " + ex.getMessage());
				mOnPauseMethod = null;
				mOnResumeMethod = null;
			}
			catch (NoSuchMethodException ex)
			{
				Log.e(mTag, "loadMethods Error: " + ex.getMessage());
				mOnPauseMethod = null;
				mOnResumeMethod = null;
			}
			try
			{
				mSetFindIsUp = WebView.class.getMethod("setFindIsUp", boolean.class);
				mNotifyFindDialogDismissed = WebView.class.getMethod("notifyFindDialogDismissed");
			}
			catch (SecurityException ex)
			{
				mSetFindIsUp = null;
				mNotifyFindDialogDismissed = null;
				Log.e(mTag, "loadMethods Error: " + ex.getMessage());
			}
			catch (NoSuchMethodException ex)
			{
				mSetFindIsUp = null;
				mNotifyFindDialogDismissed = null;
				Log.e(mTag, "loadMethods Error: " + ex.getMessage());
			}
			// Set even after failed lookups, so they are not retried.
			mBoMethodsLoaded = true;
		}
	}
	
	public void doOnPause()
	{
		// A method not found leaves this call a silent no-op.
		if (mOnPauseMethod != null)
		{
			try
			{
				mOnPauseMethod.invoke(this);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(mTag, "doOnPause Error: " + ex.getMessage());
			}
			catch (IllegalAccessException ex)
			{
				Log.e(mTag, "doOnPause Error: " + ex.getMessage());
			}
			catch (InvocationTargetException ex)
			{
				// Exceptions thrown inside the invoked method arrive wrapped here and are logged,
				// not rethrown.
				Log.e(mTag, "doOnPause Error: " + ex.getMessage());
			}
		}
	}
	
	public void doOnResume()
	{
		if (mOnResumeMethod != null)
		{
			try
			{
				mOnResumeMethod.invoke(this);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(mTag, "doOnResume Error: " + ex.getMessage());
			}
			catch (IllegalAccessException ex)
			{
				Log.e(mTag, "doOnResume Error: " + ex.getMessage());
			}
			catch (InvocationTargetException ex)
			{
				Log.e(mTag, "doOnResume Error: " + ex.getMessage());
			}
		}
	}
	
	public void doSetFindIsUp(boolean value)
	{
		if (mSetFindIsUp != null)
		{
			try
			{
				// value is boxed to Boolean for the reflective call.
				mSetFindIsUp.invoke(this, value);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(mTag, "doSetFindIsUp Error: " + ex.getMessage());
			}
			catch (IllegalAccessException ex)
			{
				Log.e(mTag, "doSetFindIsUp Error: " + ex.getMessage());
			}
			catch (InvocationTargetException ex)
			{
				Log.e(mTag, "doSetFindIsUp Error: " + ex.getMessage());
			}
		}
	}
	
	public void doNotifyFindDialogDismissed()
	{
		if (mNotifyFindDialogDismissed != null)
		{
			try
			{
				mNotifyFindDialogDismissed.invoke(this);
			}
			catch (IllegalArgumentException ex)
			{
				Log.e(mTag, "doNotifyFindDialogDismissed Error: " + ex.getMessage());
			}
			catch (IllegalAccessException ex)
			{
				Log.e(mTag, "doNotifyFindDialogDismissed Error: " + ex.getMessage());
			}
			catch (InvocationTargetException ex)
			{
				Log.e(mTag, "doNotifyFindDialogDismissed Error: " + ex.getMessage());
			}
		}
	}
}
