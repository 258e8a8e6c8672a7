// Stand-in for the Baidu location SDK. start() delivers one fix to the
// registered listeners on the main thread. The fix comes from Java system properties:
// baidu.location.lat, baidu.location.lng, baidu.location.city, baidu.location.citycode,
// baidu.location.addr; without lat/lng a fix with no coordinates, city or address is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private static BDLocation currentFix() {
		String lat = System.getProperty("baidu.location.lat");
		String lng = System.getProperty("baidu.location.lng");
		if (lat == null || lng == null) {
			return new BDLocation(0, 0, null, null, null);
		}
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng), System.getProperty("baidu.location.city"),
				System.getProperty("baidu.location.citycode"), System.getProperty("baidu.location.addr"));
	}
}
