/*
 * Represents one route point with a latitude, a longitude and an int type, parcelled as two
 * doubles followed by an int. DetailsParams carries lists of these points. setPointType accepts
 * any int; the LOCATION_TYPE constants are the named values, and a new point has type 0, which
 * matches none of them.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationPoint implements Parcelable {
    public static final int LOCATION_TYPE_PAUSE = 1;
    public static final int LOCATION_TYPE_WARMUP = 4;
    public static final int LOCATION_TYPE_RUN = 5;
    public static final int LOCATION_TYPE_FAST_RUN = 6;
    public static final int LOCATION_TYPE_WALK = 7;
    public static final int LOCATION_TYPE_COOLDOWN = 8;

    private double mLatitude;
    private double mLongitude;
    /**
     * Read and written through getPointType and setPointType.
     */
    private int pointMode;

    public LocationPoint() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mLatitude);
        dest.writeDouble(this.mLongitude);
        dest.writeInt(this.pointMode);
    }

    /**
     * Reads latitude, longitude and then type, mirroring the order in writeToParcel.
     */
    private LocationPoint(Parcel in) {
        this.mLatitude = in.readDouble();
        this.mLongitude = in.readDouble();
        this.pointMode = in.readInt();
    }

    public static final Creator<LocationPoint> CREATOR = new Creator<LocationPoint>() {
        @Override
        public LocationPoint createFromParcel(Parcel source) {
            return new LocationPoint(source);
        }

        @Override
        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getPointType() {
        return pointMode;
    }

    public void setPointType(int mode) {
        pointMode = mode;
    }
}
