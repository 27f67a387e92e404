/*
 * Stand-in for Google Maps (play-services-maps, not served here): a renderer. It keeps what the
 * app gives the map (markers, polylines and their points, the camera) and shows a plain view.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
