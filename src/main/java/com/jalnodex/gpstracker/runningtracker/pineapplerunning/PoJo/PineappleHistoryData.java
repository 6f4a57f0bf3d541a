/*
 * Holds one recorded workout (its ID, start time, duration, distance, pace, calories, and its
 * location, heart-rate and user-action lists) and passes it between Android components as a
 * Parcelable. calculate builds a fresh copy of a raw record. Unless the user edited the record, it
 * derives distance, pace and calories from the filtered location points merged with the user
 * actions; otherwise it keeps the stored figures. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order. Two records are equal when their history IDs
 * match, ignoring case.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PineappleHistoryData implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor, and newArray gives the framework
     * a typed array.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new PineappleHistoryData(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new PineappleHistoryData[size];
        }
    };

    /**
     * This is 30 seconds in milliseconds, so containMinimumWorkoutValues treats workoutDuration as
     * milliseconds.
     */
    private static final long MINIMUM_WORKOUT_DURATION_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

    private ArrayList<PineappleMapLocationPoint> locationPointsArray;
    private ArrayList<PineappleHeartRate> pineappleHeartRateSamplesArray;
    private ArrayList<PineappleMapLocationPoint> nonAccurateLocationPointsArray;
    private ArrayList<PineappleUserAction> pineappleUserActions;

    private String historyID;
    private String workoutPlanID;
    private long startDate;
    private long workoutDuration;
    private int activityType;

    private long distanceMeters;
    private long paceMinKM;
    private boolean isUserEdited;
    private int workoutID;

    private double caloriesBurned;

    /**
     * Starts with empty location and heart-rate lists and a new random UUID as the history ID; the
     * inaccurate-location and user-action lists stay null until set.
     */
    public PineappleHistoryData() {
        locationPointsArray = new ArrayList<PineappleMapLocationPoint>();
        pineappleHeartRateSamplesArray = new ArrayList<PineappleHeartRate>();
        historyID = UUID.randomUUID().toString();
    }

    /**
     * Returns a new record and leaves the argument unchanged. The setters assign the list fields
     * by reference, so the result and the source share the same list objects. The random ID made
     * by the constructor is replaced with the source's history ID, so equals still holds between
     * the two.
     */
    public static PineappleHistoryData calculate(PineappleHistoryData pineappleRunningHistory) {
        PineappleHistoryData pineappleRunningHistoryCalculated = new PineappleHistoryData();
        pineappleRunningHistoryCalculated.setWorkoutID(pineappleRunningHistory.getWorkoutID());
        pineappleRunningHistoryCalculated.setWorkoutPlanID(pineappleRunningHistory.getWorkoutPlanID());
        pineappleRunningHistoryCalculated.setUserEdited(pineappleRunningHistory.isUserEdited());
        pineappleRunningHistoryCalculated.setActivityType(pineappleRunningHistory.getActivityType());

        pineappleRunningHistoryCalculated.setHistoryID(pineappleRunningHistory.getHistoryID());
        pineappleRunningHistoryCalculated.setStartDate(pineappleRunningHistory.getStartDate());

        pineappleRunningHistoryCalculated.setHeartRateSamplesArray(pineappleRunningHistory.getHeartRateSamplesArray());
        pineappleRunningHistoryCalculated.setLocationPointsArray(pineappleRunningHistory.getLocationPointsArray());
        pineappleRunningHistoryCalculated.setUserActions(pineappleRunningHistory.getUserActions());
        pineappleRunningHistoryCalculated.setWorkoutDuration(pineappleRunningHistory.getWorkoutDuration());
        pineappleRunningHistoryCalculated.setNotAccurateLocationsArray(pineappleRunningHistory.nonAccurateLocationPointsArray);

        // Filters the raw points and then merges in the user-action points. The derived values
        // below come from this merged list, while the stored location list stays unfiltered.
        ArrayList<PineappleMapLocationPoint> pineappleMapLocationPoints = PineappleMapLocationRouteUtils.mergeLocationArrayWithUserActionPoints(PineappleMapLocationRouteUtils.filterPointsList(pineappleRunningHistory.getLocationPointsArray()), pineappleRunningHistory.getUserActions());
        //If user did not edit the run then do the calculation based on location else use the one that user filled in
        if (!pineappleRunningHistory.isUserEdited() && PineappleRunTraclUtils.isValidArrayListAndHasValue(pineappleMapLocationPoints)) {
            long meters = PineappleMapLocationRouteUtils.metersRunWithLocationPoints(pineappleMapLocationPoints);
            pineappleRunningHistoryCalculated.setDistanceMeters(meters);

            // Gives duration per kilometre: 1,800,000 ms over 5000 m gives 1,800,000 / 5 =
            // 360,000. With zero metres and a positive duration the division gives infinity, the
            // cast yields Long.MAX_VALUE, and the next line caps it.
            long paceMinKM = (long) ((double) pineappleRunningHistory.getWorkoutDuration() / ((double) meters / 1000));
            // Any pace above MINIMUM_PACE_MINUTES is replaced by that constant, so slow or
            // zero-distance runs get a bounded value.
            paceMinKM = paceMinKM > PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES ? PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES : paceMinKM;
            pineappleRunningHistoryCalculated.setPaceMinKM(paceMinKM);

            // Calories come from the merged points and the user's weight looked up for the start
            // date, which is why the start date is copied before this point.
            pineappleRunningHistoryCalculated.setCaloriesBurned(PineappleHealthUtils.caloriesBurnedRunningThroughLocations(pineappleMapLocationPoints, PineappleUser.get().getUserWeightForDate(pineappleRunningHistoryCalculated.getStartDate())));
        } else {
            pineappleRunningHistoryCalculated.setDistanceMeters(pineappleRunningHistory.getDistanceMeters());
            pineappleRunningHistoryCalculated.setPaceMinKM(pineappleRunningHistory.getPaceMinKM());
            pineappleRunningHistoryCalculated.setCaloriesBurned(pineappleRunningHistory.getCaloriesBurned());
        }
        return pineappleRunningHistoryCalculated;
    }

    public String getHistoryID() {
        return historyID;
    }

    private void setHistoryID(String historyID) {
        this.historyID = historyID;
    }

    public int getWorkoutID() {
        return workoutID;
    }

    public void setWorkoutID(int workoutID) {
        this.workoutID = workoutID;
    }

    public String getWorkoutPlanID() {
        return workoutPlanID;
    }

    public void setWorkoutPlanID(String workoutPlanID) {
        this.workoutPlanID = workoutPlanID;
    }

    private int getActivityType() {
        return activityType;
    }

    private void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getWorkoutDuration() {
        return workoutDuration;
    }

    public void setWorkoutDuration(long workoutDuration) {
        this.workoutDuration = workoutDuration;
    }

    public long getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(long distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public long getPaceMinKM() {
        return paceMinKM;
    }

    public void setPaceMinKM(long paceMinKM) {
        this.paceMinKM = paceMinKM;
    }

    public double getCaloriesBurned() {
        return caloriesBurned;
    }

    public void setCaloriesBurned(double caloriesBurned) {
        this.caloriesBurned = caloriesBurned;
    }

    public ArrayList<PineappleMapLocationPoint> getLocationPointsArray() {
        return locationPointsArray;
    }

    public void setLocationPointsArray(ArrayList<PineappleMapLocationPoint> locationPointsArray) {
        this.locationPointsArray = locationPointsArray;
    }

    public void setNotAccurateLocationsArray(ArrayList<PineappleMapLocationPoint> locationPointsArray) {
        this.nonAccurateLocationPointsArray = locationPointsArray;
    }

    public void setHeartRateSamplesArray(ArrayList<PineappleHeartRate> pineappleHeartRateSamplesArray) {
        this.pineappleHeartRateSamplesArray = pineappleHeartRateSamplesArray;
    }

    public ArrayList<PineappleHeartRate> getHeartRateSamplesArray() {
        return pineappleHeartRateSamplesArray;
    }

    public ArrayList<PineappleUserAction> getUserActions() {
        return pineappleUserActions;
    }

    public void setUserActions(ArrayList<PineappleUserAction> pineappleUserActions) {
        this.pineappleUserActions = pineappleUserActions;
    }

    private boolean isUserEdited() {
        return isUserEdited;
    }

    public void setUserEdited(boolean userEdited) {
        isUserEdited = userEdited;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value. Fields outside the parcel, such as workout ID, plan ID, user actions and
     * the edited flag, keep their Java defaults of null, 0 or false.
     */
    private PineappleHistoryData(Parcel in) {
        this.setHistoryID(in.readString());
        this.setActivityType(in.readInt());

        this.setStartDate(in.readLong());
        this.setWorkoutDuration(in.readLong());
        this.setDistanceMeters(in.readLong());
        this.setPaceMinKM(in.readLong());

        this.setCaloriesBurned(in.readDouble());
        // The class loaders let the list elements be unmarshalled as their own types.
        this.setLocationPointsArray(in.readArrayList(PineappleMapLocationPoint.class.getClassLoader()));
        this.setHeartRateSamplesArray(in.readArrayList(PineappleHeartRate.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here sets the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getHistoryID());
        dest.writeInt(this.getActivityType());
        dest.writeLong(this.getStartDate());
        dest.writeLong(this.getWorkoutDuration());
        dest.writeLong(this.getDistanceMeters());
        dest.writeLong(this.getPaceMinKM());
        dest.writeDouble(this.getCaloriesBurned());
        dest.writeList(this.getLocationPointsArray());
        dest.writeList(this.getHeartRateSamplesArray());
    }

    // A workout counts if it burned calories, covered the minimum distance for the unit system, or lasted long enough
    public boolean containMinimumWorkoutValues() {
        // Take 0 calories, 12 metres and 20 seconds: this passes with metric units (12 ≥ 10) but
        // fails with imperial units (12 < 16, and 20 s is not over 30 s). A NaN calorie value also
        // passes, since the test is written as "not less than or equal to zero".
        return !(this.caloriesBurned <= 0) || distanceMeters >= (PineappleAppSettings.isUnitMetric() ? 10 : 16) || workoutDuration > MINIMUM_WORKOUT_DURATION_MILLISECONDS;
    }

    /**
     * Matches another record or a plain String by history ID, ignoring case; any other object
     * falls back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PineappleHistoryData) {
            return this.getHistoryID().equalsIgnoreCase(((PineappleHistoryData) obj).getHistoryID());
        } else if (obj instanceof String) {
            return this.getHistoryID().equalsIgnoreCase((String) obj);
        }
        return super.equals(obj);
    }
}
