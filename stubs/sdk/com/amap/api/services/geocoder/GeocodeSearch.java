// Stand-in for AMap's GeocodeSearch: turns a place name into points of the shipped places; answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Places of the query's city named exactly so come first, then those whose name or address contains it. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> exact = new ArrayList<>(), partial = new ArrayList<>();
        String n = query.locationName;
        for (Places.Place p : Places.all()) {
            if (!p.inCity(query.city)) continue;
            if (p.name.equals(n)) exact.add(new GeocodeAddress(p.point()));
            else if (p.name.contains(n) || p.address.contains(n)) partial.add(new GeocodeAddress(p.point()));
        }
        exact.addAll(partial);
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onGeocodeSearched(new GeocodeResult(exact), 1000);
            }
        });
    }
}
