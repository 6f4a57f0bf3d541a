// Stand-in for the Google Play services maps client (Marker): the real one needs the Play services
// app, which is not here.
package com.google.android.gms.maps.model;

import android.view.View;

/**
 * A marker on the map, made by GoogleMap.addMarker; changing it redraws the map view.
 */
public final class Marker {
    private final View mapView;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private LatLng position;
    private float alpha = 1f;

    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        mapView.invalidate();
    }

    public float getAlpha() {
        return alpha;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
