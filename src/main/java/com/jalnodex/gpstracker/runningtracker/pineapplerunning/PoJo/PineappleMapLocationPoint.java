/*
 * Carries one route point between components through a Parcel: writeToParcel writes the fields and
 * the private Parcel constructor reads them back in the same order and types, so adding or
 * reordering a field means changing both. The public no-argument constructor and the setters build
 * points field by field.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GPS fix of a workout route: wall-clock time in ms, accuracy in m, altitude, bearing, speed in
 * m/s, position, provider and the point mode (0 position only, 1 paused, 2..8 active modes, 11..13
 * user action points). Plain fields, so Gson stores it as is in the history file.
 */
public class PineappleMapLocationPoint implements Parcelable {

    /**
     * Android calls this to rebuild points and arrays of points from a Parcel.
     */
    public static final Creator<PineappleMapLocationPoint> CREATOR = new Creator<PineappleMapLocationPoint>() {
        @Override
        public PineappleMapLocationPoint createFromParcel(Parcel source) {
            return new PineappleMapLocationPoint(source);
        }

        @Override
        public PineappleMapLocationPoint[] newArray(int size) {
            return new PineappleMapLocationPoint[size];
        }
    };

    private long time;
    private float accuracy;
    private double altitude;
    private float bearing;
    private float speed;
    private double latitude;
    private double longitude;
    /**
     * The only field without accessors; it may be null, since Parcel.writeString accepts null and
     * readString returns it.
     */
    public String provider;
    private int pointMode;

    /**
     * Leaves every field at zero and provider null; callers fill it through the setters.
     */
    public PineappleMapLocationPoint() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every following
     * value.
     */
    private PineappleMapLocationPoint(Parcel in) {
        time = in.readLong();
        accuracy = in.readFloat();
        altitude = in.readDouble();
        bearing = in.readFloat();
        speed = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        provider = in.readString();
        pointMode = in.readInt();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPointMode() {
        return pointMode;
    }

    public void setPointMode(int pointMode) {
        this.pointMode = pointMode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeFloat(accuracy);
        dest.writeDouble(altitude);
        dest.writeFloat(bearing);
        dest.writeFloat(speed);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(provider);
        dest.writeInt(pointMode);
    }
}
