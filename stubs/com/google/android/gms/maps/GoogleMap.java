/*
 * Stand-in for Google Maps (play-services-maps, not served here): a renderer. It keeps what the
 * app gives the map (markers, polylines and their points, the camera) and shows a plain view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    final UiSettings uiSettings = new UiSettings();
    boolean myLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options.getPosition());
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options.getPoints(), options.getColor());
        polylines.add(p);
        return p;
    }

    public void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
