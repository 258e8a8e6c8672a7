// Stand-in for the Tencent street view SDK: callbacks of StreetViewShow.
package com.tencent.street;

import android.view.View;

import com.tencent.street.overlay.ItemizedOverlay;

public interface StreetViewListener {
	ItemizedOverlay getOverlay();

	void onAuthFail();

	void onDataError();

	void onLoaded();

	void onNetError();

	void onViewReturn(View v);
}
