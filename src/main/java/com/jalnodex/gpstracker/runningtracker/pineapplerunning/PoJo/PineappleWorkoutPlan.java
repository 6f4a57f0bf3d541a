/*
 * Holds a workout plan's ID, name, file name, goal, level limit, levels, and free and run flags;
 * PineappleRunPlan extends it with descriptive text.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

import java.util.ArrayList;

public class PineappleWorkoutPlan {
    private String workoutPlanID;
    private String workoutPlanName;
    private String workoutPlanFileName;
    private String workoutPlanGoal;
    /**
     * Kept as a Number and returned unchanged by getWorkoutLevelLimit, with no narrowing to int.
     */
    private Number workoutLevelLimit;
    /**
     * Each entry is one level with its own workouts and minimum and maximum activity values.
     */
    private ArrayList<PineappleLevelData> levelsArray;
    private boolean isFree;
    private boolean isRun;

    public PineappleWorkoutPlan() {
    }

    public String getWorkoutPlanID() {
        return workoutPlanID;
    }

    public void setWorkoutPlanID(String workoutPlanID) {
        this.workoutPlanID = workoutPlanID;
    }

    public String getWorkoutPlanFileName() {
        return workoutPlanFileName;
    }

    public void setWorkoutPlanFileName(String workoutPlanFileName) {
        this.workoutPlanFileName = workoutPlanFileName;
    }

    public void setWorkoutPlanName(String workoutPlanName) {
        this.workoutPlanName = workoutPlanName;
    }

    public ArrayList<PineappleLevelData> getLevelsArray() {
        return levelsArray;
    }

    public void setLevelsArray(ArrayList<PineappleLevelData> levelsArray) {
        this.levelsArray = levelsArray;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public Number getWorkoutLevelLimit() {
        return workoutLevelLimit;
    }
}
