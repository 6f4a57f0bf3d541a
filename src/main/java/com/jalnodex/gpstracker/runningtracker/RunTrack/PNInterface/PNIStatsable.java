/*
 * Declares the stats overlay modes and how a share type lists, reports and renders them;
 * ShareStatsViewHolder maps these same values 0 to 5 to preview drawables.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface;

import android.graphics.Bitmap;

public interface PNIStatsable {
    int STATS_MODE_NONE = 0;
    int STATS_MODE_DISTANCE = 1;
    int STATS_MODE_WEIGHT = 2;
    int STATS_MODE_REPS = 3;
    int STATS_MODE_DISTANCE_DURATION_CALORIES = 4;
    int STATS_MODE_WEIGHT_REPS_DURATION = 5;

    int[] getStatsOptions();
    int getSelectedStatsID();

    Bitmap setStats(int idStats);
}
