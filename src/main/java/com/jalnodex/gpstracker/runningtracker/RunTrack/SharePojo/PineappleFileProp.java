/*
 * Pairs a File with its MIME type string and carries both through a Parcel. The MIME type is
 * written first as a string and the File follows through writeSerializable, which works because
 * java.io.File implements Serializable. The Parcel constructor reads them back in that same order.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class PineappleFileProp implements Parcelable {
    private File file;
    private String fileMimeType;
    public PineappleFileProp() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileMimeType);
        dest.writeSerializable(this.file);
    }

    protected PineappleFileProp(Parcel in) {
        this.fileMimeType = in.readString();
        // The cast holds because writeToParcel puts only a File at this position.
        this.file = (File) in.readSerializable();
    }

    public static final Parcelable.Creator<PineappleFileProp> CREATOR = new Parcelable.Creator<PineappleFileProp>() {
        @Override
        public PineappleFileProp createFromParcel(Parcel source) {
            return new PineappleFileProp(source);
        }

        @Override
        public PineappleFileProp[] newArray(int size) {
            return new PineappleFileProp[size];
        }
    };
}
