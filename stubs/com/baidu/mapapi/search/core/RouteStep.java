// Stand-in for the Baidu map SDK's route search: one step of a route, its points and its instruction.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class RouteStep {
	private final List<LatLng> mWayPoints;
	protected final String mInstructions;

	protected RouteStep(LatLng from, LatLng to, String instructions) {
		mWayPoints = Arrays.asList(from, to);
		mInstructions = instructions;
	}

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}
}
