/*
 * Holds one exercise with no setters; the frame array is kept and returned as the same object, so
 * changes to it are seen by every holder.
 */
package com.jalnodex.healthandfitness.GenralPineappleModel;

/**
 * One exercise of a workout day: its underscored lower-case name, its count (repeats, or seconds
 * for "plank") and the drawable frames of its animation.
 */
public class WorkoutItem {
    private String excName;
    private int excCycles;
    private int[] imageIdList;

    public WorkoutItem(String excName, int excCycles, int[] imageIdList) {
        this.excName = excName;
        this.excCycles = excCycles;
        this.imageIdList = imageIdList;
    }

    public String getExcName() {
        return excName;
    }

    public int getExcCycles() {
        return excCycles;
    }

    public int[] getImageIdList() {
        return imageIdList;
    }
}
