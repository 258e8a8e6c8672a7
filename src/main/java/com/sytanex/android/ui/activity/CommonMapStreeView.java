/*
 * An activity that shows a street-view panorama at the coordinates passed in the launching Intent.
 * onCreate sets the layout and runs initVar, which starts the StreetViewShow request with this
 * activity as listener, and then runs initView, which looks up the container and the placeholder
 * image. The listener callbacks finish the work. onViewReturn adds the delivered view to the
 * container on the UI thread and onLoaded makes it visible, while the error callbacks show a
 * placeholder drawable instead. onDestroy releases the shared StreetViewShow instance.
 */
package com.sytanex.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;
import com.tencent.street.StreetViewListener;
import com.tencent.street.StreetViewShow;
import com.tencent.street.map.basemap.GeoPoint;
import com.tencent.street.overlay.ItemizedOverlay;

public class CommonMapStreeView extends BaseActivity implements StreetViewListener{

    private static String mTag = "CommonMapStreeView";

    private ViewGroup mView;
    private View mStreetView;
    /**
     * Position in integer millionths of a degree, built once in initVar from the Intent
     * coordinates.
     */
    private GeoPoint center;
    private String coord_x;
    private String coord_y;

    private ImageView noinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_streetview);
        initVar();
        initView();
    }

    private void initView() {
        mView = (LinearLayout) findViewById(R.id.layout);
        noinfo = (ImageView) findViewById(R.id.noinfo);
        mApplicationUtil.ToastShow(this,"\u8bf7\u7a0d\u540e\uff0c\u6b63\u5728\u52a0\u8f7d\u8857\u666f\uff01");

        findViewById(R.id.top_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       finish();
                    }
                });
    }

    private void initVar() {
        coord_x=getIntent().getStringExtra("coord_x");
        coord_y=getIntent().getStringExtra("coord_y");

        // coord_y becomes the first GeoPoint argument and coord_x the second, each shifted by a
        // fixed offset, scaled by 1e6 and truncated by the int cast. For example, coord_x
        // "116.40647" becomes about 116400000. A missing or non-numeric extra makes Double.valueOf
        // throw here, during onCreate.
        center = new GeoPoint((int)((Double.valueOf(coord_y)-0.006)*1e6),(int)((Double.valueOf(coord_x)-0.00647)*1e6));
        StreetViewShow.getInstance().showStreetView(CommonMapStreeView.this, center, 100, this,-170,0f, Constants.SOSO_APP_KEY);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public ItemizedOverlay getOverlay() {
        // Returning null adds no overlay items to the street view.
        return null;
    }
    @Override
    public void onAuthFail() {
        CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "\u9274\u6743\u5931\u8d25\uff01");
        noinfo.setImageResource(R.drawable.no_streetview);
        noinfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataError() {
        CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "\u53d1\u751f\u6570\u636e\u89e3\u6790\u9519\u8bef\uff01");
        noinfo.setImageResource(R.drawable.no_streetview);
        noinfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaded() {
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag,"\u8857\u666f\u52a0\u8f7d\u5b8c\u6bd5\uff01");
        // The placeholder is hidden directly, and only the street view's visibility change is
        // posted to the UI thread.
        noinfo.setVisibility(View.GONE);

        /**设置显示界面*/
        runOnUiThread(new Runnable(){  
            @Override  
            public void run() {   
                // mStreetView is the view that onViewReturn stored on the UI thread.
                mStreetView.setVisibility(View.VISIBLE);
            }  
        });

    }
    @Override
    public void onNetError() {
        CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "onNetError() \u53d1\u751f\u7f51\u7edc\u9519\u8bef");
        noinfo.setImageResource(R.drawable.no_streetview);
        noinfo.setVisibility(View.VISIBLE);
    }
    @Override
    public void onViewReturn(final View v) {
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "onViewReturn() \u83b7\u53d6\u5230\u5bf9\u5e94\u7684\u8857\u666fView");
        noinfo.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {  
             @Override  
             public void run() {
                 // The view is stored and attached inside the posted Runnable, so the container is
                 // only changed from the UI thread.
                 mStreetView = v;
                 mView.addView(mStreetView);
             }  
        });
    }
    @Override
    protected void onDestroy() {
        // Releases the shared StreetViewShow singleton before the activity is torn down.
        StreetViewShow.getInstance().destory();
        super.onDestroy();
    }
}
