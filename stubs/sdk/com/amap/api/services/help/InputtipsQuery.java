// Stand-in for AMap search's InputtipsQuery.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword, city;

    /** An empty city searches everywhere. */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
