// Stand-in for the Baidu map SDK's route search: a transit route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	TransitRouteLine(TransitStep step) {
		super(step);
	}

	public static class TransitStep extends RouteStep {
		TransitStep(LatLng from, LatLng to, String instructions) {
			super(from, to, instructions);
		}

		public String getInstructions() {
			return mInstructions;
		}
	}
}
