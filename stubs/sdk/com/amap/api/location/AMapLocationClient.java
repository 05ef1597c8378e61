// Stand-in for AMap's AMapLocationClient: reports the position set in the system property "amap.location"
// ("lat,lng"; by default the first of the shipped places) on the main thread; any other value of the property means no fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            if (option.onceLocation) started = false;
            else handler.postDelayed(this, option.interval);
            if (listener != null) listener.onLocationChanged(current());
        }
    };

    /**
     * The context is ignored in this stub, while AMap's client uses it to reach the device's
     * positioning services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation current() {
        String setting = System.getProperty("amap.location");
        double lat, lng;
        if (setting == null) {
            Places.Place first = Places.all().get(0);
            lat = first.lat;
            lng = first.lng;
        } else {
            String[] parts = setting.split(",");
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                return new AMapLocation(12, "no location fix (amap.location=" + setting + ")");
            }
        }
        AMapLocation location = new AMapLocation(0, "success");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }
}
