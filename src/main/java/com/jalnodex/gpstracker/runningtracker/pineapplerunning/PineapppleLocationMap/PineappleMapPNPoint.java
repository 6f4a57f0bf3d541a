/*
 * Immutable route point carrying a position, a speed and a paused flag, supplied to the gradient
 * route tile provider through its point-holder interface.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineapppleLocationMap;

import com.google.android.gms.maps.model.LatLng;

public class PineappleMapPNPoint implements PineappleGradientColorRouteTileOY.MapPNPointHolder {
    private LatLng latLng;
    private float speed;
    private boolean isPaused;

    public PineappleMapPNPoint(LatLng latLng, float speed, boolean isPaused) {
        this.latLng = latLng;
        // Compared against the provider's speed clamps to pick a colour; it has no effect on
        // colour when isPaused is true.
        this.speed = speed;
        this.isPaused = isPaused;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

}
