/*
 * Stand-in for Google Maps (play-services-maps, not served here): a renderer. It keeps what the
 * app gives the map (markers, polylines and their points, the camera) and shows a plain view.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public class Polyline {
    final GoogleMap map;
    final List<LatLng> points;
    final int color;

    public Polyline(GoogleMap map, List<LatLng> points, int color) {
        this.map = map;
        this.points = points;
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.remove(this);
    }
}
