// Stand-in for the Baidu map SDK: a bubble view shown at a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View mView;
	private final LatLng mPosition;
	private final OnInfoWindowClickListener mListener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		mView = view;
		mPosition = position;
		mListener = listener;
	}

	public View getView() {
		return mView;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** Plays a tap on the bubble. */
	public void click() {
		if (mListener != null) {
			mListener.onInfoWindowClick();
		}
	}
}
