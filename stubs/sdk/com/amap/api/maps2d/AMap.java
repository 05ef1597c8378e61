// Stand-in for AMap 2D map's AMap: keeps the camera and reports every move to its listener.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener listener;

    /**
     * Both listener calls run at once, inside this call and with no animation, while AMap reports
     * camera changes as the map redraws.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (listener != null) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }
}
