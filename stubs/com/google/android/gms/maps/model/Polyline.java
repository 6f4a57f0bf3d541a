// Stand-in for the Google Play services maps client (Polyline): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, made by GoogleMap.addPolyline; changing its points redraws the map view.
 */
public final class Polyline {
    private final View mapView;
    private final int color;
    private final float width;
    private final float zIndex;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, View mapView) {
        this.mapView = mapView;
        this.points = options.getPoints();
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        mapView.invalidate();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }
}
