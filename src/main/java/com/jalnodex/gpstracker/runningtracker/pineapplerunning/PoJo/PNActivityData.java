/*
 * Plain public-field holder pairing an activity identifier and type with a numeric value.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

public class PNActivityData {

    public Number activityID;
    public Number value;
    public String activityType;

}
