// Stand-in for the Tencent street view SDK: overlay on a street view (the app supplies none).
package com.tencent.street.overlay;

public abstract class ItemizedOverlay {
}
