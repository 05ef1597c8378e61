// Stand-in for AMap search's RegeocodeResult (only named by the app, as a listener parameter type).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
