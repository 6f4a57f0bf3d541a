// Stand-in for the Google Play services location client (LocationRequest): the real one needs the
// Play services app, which is not here.
package com.google.android.gms.location;

/**
 * Update settings; the stand-in hands interval and smallest displacement on to the platform.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Interval and displacement start at 0 here; Play services defaults to a one-hour interval.
     */
    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;
    private int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
