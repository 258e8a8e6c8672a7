package com.sytanex.android.ui.activity.mapshow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.MapObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * Route from the device position to a business ("latitude", "longitude"). "linetype" is the
 * index in R.array.LotteryBusinessInfo: 0 drive, 1 transit, 2 walk. Previous and next step
 * between the start and the end point.
 */
public class ShowRouteActivity extends BaseActivity {
	private final static String mTag = "ShowRouteActivity";

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;

	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_user_ico);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.map_shopping_ico);

	private String[] mLineAry;
	private Button[] mLineBtns;
	private TextView mTitle;
	/** 0 起点（我的位置），1 终点（商家） */
	private LatLng[] mNodes;
	private String[] mNodeTitles = { "我的位置", "目的地" };
	private int mNodeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_route);
		fillData();
	}

	private void fillData() {
		findViewById(R.id.common_top_back_btn).setOnClickListener(onClick);
		mTitle = (TextView) findViewById(R.id.common_top_title);
		mLineAry = getResources().getStringArray(R.array.LotteryBusinessInfo);
		mLineBtns = new Button[] { (Button) findViewById(R.id.tools_route_drive),
				(Button) findViewById(R.id.tools_route_transit), (Button) findViewById(R.id.tools_route_walk) };
		for (Button btn : mLineBtns) {
			btn.setOnClickListener(onClick);
		}
		findViewById(R.id.tools_route_pre).setOnClickListener(onClick);
		findViewById(R.id.tools_route_next).setOnClickListener(onClick);

		MapObject myLocation = ManageData.getMapInfo();
		mNodes = new LatLng[] {
				new LatLng(CommonUtil.strToDouble(myLocation.sLatitude, 0),
						CommonUtil.strToDouble(myLocation.sLongitude, 0)),
				new LatLng(CommonUtil.strToDouble(getIntent().getStringExtra("latitude"), 0),
						CommonUtil.strToDouble(getIntent().getStringExtra("longitude"), 0)) };

		mMapView = (MapView) findViewById(R.id.common_tools_route_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.addOverlay(new MarkerOptions().position(mNodes[0]).icon(bdA).zIndex(0));
		mBaiduMap.addOverlay(new MarkerOptions().position(mNodes[1]).icon(bdB).zIndex(1));

		setLineType(getIntent().getIntExtra("linetype", 0));
		showNode(0);
	}

	/**
	 * 选中的出行方式
	 */
	private void setLineType(int type) {
		for (int i = 0; i < mLineBtns.length; i++) {
			mLineBtns[i].setSelected(i == type);
		}
		mTitle.setText(mLineAry[type]);
	}

	/**
	 * 地图移到第 index 个点并弹出它的名称
	 */
	private void showNode(int index) {
		mNodeIndex = index;
		MapStatus mMapStatus = new MapStatus.Builder().target(mNodes[index]).zoom(16.0f).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

		View popView = getLayoutInflater().inflate(R.layout.custom_baidumap_popview, null);
		((TextView) popView.findViewById(R.id.map_bubbleTitle)).setText(mNodeTitles[index]);
		mBaiduMap.showInfoWindow(new InfoWindow(popView, mNodes[index], new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		}));
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.tools_route_drive:
				setLineType(0);
				break;
			case R.id.tools_route_transit:
				setLineType(1);
				break;
			case R.id.tools_route_walk:
				setLineType(2);
				break;
			case R.id.tools_route_pre:
				if (mNodeIndex > 0)
					showNode(mNodeIndex - 1);
				break;
			case R.id.tools_route_next:
				if (mNodeIndex < mNodes.length - 1)
					showNode(mNodeIndex + 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		bdA.recycle();
		bdB.recycle();
	}
}
