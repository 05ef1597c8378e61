// Stand-in for AMap's PoiSearch: searches the shipped places by keyword, type, city and distance; answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query, category, city;
        int pageSize = 20, pageNum;

        /** category: type names separated by '|'; empty strings don't filter. */
        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 0 or 1 is the first page. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Matches sorted by distance from the bound's centre (when bounded), one page of them. */
    public void searchPOIAsyn() {
        // The whole search runs on the calling thread over the local place list, and only the
        // result is posted. Its code is always 1000, AMap's success code, so the listener never
        // sees the network or key errors that AMap can return.
        List<String> types = query.category == null || query.category.isEmpty() ? null : Arrays.asList(query.category.split("\\|"));
        final List<Places.Place> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (query.query != null && !query.query.isEmpty() && !p.name.contains(query.query) && !p.address.contains(query.query)) continue;
            if (types != null && !types.contains(p.type)) continue;
            if (!p.inCity(query.city)) continue;
            if (bound != null && distance(p) > bound.radius) continue;
            found.add(p);
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Double.compare(distance(a), distance(b));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(query.pageNum - 1, 0) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            Places.Place p = found.get(i);
            page.add(new PoiItem(p.point(), p.name, p.address));
        }
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onPoiSearched(new PoiResult(page), 1000);
            }
        });
    }

    private double distance(Places.Place p) {
        return Places.distance(bound.center.getLatitude(), bound.center.getLongitude(), p.lat, p.lng);
    }
}
