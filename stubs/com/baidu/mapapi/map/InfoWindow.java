// Stand-in for the Baidu map SDK: a bubble view shown at a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View mView;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		mView = view;
	}

	public View getView() {
		return mView;
	}
}
