// Stand-in for the Google Play services maps client (CameraPosition): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * Holds no tilt or bearing, unlike the Play services class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
