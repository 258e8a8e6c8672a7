// Stand-in for the Baidu map SDK's route search: a walking route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	WalkingRouteLine(WalkingStep step) {
		super(step);
	}

	public static class WalkingStep extends RouteStep {
		WalkingStep(LatLng from, LatLng to, String instructions) {
			super(from, to, instructions);
		}

		public String getInstructions() {
			return mInstructions;
		}
	}
}
