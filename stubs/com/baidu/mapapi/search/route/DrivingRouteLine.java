// Stand-in for the Baidu map SDK's route search: a driving route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	DrivingRouteLine(DrivingStep step) {
		super(step);
	}

	public static class DrivingStep extends RouteStep {
		DrivingStep(LatLng from, LatLng to, String instructions) {
			super(from, to, instructions);
		}

		public String getInstructions() {
			return mInstructions;
		}
	}
}
