package com.sytanex.android.ui.custom;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Forwards possible result points found while decoding to the viewfinder
 * view so it can draw feedback.
 */
public final class CustomViewFinderResultPointCallback implements
		ResultPointCallback {

	private final CustomViewFinderView viewfinderView;

	public CustomViewFinderResultPointCallback(
			CustomViewFinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// Each candidate point goes straight to the viewfinder view, which decides how to keep and
		// draw it.
		viewfinderView.addPossibleResultPoint(point);
	}

}
