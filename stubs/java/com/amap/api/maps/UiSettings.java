// Stand-in for the AMap (Gaode) maps SDK's UiSettings, which can't be had. The stand-in map draws
// no zoom controls, so the setting is only kept.
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
