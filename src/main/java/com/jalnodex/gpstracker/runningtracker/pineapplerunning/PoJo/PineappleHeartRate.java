/*
 * Parcelable heart-rate sample holding a beats-per-minute reading and the wall-clock time it was
 * taken. The parcel constructor must read fields in the order writeToParcel writes them: the int
 * first, then the long.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import android.os.Parcel;
import android.os.Parcelable;

public class PineappleHeartRate implements Parcelable {

    private int bpm;
    private long timeStamp;

    public PineappleHeartRate(int bpm) {
        this.bpm = bpm;
        // Milliseconds since the Unix epoch at construction, taken from the system clock.
        this.timeStamp = System.currentTimeMillis();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getBpm() {
        return bpm;
    }

    public PineappleHeartRate(Parcel in) {
        bpm = in.readInt();
        timeStamp = in.readLong();
    }

    /**
     * Used by the Android framework to rebuild instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PineappleHeartRate createFromParcel(Parcel in) {
            return new PineappleHeartRate(in);
        }

        public PineappleHeartRate[] newArray(int size) {
            return new PineappleHeartRate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bpm);
        dest.writeLong(timeStamp);
    }
}
