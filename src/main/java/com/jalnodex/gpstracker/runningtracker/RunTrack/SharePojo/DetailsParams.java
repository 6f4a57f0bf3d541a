/*
 * Holds workout figures, the route, a current location, texts and app details, and carries them
 * between Android components as a Parcelable. Getters and setters are plain field access except
 * for the user image, which setUserImage writes to a cache file and getUserImage reads back from
 * that path, so only a path string travels through the parcel. writeToParcel and the private
 * Parcel constructor must stay in lockstep: every field is written and read in one fixed order,
 * with currentLocation last behind a presence flag. CREATOR rebuilds instances through that
 * constructor.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;

import java.util.ArrayList;

/**
 * Hold all data to be displayed.
 */
public class DetailsParams implements Parcelable {
    /**
     * The order of field declarations does not matter; only the order inside writeToParcel and the
     * Parcel constructor does.
     */
    private double weight;
    private int reps;
    private long durationInMillis;
    private double distanceInLongUnits;
    private int calories;
    private LatLng currentLocation;
    /**
     * Each LocationPoint is parcelled by its own writeToParcel and rebuilt with
     * LocationPoint.CREATOR.
     */
    private ArrayList<LocationPoint> routeArray;
    /**
     * Path of the cached copy of the user image, set only by setUserImage with a non-null bitmap
     * or by unparcelling.
     */
    private String userImagePath;
    private String imageFromAppCategoryName;
    private String textFromApp;
    /**
     * Parcelled as an int, 1 for true and 0 for false.
     */
    private boolean isMeasurementUnitMetric;
    private String appName;
    private int appLogoResourceID;
    private String appIdentifier;

    public String getLocationIdentifier() {
        return locationIdentifier;
    }

    public void setLocationIdentifier(String locationIdentifier) {
        this.locationIdentifier = locationIdentifier;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Declared here, apart from the other fields, but both location strings are still parcelled,
     * right after appIdentifier.
     */
    private String locationName;
    private String locationIdentifier;

    public int getReps() {
        return reps;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public double getDistanceInLongUnits() {
        return distanceInLongUnits;
    }

    public void setDistanceInLongUnits(double distanceInLongUnits) {
        this.distanceInLongUnits = distanceInLongUnits;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public ArrayList<LocationPoint> getRouteArray() {
        return routeArray;
    }

    public void setRouteArray(ArrayList<LocationPoint> routeArray) {
        this.routeArray = routeArray;
    }

    /**
     * Delegates to PNEditImageUtils.getBitmapFromPath with the stored path, which stays null until
     * a non-null bitmap has been set or a parcel supplied a path.
     */
    public Bitmap getUserImage() {
        return PNEditImageUtils.getBitmapFromPath(userImagePath);
    }

    /**
     * Caches the bitmap to a file and keeps only the path returned for it; the bitmap passed in is
     * recycled afterwards, so the caller must not draw or reuse it. A null bitmap is ignored and
     * leaves any earlier path in place.
     */
    public void setUserImage(Context context, Bitmap userImage) {
        if(userImage!=null) {
            userImagePath = PNEditImageUtils.writeImageToCache(context, userImage);
            userImage.recycle();
        }
    }

    public String getImageFromAppCategoryName() {
        return imageFromAppCategoryName;
    }

    public void setImageFromAppCategoryName(String imageFromAppCategoryName) {
        this.imageFromAppCategoryName = imageFromAppCategoryName;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isMeasurementUnitMetric() {
        return isMeasurementUnitMetric;
    }

    public void setIsMeasurementUnitMetric(boolean isMeasurementUnitMetric) {
        this.isMeasurementUnitMetric = isMeasurementUnitMetric;
    }

    public String getTextFromApp() {
        return textFromApp;
    }

    public void setTextFromApp(String textFromApp) {
        this.textFromApp = textFromApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppLogoResourceID() {
        return appLogoResourceID;
    }

    public void setAppLogoResourceID(int appLogoResourceID) {
        this.appLogoResourceID = appLogoResourceID;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is weight, reps, duration, distance, calories, route, image path, category
        // name, text, metric flag, app name, logo id, app identifier, location identifier,
        // location name, excludeCat. The Parcel constructor reads in exactly this order; moving or
        // inserting a write without the matching read shifts every later value.
        dest.writeDouble(this.weight);
        dest.writeInt(this.reps);
        dest.writeLong(this.durationInMillis);
        dest.writeDouble(this.distanceInLongUnits);
        dest.writeInt(this.calories);
        dest.writeTypedList(this.routeArray);
        dest.writeString(this.userImagePath);
        dest.writeString(this.imageFromAppCategoryName);
        dest.writeString(this.textFromApp);
        dest.writeInt(this.isMeasurementUnitMetric ? 1 : 0);
        dest.writeString(getAppName());
        dest.writeInt(getAppLogoResourceID());
        dest.writeString(this.appIdentifier);
        dest.writeString(this.locationIdentifier);
        dest.writeString(this.locationName);
        dest.writeStringArray(this.excludeCat);
        // currentLocation is written last and only when non-null, preceded by an int that is 1
        // when it is present and 0 when it is absent.
        dest.writeInt(currentLocation != null ? 1 : 0);
        if (currentLocation != null) currentLocation.writeToParcel(dest, flags);
    }

    /**
     * Leaves every field at its default: numbers 0, the flag false, and all references null,
     * routeArray included.
     */
    public DetailsParams() {
    }

    private DetailsParams(Parcel in) {
        // readTypedList fills a list that already exists, so the list has to be allocated before
        // reading.
        routeArray = new ArrayList<>();
        this.weight = in.readDouble();
        this.reps = in.readInt();
        this.durationInMillis = in.readLong();
        this.distanceInLongUnits = in.readDouble();
        this.calories = in.readInt();
        in.readTypedList(routeArray, LocationPoint.CREATOR);
        this.userImagePath = in.readString();
        this.imageFromAppCategoryName = in.readString();
        this.textFromApp = in.readString();
        // Any int other than 1 reads as false.
        this.isMeasurementUnitMetric = in.readInt() == 1;
        this.appName = in.readString();
        this.appLogoResourceID = in.readInt();
        this.appIdentifier = in.readString();
        this.locationIdentifier = in.readString();
        this.locationName = in.readString();
        this.excludeCat = in.createStringArray();
        // A LatLng is read only if the preceding int is 1; otherwise currentLocation
        // stays null.
        if (in.readInt() == 1)
            currentLocation = LatLng.CREATOR.createFromParcel(in);
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds a DetailsParams from
     * a parcel.
     */
    public static final Parcelable.Creator<DetailsParams> CREATOR = new Parcelable.Creator<DetailsParams>() {
        @Override
        public DetailsParams createFromParcel(Parcel source) {
            return new DetailsParams(source);
        }

        @Override
        public DetailsParams[] newArray(int size) {
            return new DetailsParams[size];
        }
    };

    public String[] getExcludeCat() {
        return excludeCat;
    }

    public void setExcludeCat(String[] excludeCat) {
        this.excludeCat = excludeCat;
    }

    /**
     * Parcelled as a string array, just before the currentLocation flag.
     */
    private String[] excludeCat;
}
