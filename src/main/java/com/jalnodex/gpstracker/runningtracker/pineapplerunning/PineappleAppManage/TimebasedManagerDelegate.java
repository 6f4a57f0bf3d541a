/*
 * Callback contract for a time-based workout manager: implementers hear when a step finishes with
 * its workout info, when the workout completes with its history record, and when the adjusted
 * start date changes.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.Date;

public interface TimebasedManagerDelegate {
    void didCompleteCurrentActivity(final PNActivityData activityData,PineappleWorkoutInfo info);
    void didCompleteActiveWorkout(final PineappleHistoryData workout);
    void didUpdateAdjustedStartDateToDate(Date date);
}
