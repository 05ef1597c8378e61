// Part of the AMap stand-in: the places that location, POI search, input tips and geocoding use (places.json beside the services package).
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class Places {
    public static class Place {
        public String name, address, city, district, adcode, type;
        public double lat, lng;

        public LatLonPoint point() {
            return new LatLonPoint(lat, lng);
        }

        /** Empty city matches all; otherwise the city name, district or adcode. */
        public boolean inCity(String c) {
            return c == null || c.isEmpty() || c.equals(city) || c.equals(district) || c.equals(adcode) || city.startsWith(c);
        }
    }

    private static List<Place> all;

    private Places() {
    }

    /** Loaded once from the class-path resource com/amap/api/services/places.json. */
    public static synchronized List<Place> all() {
        if (all == null) {
            try (Reader r = new InputStreamReader(Places.class.getResourceAsStream("/com/amap/api/services/places.json"), StandardCharsets.UTF_8)) {
                all = Arrays.asList(new Gson().fromJson(r, Place[].class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /** Distance in metres between two points. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
