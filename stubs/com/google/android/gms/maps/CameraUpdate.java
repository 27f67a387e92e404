/*
 * Stand-in for Google Maps (play-services-maps, not served here): a renderer. It keeps what the
 * app gives the map (markers, polylines and their points, the camera) and shows a plain view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /**
     * The camera after this update: the given position, or the bounds' centre at the same zoom.
     */
    CameraPosition apply(CameraPosition current) {
        return (position != null) ? position : new CameraPosition(bounds.getCenter(), current.zoom);
    }
}
