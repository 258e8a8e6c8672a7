// Stand-in for the Baidu map SDK's route search (RoutePlanSearch); it knows no roads or lines. It
// answers each search from the two points it is given, on the main thread: the straight way from
// start to end as one step, its length computed from the coordinates (a sphere of the Earth's
// equatorial radius) and told in the step's instruction. Start and end at the same point give
// ST_EN_TOO_NEAR, a transit search without a city RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		String way = way(result, option.mFrom.mLocation, option.mTo.mLocation, "驾车行驶");
		if (way != null) {
			result.mLines.add(new DrivingRouteLine(new DrivingRouteLine.DrivingStep(option.mFrom.mLocation, option.mTo.mLocation, way)));
		}
		deliver(result);
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		TransitRouteResult result = new TransitRouteResult();
		String way = way(result, option.mFrom.mLocation, option.mTo.mLocation, "乘车");
		if (option.mCity == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else if (way != null) {
			result.mLines.add(new TransitRouteLine(new TransitRouteLine.TransitStep(option.mFrom.mLocation, option.mTo.mLocation, way)));
		}
		deliver(result);
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		WalkingRouteResult result = new WalkingRouteResult();
		String way = way(result, option.mFrom.mLocation, option.mTo.mLocation, "步行");
		if (way != null) {
			result.mLines.add(new WalkingRouteLine(new WalkingRouteLine.WalkingStep(option.mFrom.mLocation, option.mTo.mLocation, way)));
		}
		deliver(result);
		return true;
	}

	public void destroy() {
		mListener = null;
	}

	/** Sets the result's error; the instruction of the straight way, or null when there is none. */
	private static String way(SearchResult result, LatLng from, LatLng to, String how) {
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		long metres = Math.round(2 * 6378137 * Math.asin(Math.sqrt(h)));
		if (metres == 0) {
			result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
			return null;
		}
		result.error = SearchResult.ERRORNO.NO_ERROR;
		return "从起点" + how + metres + "米到达终点";
	}

	private void deliver(final SearchResult result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				} else if (result instanceof DrivingRouteResult) {
					mListener.onGetDrivingRouteResult((DrivingRouteResult) result);
				} else if (result instanceof TransitRouteResult) {
					mListener.onGetTransitRouteResult((TransitRouteResult) result);
				} else {
					mListener.onGetWalkingRouteResult((WalkingRouteResult) result);
				}
			}
		});
	}
}
