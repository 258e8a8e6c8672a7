// Stand-in for the Baidu map SDK: keeps the map status, the added markers (getMarkers) and lines
// (getPolylines) and the shown InfoWindow (getInfoWindow) so they can be checked; clickMarker plays a
// tap on a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12f);
	private OnMarkerClickListener mMarkerListener;
	private InfoWindow mInfoWindow;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public Object getLocationConfigeration() {
		return null;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlay.mMap = this;
		if (overlay instanceof Marker) {
			mMarkers.add((Marker) overlay);
		} else if (overlay instanceof Polyline) {
			mPolylines.add((Polyline) overlay);
		}
		return overlay;
	}

	void remove(Overlay overlay) {
		mMarkers.remove(overlay);
		mPolylines.remove(overlay);
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public List<Polyline> getPolylines() {
		return mPolylines;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	/**
	 * clickMarker has no counterpart in the SDK: it calls the listener directly as a tap would,
	 * and gives false when no listener is set.
	 */
	public boolean clickMarker(Marker marker) {
		return mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public Projection getProjection() {
		return new Projection(mStatus, mView.getWidth(), mView.getHeight());
	}
}
