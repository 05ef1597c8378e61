// Stand-in for AMap search's GeocodeQuery.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String locationName, city;

    /** city: name, district or adcode; empty searches everywhere. */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
