/*
 * Shows a map centred on a stored location, with markers for a serialized list passed in the
 * intent extra "mOverlayList". fillData parses the stored longitude and latitude strings and reads
 * the list. Only when the list is non-null does it set up the header and the map, so mMapView
 * otherwise stays null, which the lifecycle methods check. initOverlay adds a marker for each item
 * of type 1 (at the stored position) or type 2 (at the item's own coordinates) and uses the list
 * index as the zIndex. A tap on a marker reads that zIndex back as the list index to fill an info
 * window drawn just above the marker.
 */
package com.sytanex.android.ui.activity.mapshow;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.OverlayItemObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class ShowOverlayActivity extends BaseActivity {

	MapView mMapView = null;
	BaiduMap mBaiduMap = null;

	/**
	 * fillData always replaces these defaults before any map code reads them.
	 */
	private double mCoordLong_Loction = 106.525265;// 经度
	private double mCoordLat_Loction = 29.556651;// 纬度

	/**
	 * Created when the activity is constructed and recycled in onDestroy, after which they must
	 * not be drawn.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_user_ico);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.map_xiaoqu_ico);
	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.map_shopping_ico);

	private TextView textView1;
	private ImageView logo;

	protected LayoutInflater mInflater = null;

	private InfoWindow mInfoWindow;
	
	public ArrayList<OverlayItemObject> mOverlayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_route_overlay);
		fillData();
	}

	private void fillData() {
		Bundle mBundle = getIntent().getExtras();
		// Double.valueOf throws NumberFormatException for non-numeric text and
		// NullPointerException for null, so the stored map info must hold numeric strings.
		mCoordLong_Loction = Double.valueOf(ManageData.getMapInfo().sLongitude);
		mCoordLat_Loction = Double.valueOf(ManageData.getMapInfo().sLatitude);
		if(mBundle!=null){
			// Without extras, or without this key, the list stays null and only the bare layout is
			// shown.
			mOverlayList = (ArrayList<OverlayItemObject>) mBundle.getSerializable("mOverlayList");
		}
		if(mOverlayList!=null){
			initHeader();
			initContent();
		}
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		((TextView) findViewById(R.id.common_top_title)).setText("小区位置");
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initContent() {
		mMapView = (MapView) findViewById(R.id.common_tools_route_map);
		mBaiduMap = mMapView.getMap();
		
		// initOverlay replaces this status right away with one centred on the stored location at
		// zoom 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f); 
		mBaiduMap.setMapStatus(msu);
		
		mBaiduMap.getLocationConfigeration();
		
		//覆盖物接口
		initOverlay();

		mBaiduMap.setOnMarkerClickListener(onMarker);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 地图覆盖物
	 */
	public void initOverlay() {
		
		LatLng cenpt = new LatLng(mCoordLat_Loction, mCoordLong_Loction);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(16.0f).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		if(mOverlayList==null) return;
		
		// The zIndex is the list position, not a marker count, so the tap lookup stays correct
		// when items are skipped. For example, with items typed [2, 3, 1], markers get zIndex 0
		// and 2, and item 1 gets no marker.
		for (int i = 0; i < mOverlayList.size(); i++) {
			OverlayItemObject o = mOverlayList.get(i);
			switch (o.sType) {
			// Type 1 ignores the item's own coordinates and uses the stored location from
			// fillData.
			case 1:
				LatLng llA = new LatLng(mCoordLat_Loction, mCoordLong_Loction);
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(i);
				mBaiduMap.addOverlay(ooA);
				break;
			case 2:
				LatLng llB = new LatLng(o.sLatitude, o.sLongitude);
				OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdB).zIndex(i);
				mBaiduMap.addOverlay(ooB);
				break;
			}
		}

	}

	/**
	 * 地图弹泡
	 */
	private BaiduMap.OnMarkerClickListener onMarker = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(final Marker marker) {
			
			View popView = mInflater.inflate(R.layout.custom_baidumap_popview, null);
			
			textView1 = (TextView) popView.findViewById(R.id.map_bubbleTitle);
			logo = (ImageView) popView.findViewById(R.id.map_bubbleImv);
			
			logo.setImageResource(R.drawable.photo_load);
			
			// This relies on initOverlay setting zIndex to the item's list index.
			int i = marker.getZIndex();
			
			//图片
			String img = mOverlayList.get(i).sImg;
			// For an empty or "false" image, only the item whose title matches the fixed string
			// below gets the user picture; any other item keeps the placeholder set above. A null
			// sTitle would throw here.
			if (CommonUtil.isNull(img) || "false".equals(img)) {
				if(mOverlayList.get(i).sTitle.equals("我的位置")){
					logo.setImageResource(R.drawable.usermorenpic);
				}
			}else {
				ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(logo, img, -1);
			}

			textView1.setText(mOverlayList.get(i).sTitle);
			textView1.setSingleLine(false);

			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			// Screen y grows downward, so subtracting moves the anchor up. A marker at screen y
			// 500 gets its bubble anchored at y 453, above the icon.
			p.y -= 47;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

			InfoWindow.OnInfoWindowClickListener listener = null;
			// Every branch installs a listener that only hides the window, so tapping any bubble
			// closes it.
			switch (i) {
			case 0:
				listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				break;
			case 1:
				listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				break;
			default:
				listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				break;
			}

			mInfoWindow = new InfoWindow(popView, llInfo, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
			// Returning true marks the marker click as handled.
			return true;
		}
	};

	@Override
	protected void onPause() {
		// the map view only exists when an overlay list was passed in
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view exists only when initContent ran, so every lifecycle forward checks it for
		// null.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
	}
}
