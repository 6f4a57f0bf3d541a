/*
 * Works out bar heights and colours for a workout's activities.
 * calculateVBarHeightsArrayForActivities maps each activity's value linearly onto the canvas
 * height, between the smallest and largest values. When a shield bar is wanted, it first reserves
 * a band for shield bars, sized from the workout's position within its level. The colour helpers
 * map the activityType strings to ARGB ints for active bars, inactive bars and progress labels.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.graphics.Color;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleColor;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSharedDataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleLevelData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class PNWorkoutDetailsAndProgressAP {

    /*
     * canvas will pass his bounds. so workout details bar and vertical progressbar could get more information about bounds
     * */
    static ArrayList<Float> calculateVBarHeightsArrayForActivities(ArrayList<PNActivityData> activities,
                                                                   PineappleWorkoutInfo workoutInfo, float vPadding,
                                                                   float canvasHeight, boolean hasShieldBar) {
        // Sorting a copy finds the min and max without reordering the caller's list, so the result
        // stays in the original activity order. An empty list throws at temp.get(0).
        ArrayList<PNActivityData> temp = new ArrayList<>();

        temp.addAll(activities);

        Collections.sort(temp, new Comparator<PNActivityData>() {
            @Override
            public int compare(PNActivityData activityData, PNActivityData activityData2) {
                return Double.valueOf(activityData.value.doubleValue()).compareTo(activityData2.value.doubleValue());
            }
        });

        // Both extremes are truncated with intValue, so fractional values are compared and scaled
        // as whole numbers.
        int min = temp.get(0).value.intValue();
        int max = temp.get(temp.size() - 1).value.intValue();

        float diff = max - min;
        float availableSpace = canvasHeight - vPadding;

        float scale = 0;
        float startPoint = 0;
        float activityHeight;
        ArrayList<Float> result = new ArrayList<>();
        if (hasShieldBar) {
            PineappleLevelData levelData = DataManager.getInstance().getLevelByWorkout(workoutInfo);
            if (levelData != null) {
                // A quarter of the canvas is split evenly among the level's workouts, and one bar
                // is drawn for each workout from this one to the end. Example: canvas 400 and five
                // workouts give 20 per bar; index 1 gives 4 bars, so startPoint is 80.
                float shieldHeight = (canvasHeight / 4) / levelData.getWorkoutsArray().size();
                int numberOfShieldBarsSouldBeDrawn = (levelData.getWorkoutsArray().size()
                        - levelData.getWorkoutsArray().indexOf(workoutInfo));
                startPoint = shieldHeight * numberOfShieldBarsSouldBeDrawn;
            }
            // If no level is found, startPoint stays 0 and the whole padded height is used.
            availableSpace -= startPoint;

            // When all values are equal, diff is 0 and scale stays 0, so every bar gets the full
            // height.
            if (diff > 0) {
                scale = availableSpace / diff;
            }
            for (PNActivityData activity:activities) {
                // The max value maps to canvasHeight - startPoint and the min value maps to
                // vPadding. Example: canvas 400, vPadding 40, startPoint 80 and values 10..30 give
                // availableSpace 280 and scale 14; a value of 20 gives 400 - 80 - 140 = 180.
                activityHeight = canvasHeight - startPoint - ((max - activity.value.intValue()) * scale);
                result.add(activityHeight);
            }
        } else {
            if (diff > 0) {
                scale = availableSpace / diff;
            }

            for (PNActivityData activity:activities) {
                // Without shield bars, the max value maps to canvasHeight and the min value maps
                // to vPadding.
                activityHeight = canvasHeight - ((max - activity.value.intValue()) * scale);
                result.add(activityHeight);
            }
        }
        return result;
    }

    /**
     * Inactive bars are white with a small alpha that depends on the type. A null activity gives
     * black, and an unrecognised type gives transparent.
     */
    static int getInactiveColorForActivity(PNActivityData activity) {
        if(activity==null){
            PrintString.i("GetColorForActivity Bug");
            return Color.BLACK;
        }

        switch (activity.activityType){
            case "Run":
                return PineappleColor.rgba(1f, 1f, 1f, .06f);
            case "FastRun":
                return PineappleColor.rgba(1f, 1f, 1f, .03f);
            case "Walk":
                return PineappleColor.rgba(1f, 1f, 1f, .10f);
            case "Warmup":
                return PineappleColor.rgba(1f, 1f, 1f, .12f);
            case "Cooldown":
                return PineappleColor.rgba(1f, 1f, 1f, .10f);
        }
        return Color.TRANSPARENT;
    }

    static int getInactiveProgressLabelColorForActivity(PNActivityData activity) {
        // The label is dark when the shared data manager reports this as the active activity, and
        // faint white otherwise.
        if (PineappleSharedDataManager.isActiveActivity(activity)) {
            return PineappleColor.rgba(0f, 0f, 0f, .4f);
        } else {
            return PineappleColor.rgba(1f, 1f, 1f, .25f);
        }
    }

    static int getActiveProgressLabelColorForActivity(boolean isActive) {
        if (isActive) {
            return PineappleColor.rgba(0f, 0f, 0f, .5f);
        } else {
            return PineappleColor.rgba(1f, 1f, 1f, .7f);
        }
    }

    static int getActiveColorForActivity(PNActivityData activity){
        if(activity==null){
            PrintString.i("GetColorForActivity Bug");
            return Color.BLACK;
        }

        // Warmup and Cooldown go through their own helpers before the switch. Any other unmatched
        // type falls through to black.
        if(activity.activityType.equals("Cooldown")) return getColorForCooldown();
        if(activity.activityType.equals("Warmup")) return getColorForWarmup();


        switch (activity.activityType){
            case "Run":
                return PineappleRunTraclUtils.getColor(R.color.activity_color_run);
            case "FastRun":
                return PineappleRunTraclUtils.getColor(R.color.activity_color_run_faster);
            case "Walk":
                return PineappleRunTraclUtils.getColor(R.color.activity_color_walk);

        }
        return Color.BLACK;
    }

    static int getColorForActivity(PNActivityData activity){
        return getActiveColorForActivity(activity);
    }

    static int getColorForWarmup(){
        return PineappleRunTraclUtils.getColor(R.color.activity_color_warmup);
    }

    static int getColorForCooldown(){
        return PineappleRunTraclUtils.getColor(R.color.activity_color_cooldown);
    }
}
