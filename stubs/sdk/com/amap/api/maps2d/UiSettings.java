// Stand-in for AMap 2D map's UiSettings (nothing is drawn, so the settings are only kept).
package com.amap.api.maps2d;

public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private int logoPosition;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
