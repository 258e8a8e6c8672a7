// Stand-in for the Baidu map SDK's route search: a route and its steps.
package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final List<T> mSteps;

	protected RouteLine(T step) {
		mSteps = Collections.singletonList(step);
	}

	public List<T> getAllStep() {
		return mSteps;
	}
}
