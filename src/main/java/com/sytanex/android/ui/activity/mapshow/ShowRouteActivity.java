/*
 * Plans a route on a Baidu map from the device's location to an end point given in the intent, by
 * drive, transit or walk. setLineType clears the drawn route and starts a search. The callback for
 * the selected mode passes the result to showRoute, which draws start and end markers and a
 * polyline through the steps' way points. showNode then centres the map on one step and shows its
 * instructions in an info window. mRoute stays null until a route arrives, and the step buttons
 * check it.
 */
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.MapObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Route from the device position to a business ("latitude", "longitude"). "linetype" is the
 * index in R.array.LotteryBusinessInfo: 0 drive, 1 transit, 2 walk. The Baidu route search plans
 * it; the route is drawn, and previous and next step through its steps.
 */
public class ShowRouteActivity extends BaseActivity {
	private final static String mTag = "ShowRouteActivity";

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private RoutePlanSearch mSearch = null;

	/**
	 * Marker icons are kept for the activity's life and recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_user_ico);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.map_shopping_ico);

	private String[] mLineAry;
	private Button[] mLineBtns;
	private TextView mTitle;
	/** 终点（商家） */
	private LatLng mEnd;
	/** 检索到的路线，没有时为null */
	private RouteLine<?> mRoute;
	/** 画出的路线：起点、终点和线 */
	private List<Overlay> mRouteOverlays = new ArrayList<Overlay>();
	/**
	 * Index of the shown step in mRoute's step list; only showNode sets it.
	 */
	private int mNodeIndex = 0;
	/** 当前选中的出行方式 */
	private int mLineType = -1;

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

		// The end point arrives as two string extras, which are parsed into coordinates.
		mEnd = new LatLng(CommonUtil.strToDouble(getIntent().getStringExtra("latitude"), 0),
				CommonUtil.strToDouble(getIntent().getStringExtra("longitude"), 0));

		mMapView = (MapView) findViewById(R.id.common_tools_route_map);
		mBaiduMap = mMapView.getMap();
		mSearch = RoutePlanSearch.newInstance();
		// The listener is set before setLineType starts the first search.
		mSearch.setOnGetRoutePlanResultListener(onGetRoute);

		// The type is used as an index into mLineAry, and any value other than 0 or 1 searches a
		// walking route.
		setLineType(getIntent().getIntExtra("linetype", 0));
	}

	/**
	 * 选中的出行方式：去掉上一条路线，从我的位置到商家检索
	 */
	private void setLineType(int type) {
		// Set before searching, so the callbacks compare results against the newly chosen mode.
		mLineType = type;
		for (int i = 0; i < mLineBtns.length; i++) {
			mLineBtns[i].setSelected(i == type);
		}
		mTitle.setText(mLineAry[type]);
		// The last route's overlays are removed and mRoute is cleared, so the step buttons prompt
		// until the new search returns.
		for (Overlay overlay : mRouteOverlays) {
			overlay.remove();
		}
		mRouteOverlays.clear();
		mRoute = null;
		mBaiduMap.hideInfoWindow();

		MapObject myLocation = ManageData.getMapInfo();
		// 还没有定位到：再点出行方式时重新检索
		if (myLocation.sCity == null) {
			mApplicationUtil.ToastShow(mContext, R.string.Lottery_Company_Info_Route_Use_Handle_Resh);
			return;
		}
		PlanNode stNode = PlanNode.withLocation(new LatLng(CommonUtil.strToDouble(myLocation.sLatitude, 0),
				CommonUtil.strToDouble(myLocation.sLongitude, 0)));
		PlanNode enNode = PlanNode.withLocation(mEnd);
		if (type == 0) {
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
		} else if (type == 1) {
			// Only the transit search takes a city, taken from the config.
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(ManageData.mConfigObject.sCity).to(enNode));
		} else {
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
		}
	}

	/**
	 * 检索结果：画出第一条路线并显示第一步，没有路线时提示
	 */
	private void showRoute(SearchResult result, List<? extends RouteLine<?>> lines) {
		// Any error other than NO_ERROR shows a toast and leaves mRoute null.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			mApplicationUtil.ToastShow(mContext, R.string.Lottery_Company_Info_Route_NoSearchLine);
			return;
		}
		// Only the first route line is used.
		mRoute = lines.get(0);
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : mRoute.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		// The start marker goes at the first way point of the first step and the end marker at the
		// last way point of the last step. The zIndex puts the end above the start, and the
		// overlays are collected so setLineType can remove them.
		mRouteOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(bdA).zIndex(0)));
		mRouteOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(bdB).zIndex(1)));
		mRouteOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(points)));
		showNode(0);
	}

	/**
	 * 地图移到路线的第 index 步并在气泡里显示它的说明
	 */
	private void showNode(int index) {
		mNodeIndex = index;
		// The step buttons keep the index in range: previous only above 0, next only below the
		// last step.
		RouteStep step = mRoute.getAllStep().get(index);
		String instructions;
		// Each mode has its own step class; the last branch casts any other step to a walking
		// step.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			instructions = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			instructions = ((TransitRouteLine.TransitStep) step).getInstructions();
		} else {
			instructions = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		}
		// The map centres on the step's first way point at zoom 16.
		LatLng point = step.getWayPoints().get(0);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16.0f).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

		View popView = getLayoutInflater().inflate(R.layout.custom_baidumap_popview, null);
		((TextView) popView.findViewById(R.id.map_bubbleTitle)).setText(instructions);
		mBaiduMap.showInfoWindow(new InfoWindow(popView, point, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				// Tapping the bubble closes it.
				mBaiduMap.hideInfoWindow();
			}
		}));
	}

	private OnGetRoutePlanResultListener onGetRoute = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			// A result for a mode other than the selected one is dropped.
			if (mLineType == 2)
				showRoute(result, result.getRouteLines());
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			if (mLineType == 1)
				showRoute(result, result.getRouteLines());
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (mLineType == 0)
				showRoute(result, result.getRouteLines());
		}
	};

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
				// Before a route exists, a toast asks the user to pick a mode; at the first step
				// previous does nothing.
				if (mRoute == null)
					mApplicationUtil.ToastShow(mContext, R.string.Lottery_Company_Info_Route_LineChoose);
				else if (mNodeIndex > 0)
					showNode(mNodeIndex - 1);
				break;
			case R.id.tools_route_next:
				if (mRoute == null)
					mApplicationUtil.ToastShow(mContext, R.string.Lottery_Company_Info_Route_LineChoose);
				else if (mNodeIndex < mRoute.getAllStep().size() - 1)
					showNode(mNodeIndex + 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// The MapView is paused and resumed along with the activity.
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
		// The search is released first, then the map view, and the icons after super.onDestroy.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
		bdA.recycle();
		bdB.recycle();
	}
}
