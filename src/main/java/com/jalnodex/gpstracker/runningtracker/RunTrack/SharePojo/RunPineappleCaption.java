/*
 * Holds a subject and a body string and parcels them as two strings, subject first; the Parcel
 * constructor reads them back in that order, and CREATOR uses it to rebuild captions. Both fields
 * stay null until their setters are called on an instance made with the public constructor.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo;

import android.os.Parcel;
import android.os.Parcelable;

public class RunPineappleCaption implements Parcelable {
    private String subject;
    private String body;
    public RunPineappleCaption() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without swapping the reads would exchange subject and body
        // after a round trip.
        dest.writeString(this.subject);
        dest.writeString(this.body);
    }

    protected RunPineappleCaption(Parcel in) {
        this.subject = in.readString();
        this.body = in.readString();
    }

    public static final Parcelable.Creator<RunPineappleCaption> CREATOR = new Parcelable.Creator<RunPineappleCaption>() {
        @Override
        public RunPineappleCaption createFromParcel(Parcel source) {
            return new RunPineappleCaption(source);
        }

        @Override
        public RunPineappleCaption[] newArray(int size) {
            return new RunPineappleCaption[size];
        }
    };
}
