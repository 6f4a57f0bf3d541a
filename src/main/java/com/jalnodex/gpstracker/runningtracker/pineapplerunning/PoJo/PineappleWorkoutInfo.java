/*
 * Describes one workout in a plan (ID, owner app, type, week and day, activities and time
 * breakdowns) and totals the time of its time-based activities. The numeric setters take a Number
 * and narrow it to int, so input of any numeric type is accepted.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSharedDataManager;

import java.util.ArrayList;

public class PineappleWorkoutInfo implements Cloneable {
    private int workoutID;
    private String ownerAppId;
    private String workoutType;
    private int weekNumber;
    private int dayNumber;
    private ArrayList<PNActivityData> activitiesArray;
    private ArrayList<String> timeBreakdownsArray;

    public PineappleWorkoutInfo() {
    }

    /**
     * Makes a shallow copy: the lists are shared between copy and original, so changing an
     * activity list through one changes the other. The catch returns an empty instance, but
     * Object.clone does not throw for a class that implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new PineappleWorkoutInfo();
        }
    }

    public int getWorkoutID() {
        return workoutID;
    }

    /**
     * A null argument is ignored and the previous ID stays, unlike week and day numbers, which
     * reset to 0 on null.
     */
    public void setWorkoutID(Number workoutID) {
        if (workoutID != null)
            this.workoutID = workoutID.intValue();
    }

    public String getOwnerAppId() {
        return ownerAppId;
    }

    public void setOwnerAppId(String ownerAppId) {
        this.ownerAppId = ownerAppId;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(String workoutType) {
        this.workoutType = workoutType;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(Number weekNumber) {
        this.weekNumber = weekNumber != null ? weekNumber.intValue() : 0;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(Number dayNumber) {
        this.dayNumber = dayNumber != null ? dayNumber.intValue() : 0;
    }

    public ArrayList<PNActivityData> getActivitiesArray() {
        return activitiesArray;
    }

    public void setActivitiesArray(ArrayList<PNActivityData> activitiesArray) {
        this.activitiesArray = activitiesArray;
    }

    public ArrayList<String> getTimeBreakdownsArray() {
        return timeBreakdownsArray;
    }

    public void setTimeBreakdownsArray(ArrayList<String> timeBreakdownsArray) {
        this.timeBreakdownsArray = timeBreakdownsArray;
    }

    /**
     * Sums the value of each activity that PineappleSharedDataManager treats as time-based, then
     * truncates to int, so 90.5 plus 60 gives 150. A null activity list gives 0.
     */
    public int totalWorkoutTime() {
        double totalDuration = 0;
        if (activitiesArray != null) {
            for (PNActivityData pineappleActivityData : activitiesArray) {
                if (PineappleSharedDataManager.isTimeBasedActivity(pineappleActivityData)) {
                    totalDuration += pineappleActivityData.value.doubleValue();
                }
            }
        }
        return (int) totalDuration;
    }
}
