/*
 * Base for share categories: it holds the DetailsParams and the image generator that subclasses
 * create, and parcels the common app and location fields. Subclasses call super.writeToParcel
 * first and super(in) first, then write and read their own fields in the same order.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.DetailsParams;

public abstract class SharingAbstCategory implements Parcelable {
    /**
     * Assigned by subclasses, for example in setCanvas.
     */
    protected PineappleImageGenerator mPineappleImageGenerator;
    DetailsParams detailsParams;
    public abstract boolean shouldAppear();

    public abstract Bitmap generateImage();

    public abstract String getCategoryName(Context context);

    public abstract Bitmap setCanvas(Context context);

    public SharingAbstCategory(DetailsParams detailsParams) {
        this.detailsParams = detailsParams;
    }

    public DetailsParams getParamsObject()
    {
        return detailsParams;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detailsParams.getAppName());
        dest.writeString(detailsParams.getAppIdentifier());
        dest.writeString(detailsParams.getLocationIdentifier());
        dest.writeString(detailsParams.getLocationName());
        dest.writeInt(detailsParams.getAppLogoResourceID());
    }

    /**
     * Reads the five fields into a new DetailsParams in the order writeToParcel writes them; other
     * fields keep DetailsParams' defaults.
     */
    protected SharingAbstCategory(Parcel in) {
        detailsParams = new DetailsParams();
        detailsParams.setAppName(in.readString());
        detailsParams.setAppIdentifier(in.readString());
        detailsParams.setLocationIdentifier(in.readString());
        detailsParams.setLocationName(in.readString());
        detailsParams.setAppLogoResourceID(in.readInt());
    }

    /**
     * Compares the fully qualified class name case-insensitively with each excludeCat entry; a
     * null or empty list excludes nothing.
     */
    public boolean isExcluded(Class<?> sharingCategoryClass)
    {
        String[] excludedList=detailsParams.getExcludeCat();
        if (excludedList!=null&&excludedList.length>0)
        {
            for (String exlucdedStr:excludedList)
                if (sharingCategoryClass.getName().equalsIgnoreCase(exlucdedStr))
                    return true;
        }
        return false;
    }
}
