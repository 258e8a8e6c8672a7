// Stand-in for the Tencent street view SDK (no street view service here): showStreetView reports on
// the main thread, after returning, that there is no street view for the point (onDataError).
package com.tencent.street;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.street.map.basemap.GeoPoint;

public class StreetViewShow {
	private static final StreetViewShow sInstance = new StreetViewShow();

	public static StreetViewShow getInstance() {
		return sInstance;
	}

	public void showStreetView(Context context, GeoPoint center, int radius, final StreetViewListener listener,
			int heading, float pitch, String key) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDataError();
			}
		});
	}

	public void destory() {
	}
}
