// Stand-in for AMap search's PoiItem (a place found by PoiSearch).
package com.amap.api.services.core;

public class PoiItem {
    private final String title, snippet;
    private final LatLonPoint point;

    public PoiItem(LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
