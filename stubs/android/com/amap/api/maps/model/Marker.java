// Stand-in for the AMap SDK marker (native map, not usable here): keeps its options; showInfoWindow asks the map's info window adapter.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.showInfoWindow(this);
    }

    /** Replaces position, title and snippet; an open info window is refilled. */
    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
        if (infoWindowShown) {
            map.showInfoWindow(this);
        }
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
