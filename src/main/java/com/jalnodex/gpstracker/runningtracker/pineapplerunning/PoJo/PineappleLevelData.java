/*
 * Holds one level of a workout plan: its ID, its workouts, and a minimum and maximum activity
 * value.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import java.util.ArrayList;

public class PineappleLevelData {
    private Number levelID;
    private ArrayList<PineappleWorkoutInfo> workoutsArray;
    private Number minActivityVal;
    private Number maxActivityVal;

    public PineappleLevelData() {
    }

    /**
     * Stores only the int part of the Number, so 2.7 becomes 2; a null argument is ignored and the
     * previous ID stays.
     */
    public void setLevelID(Number levelID) {
        if (levelID != null)
            this.levelID = levelID.intValue();
    }

    public ArrayList<PineappleWorkoutInfo> getWorkoutsArray() {
        return workoutsArray;
    }

    public void setWorkoutsArray(ArrayList<PineappleWorkoutInfo> workoutsArray) {
        this.workoutsArray = workoutsArray;
    }

    public Number getMaxActivityVal() {
        return maxActivityVal;
    }

    public Number getMinActivityVal() {
        return minActivityVal;
    }
}
