/*
 * String constants naming a summary-screen premium position and two splits origins, one for the
 * end of a workout and one for history.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

public class ContComa {

    public static final String PREMIUM_POSITION_SUMMARY_SCREEN = "SummaryScreenHR_Splits";

    public static final String ORIGIN_SUMMARY_SCREEN_END_WORKOUT_SPLITS = "SplitsEndWorkout";
    public static final String ORIGIN_SUMMARY_SCREEN_HISTORY_SPLITS = "SplitsHistory";

}
