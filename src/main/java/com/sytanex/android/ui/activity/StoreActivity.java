/*
 * Shows a store page in a web view, narrowed by a price menu, a supplier menu and a search box.
 * onCreate fetches the price options on a background runnable. Its callback fills the price labels
 * and then builds the title bar, both popup menus and the two web views. The local loading page in
 * mWebView2 finishes first, and that finish starts the remote page in mWebView; a later finish
 * swaps the views. Filter and search changes call the page's shop_obj.init2 with escaped arguments
 * instead of reloading, while custom-scheme links from the page show progress or open product and
 * order screens.
 */
package com.sytanex.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.StoreFilterObject;
import com.sytanex.android.tools.msc.MscSpeakModel;
import com.sytanex.android.ui.custom.CustomPopMune;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.StoreFilterRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreActivity
        extends BaseActivity {
    /**
     * Tag passed to every CommonUtil.systemOutLog call in this class.
     */
    private static String mTag = "StoreActivity";
    /**
     * Request code given to CommonUtil.startVoiceCall and matched again in onActivityResult.
     */
    public static final int REQUEST_VOICE = 1;
    /**
     * Price menu labels, null until the filter fetch's callback fills them, so initFilter must
     * only run after that callback.
     */
    private String PriAry[] = null; // 价格
    /**
     * The index of the chosen label becomes supStr, except index 0, which maps to "-1".
     */
    private String SupAry[] = {"不限", "官方", "城市运营中心", "小区服务站"};// 商家

    /**
     * Price value sent to the page, "-1" until a price entry with a matching sHidden is chosen.
     */
    private String priStr = "-1";
    private Button priBtn;
    private String supStr = "-1";
    private Button supBtn;
    /**
     * True while the local loading page is the one expected to finish; the first onPageFinished
     * clears it and starts the remote load.
     */
    private boolean isLoading = true; // 网页加载需要放在判断后面
    /**
     * Set by showErrorMess and cleared by refreshWeb; while set, every page callback keeps only
     * the error layout visible.
     */
    private boolean isError = false;
    private CustomPopMune popMenu1;
    private CustomPopMune popMenu2;
    private StoreFilterRunnable mStoFilRunnable;
    /**
     * Keeps a second fetch from starting while one is in flight; refreshUI releases it after
     * success or after the last failed retry.
     */
    private boolean mStoFilRunnableLock; // 保持独占锁
    /**
     * Fetched price entries, kept so a chosen label can be mapped back to its sHidden value.
     */
    private List<StoreFilterObject> mlist;
    private CustomWebViewHtml mWebView, mWebView2;
    private CustomProgressDialog mCustomDialogSearch; // 搜索
    private CustomProgressDialog mCustomProgressDialog;
    private LinearLayout netError;
    /**
     * Null until the search dialog is first shown, so it also marks whether the dialog's views
     * have been built.
     */
    private Window win;
    /**
     * Base address; getWebContent appends the filter, city, community, version and timestamp
     * parameters.
     */
    private static final String homeUrl = "http://www.shop-portal.example/view/waphtml/shop/index.html?client=android";
    private ImageButton mSearchClear;
    private LinearLayout mSearchLayout;
    private EditText mSearchEditText; // 搜索EditText
    private ImageButton mSearchBtn; // 搜索
    /**
     * Last submitted search text, passed as the third argument to shop_obj.init2.
     */
    private String mSearchKey; // 搜索关键词
    private LinearLayout mSearchDefLayout;
    private TextView mSearchDefTextView; // 上次搜索内容
    private ImageButton mVoiceBtn;
    private ImageButton mVoiceBtn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVar must run before getStoreFilterRunnable, because the fetch immediately shows
        // mCustomProgressDialog.
        super.onCreate(savedInstanceState);
        initVar();
        setContentView(R.layout.activity_store);
        // The rest of the screen is built only after the price list arrives, through refreshUI
        // calling fillData.
        getStoreFilterRunnable();
    }

    private void initVar() {
        // The general dialog can be dismissed with back; the search dialog uses the search layout
        // and is shown only from the title search button.
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
        mCustomProgressDialog.setBackCanncel(true);
        mCustomDialogSearch = CustomProgressDialog.createDialog(mContext,
                CustomProgressDialog.ModelType.mSearchLayout);
    }

    private void getStoreFilterRunnable() {
        if (!mStoFilRunnableLock) {
            mStoFilRunnableLock = true;
            mCustomProgressDialog.show();
            // The runnable is created once and reused, so refreshUI's retries start new threads on
            // this same object and its counter survives between attempts.
            if (mStoFilRunnable == null) {
                mStoFilRunnable = new StoreFilterRunnable(
                        new IRefreshUIContainer() {
                            // Failure counter for the fetch; it lives in the callback object, so
                            // it is not reset between retries.
                            int i = 0;

                            @Override
                            public void refreshUI(Message msg) {
                                // what 1 carries the price list in obj; any other value counts as
                                // a failed attempt.
                                switch (msg.what) {
                                    case 1:
                                        mlist = (List<StoreFilterObject>) msg.obj;
                                        if (mlist != null && !mlist.isEmpty()) {

                                            // For example, three entries whose sShow are A, B and
                                            // C give the menu labels {A, B, C} in the same order.
                                            int siz = mlist.size();
                                            PriAry = new String[siz];
                                            for (int i = 0; i < siz; i++) {
                                                StoreFilterObject sfo = mlist
                                                        .get(i);
                                                PriAry[i] = sfo.sShow;
                                            }
                                        } else {
                                            // A null or empty list still yields a one-entry menu,
                                            // so initFilter always has labels to add.
                                            PriAry = new String[]{"不限"};
                                        }
                                        break;

                                    default:
                                        // The first two failures restart the runnable and return
                                        // early, leaving the dialog up and the lock held; the
                                        // third failure falls back to the one-entry menu, so at
                                        // most three attempts are made.
                                        i++;
                                        if (i >= 3) {
                                            PriAry = new String[]{"不限"};
                                        } else {
                                            new Thread(mStoFilRunnable).start();
                                            return;
                                        }
                                        break;
                                }
                                // Reached after success or after giving up: the dialog goes away,
                                // the lock is released and the UI is built.
                                mCustomProgressDialog.hide();
                                mStoFilRunnableLock = false;
                                fillData();
                            }
                        });

            }
            // Set on each call from this method before the thread starts; retries from refreshUI
            // do not set it again.
            mStoFilRunnable.requestUrlType = 1;
            new Thread(mStoFilRunnable).start();
        }
    }

    /**
     * Order matters: initFilter needs PriAry, and initWeb loads the loading page whose finish
     * starts the remote page.
     */
    private void fillData() {
        initTitle();
        initFilter();
        initWeb();
    }

    /**
     * Maps the chosen label back to the first price entry with the same sShow; if nothing matches
     * or the list is empty, priStr keeps its previous value, for example "-1" with the one-entry
     * fallback menu.
     */
    private OnItemClickListener popmenuItemClickListener1 = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            popMenu1.setPosition(position); // 设置索引
            String category = ((Adapter) parent.getAdapter())
                    .getItem(position).toString(); // 选中的文本值
            if (mlist == null || mlist.isEmpty()) { // 以防万一

            } else {
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).sShow.equals(category)) {
                        priStr = mlist.get(i).sHidden;
                        break;
                    }
                }
            }
            // The page re-filters itself through its script function with both current filters, so
            // the URL is not reloaded.
            mWebView.clearCache(true);
            mWebView.loadUrl("javascript:shop_obj.init2('" + escapeJsString(priStr)
                    + "','" + escapeJsString(supStr) + "')");
            priBtn.setText(category); // 刷新按钮文字
            popMenu1.dismiss(); // 使菜单消失

        }
    };
    /**
     * For example, choosing the third supplier label (index 2) sends "2", while the first label
     * sends "-1".
     */
    private OnItemClickListener popmenuItemClickListener2 = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            popMenu2.setPosition(position); // 设置索引
            String category = ((Adapter) parent.getAdapter())
                    .getItem(position).toString(); // 选中的文本值
            for (int i = 0; i < SupAry.length; i++) {
                if (SupAry[i].equals(category)) {
                    supStr = "" + i;
                    if (i == 0) {// 不限
                        supStr = "-1";
                    }
                    break;
                }
            }
            mWebView.clearCache(true);
            mWebView.loadUrl("javascript:shop_obj.init2('" + escapeJsString(priStr)
                    + "','" + escapeJsString(supStr) + "')");

            supBtn.setText(category); // 刷新按钮文字
            popMenu2.dismiss(); // 使菜单消失

        }
    };

    /**
     * Makes a value safe to place inside a single-quoted script literal in a javascript: URL.
     * String.valueOf turns null into the text "null". Example: it's a<b becomes it\'s a\x3cb. The
     * percent sign becomes a hex escape, so the URL never holds a raw percent. The two Unicode
     * line separators are escaped because they would end a script string.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Both menus use the same item layout; the price menu is filled from PriAry, and the supplier
     * menu from the fixed SupAry.
     */
    private void initFilter() {
        popMenu1 = new CustomPopMune(mContext,
                R.layout.adapter_convenient_catlist_chose,
                R.layout.custom_popmenu_item);
        popMenu1.addItems(PriAry);
        popMenu1.setOnItemClickListener(popmenuItemClickListener1); // 设置子项监听方法

        popMenu2 = new CustomPopMune(mContext,
                R.layout.adapter_convenient_distancelist_chose,
                R.layout.custom_popmenu_item);
        popMenu2.addItems(SupAry);
        popMenu2.setOnItemClickListener(popmenuItemClickListener2); // 设置子项监听方法

        priBtn = (Button) findViewById(R.id.store_price);
        supBtn = (Button) findViewById(R.id.store_supplier);
        priBtn.setOnClickListener(onClick);
        supBtn.setOnClickListener(onClick);
    }

    /**
     * Shared by the title buttons and both filter buttons, and dispatched on the clicked view's
     * id.
     */
    private OnClickListener onClick = new OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.store_price:
                    popMenu1.showAsDropDown(v);
                    break;
                case R.id.store_supplier:
                    popMenu2.showAsDropDown(v);
                    break;
                case R.id.common_top_back_btn:
                    finish();
                    break;
                case R.id.common_top_post_btn:
                    if (mCustomDialogSearch != null) {
                        mCustomDialogSearch.show();
                        // Both builders run on the first show only and store the dialog's views in
                        // fields that later shows reuse.
                        if (win == null) {// 仅首次显示时初始化搜索界面
                            win = mCustomDialogSearch.getWindow();
                            win.setGravity(Gravity.TOP);
                            win.setLayout(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            builderSearchUI();
                            builderVoiceUI();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Sets up the back button, the title text and the search button, which is otherwise hidden.
     */
    private void initTitle() {
        Button bckbtn = (Button) findViewById(R.id.common_top_back_btn);
        bckbtn.setOnClickListener(onClick);
        ((TextView) findViewById(R.id.common_top_title)).setText("服务站");
        Button searchbtn = (Button) findViewById(R.id.common_top_post_btn);
        searchbtn.setBackgroundResource(R.drawable.search_btn);
        searchbtn.setVisibility(View.VISIBLE);
        searchbtn.setOnClickListener(onClick);

    }

    /**
     * Both web views share one client, so its callbacks tell the states apart by isError and
     * isLoading, not by which view called.
     */
    private void initWeb() {
        mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
        mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
        netError = (LinearLayout) findViewById(R.id.net_error);
        // Tapping the error layout clears the cache and restarts the load through the loading
        // page.
        netError.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                mWebView.clearCache(true);
                refreshWeb();
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        mWebView2.setWebViewClient(mWebViewClient);
        mWebView2.loadUrl("file:///android_asset/Public/loading.html");

    }

    /**
     * Resetting both flags means the loading page's next finish makes onPageFinished call
     * getWebContent again.
     */
    private void refreshWeb() {

        isError = false;
        isLoading = true;
        mWebView2.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mWebView2.loadUrl("file:///android_asset/Public/loading.html");

    }

    /**
     * Example: with supStr "2" and priStr "-1", the URL gets &type=2, the city id, &price=-1 and
     * the community id. VERSION_CODE is then appended directly, followed by a timestamp so each
     * load has a distinct URL. The view stays hidden until onPageFinished shows it.
     */
    private void getWebContent() {
        mWebView.stopLoading();
        String url = homeUrl + "&type=" + supStr + "&city="
                + ManageData.mConfigObject.sCityId + "&price=" + priStr
                + "&community_id=" + ManageData.mConfigObject.sCommunityId;
        mWebView.setVisibility(View.GONE);
        mWebView.loadUrl(url + ManageData.mConfigObject.VERSION_CODE
                + "&rand=" + CommonUtil.getTimeStamp());
    }

    WebViewClient mWebViewClient = new WebViewClient() {

        // The URL is re-read from ISO-8859-1 bytes as UTF-8 before matching. htmlIsError is
        // checked first and closes the screen. Each custom prefix is stripped and the rest is
        // handed to a helper. Returning true on every path means the web view never navigates by
        // itself, and unmatched links are ignored. Any exception from decoding or the helpers is
        // only logged.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "shouldOverrideUrlLoading方法 url --> " + url);
            try {
                url = new String(url.getBytes("ISO-8859-1"), "UTF-8");
                if (htmlIsError(url)) {
                    finish();
                } else if (url.contains("sytanex://shopIndex")) {

                    showPop(url.replace("sytanex://shopIndex::", ""));
                } else if (url.contains("sytanex://shopShow")) {
                    jumpProduct(url.replace("sytanex://shopShow::", ""));
                } else if (url.contains("sytanex://shopOrder")) {
                    jumpOrderListPage(url.replace("sytanex://shopOrder::", ""));
                }
            } catch (Exception e) {
                CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag,
                        "html返回约定方式错误！");
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The failing view is hidden right away, and showErrorMess then hides the other view
            // and raises the error flag.
            mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
            view.setVisibility(View.GONE);
            showErrorMess();
        }

        // Stopping both views and setting isError keeps any later start or finish callback from
        // showing a page over the error layout.
        private void showErrorMess() {
            isError = true;
            mWebView.stopLoading();
            mWebView2.stopLoading();
            mWebView.setVisibility(View.GONE);
            mWebView2.setVisibility(View.GONE);
            netError.setVisibility(View.VISIBLE);
        }

        // The text after the prefix is split by CommonUtil.strToMap on "::". A submit value of 7
        // shows the progress dialog with 20000 as its argument; any other value hides it.
        private void showPop(String url) {
            HashMap<String, String> hm = CommonUtil.strToMap(url, "::");
            int id = Common.objectToInteger(hm.get("submit"));
            switch (id) {
                case 7:
                    mCustomProgressDialog.show(20000);
                    break;

                default:
                    mCustomProgressDialog.hide();
                    break;
            }
            hm.clear();
        }

        // The product id is passed as an int extra.
        private void jumpProduct(String url) {
            HashMap<String, String> hm = CommonUtil.strToMap(url, "::");
            int id = Common.objectToInteger(hm.get("id"));
            Intent intent = new Intent(mContext, StoreInfoActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            hm.clear();
        }

        private void jumpOrderListPage(String url) {
            HashMap<String, String> hm = CommonUtil.strToMap(url, "::");
            int id = Common.objectToInteger(hm.get("id"));
            Intent intent = new Intent(mContext, StoreOrderActivity.class);
            // StoreOrderActivity reads the id with getStringExtra.
            intent.putExtra("id", String.valueOf(id));
            startActivity(intent);
            hm.clear();
        }

        // Only the error layout's visibility changes here; page visibility is decided in
        // onPageFinished.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "onPageStarted方法 url --> " + url);
            if (isError) {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            } else {
                netError.setVisibility(View.GONE);
            }
        }

        // The finished view is shown first, and then one of three cases follows. On an error, only
        // the error layout shows. If the loading page finished, isLoading is cleared and the
        // remote load starts. Otherwise the remote page has finished, so it is shown and the
        // loading view is hidden.
        public void onPageFinished(WebView webView, String url) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "onPageFinished方法 url --> " + url);
            webView.setVisibility(View.VISIBLE);
            if (isError) {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            } else if (isLoading) {
                isLoading = false;
                getWebContent();
            } else {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // The dialogs exist from onCreate, but the web views may still be null if the screen
        // closes before the price list arrives.
        mCustomProgressDialog.dismiss();
        mCustomDialogSearch.dismiss();
        // 网页在筛选数据加载完成后才初始化
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mWebView2 != null) {
            mWebView2.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs once, on the first show of the search dialog; every view is looked up inside that
     * dialog, not in the activity layout.
     */
    private void builderSearchUI() {
        mSearchClear = (ImageButton) mCustomDialogSearch
                .findViewById(R.id.search_main_clear_btn);
        mSearchClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
            }
        });
        mSearchLayout = (LinearLayout) mCustomDialogSearch
                .findViewById(R.id.search_main_layout);
        mSearchEditText = (EditText) mCustomDialogSearch
                .findViewById(R.id.search_main_text);
        mSearchEditText.setOnKeyListener(CommonUtil.onKey);
        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard opens whenever the edit box gains focus, including through
                // hiddenOrShowSearch(false).
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchEditText, 0);
                }
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchBtn = (ImageButton) mCustomDialogSearch
                .findViewById(R.id.search_main_btn);
        // Empty input does nothing. Otherwise the summary row shows the text, the keyboard closes,
        // and the page is searched with the current filters plus the keyword as a third argument.
        // The search dialog is then hidden.
        mSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {// 搜索按钮
                String str = mSearchEditText.getText().toString();
                if (str.length() >= 1) {
                    mCustomProgressDialog.show(1000);
                    // hiddenOrShowSearch(true) clears the edit box, so the text is written back on
                    // the following lines.
                    hiddenOrShowSearch(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mSearchEditText.getWindowToken(), 0);
                    mSearchDefTextView.setText(str);
                    mSearchEditText.setText(str);
                    mSearchKey = str;
                    mWebView.clearCache(true);
                    try {
                        // 转义关键词，避免破坏JS字符串
                        String escapedKey = escapeJsString(mSearchKey);
                        mWebView.loadUrl("javascript:shop_obj.init2('"
                                + escapeJsString(priStr) + "','" + escapeJsString(supStr)
                                + "','" + escapedKey + "')");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCustomDialogSearch.hide();
                }
            }
        });
        mSearchDefLayout = (LinearLayout) mCustomDialogSearch
                .findViewById(R.id.search_def_layout);
        mSearchDefTextView = (TextView) mCustomDialogSearch
                .findViewById(R.id.search_def_text);
        mSearchDefTextView.setText(mSearchKey);
        mSearchEditText.setText(mSearchKey);
        // Tapping the summary row switches back to the editable layout.
        mSearchDefTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenOrShowSearch(false);
            }
        });
    }

    private String mAppid = "YOUR_IFLYTEK_APP_ID";
    private RecognizerDialog isrDialog2;

    /**
     * Two voice paths are set up. When the config flag bIsVoice is false, the system-intent button
     * is hidden and disabled, and the recognizer dialog is created for the second button. When it
     * is true, isrDialog2 stays null and the second button's click does nothing.
     */
    private void builderVoiceUI() {
        mVoiceBtn = (ImageButton) mCustomDialogSearch
                .findViewById(R.id.search_btn_voice);
        mVoiceBtn2 = (ImageButton) mCustomDialogSearch
                .findViewById(R.id.search_btn_voice2);
        if (!ManageData.mConfigObject.bIsVoice) {
            mVoiceBtn.setVisibility(View.GONE);
            mVoiceBtn.setEnabled(false);
            // 初始化讯飞引擎
            isrDialog2 = new RecognizerDialog(mContext, "appid="
                    + mAppid);
            if (isrDialog2 != null) {
                mVoiceBtn2.setVisibility(View.VISIBLE);
                mVoiceBtn2.setEnabled(true);
            }
        }
        mVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognition result comes back through onActivityResult under REQUEST_VOICE.
                CommonUtil.startVoiceCall(StoreActivity.this,
                        StoreActivity.REQUEST_VOICE);
            }
        });
        mVoiceBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The engine and sample rate are set again on each click, and each click installs
                // a new listener with its own empty result holder.
                if (isrDialog2 != null) {
                    /** 设置识别方式，vsearch为语义 */
                    isrDialog2.setEngine("vsearch", null, null);
                    isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
                    isrDialog2.show();// 开始识别，并设置监听器
                    isrDialog2.setListener(new RecognizerDialogListener() {
                        // Holds the text from the first non-null result batch of this recognition
                        // session.
                        MscSpeakModel data = new MscSpeakModel();

                        @Override
                        public void onResults(
                                ArrayList<RecognizerResult> results,
                                boolean isLast) {
                            // The batch's texts are joined in order and marks are stripped, but
                            // only while speakString is still null, so later batches are ignored.
                            if (results != null) {
                                StringBuilder builder = new StringBuilder();
                                for (RecognizerResult recognizerResult : results) {
                                    builder.append(recognizerResult.text);
                                }
                                if (data.speakString == null) {
                                    data.speakString = String.valueOf(builder);
                                    // 去除除文字外的标点符号
                                    data.speakString = CommonUtil
                                            .strRemoveMark(data.speakString);
                                }
                            }
                        }

                        @Override
                        public void onEnd(SpeechError error) {
                            // Non-empty text replays the manual path: the summary-row tap opens
                            // the edit layout, the text is set, and the search button is tapped.
                            // The dialog is dismissed only on this path.
                            if (data.speakString != null
                                    && !data.speakString.equals("")) {
                                mSearchDefTextView.performClick();
                                mSearchEditText.setText(data.speakString);
                                mSearchBtn.performClick();
                                isrDialog2.dismiss();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * true shows the summary row and clears the edit box; false shows the edit layout and focuses
     * it, which opens the keyboard through the focus listener.
     */
    private void hiddenOrShowSearch(boolean hidden) {
        if (!hidden) {
            mSearchDefLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
            mSearchEditText.requestFocus();
        } else {
            mSearchDefLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
            mSearchEditText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are skipped. A voice result with RESULT_OK and data takes the first
        // entry of the result list and follows the same path as the recognizer dialog's onEnd.
        if (resultCode != RESULT_CANCELED)// 如果不是返回键
            switch (requestCode) {
                case REQUEST_VOICE:// 获取语音识别结果
                    if (resultCode == RESULT_OK && null != data) {
                        mSearchDefTextView.performClick();
                        String content = data.getStringArrayListExtra(
                                RecognizerIntent.EXTRA_RESULTS).get(0);
                        mSearchEditText.setText(content);
                        mSearchBtn.performClick();
                    }
                    break;
                default:
                    break;
            }
    }

}
