// Stand-in for the Baidu map SDK: base of the options that addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
