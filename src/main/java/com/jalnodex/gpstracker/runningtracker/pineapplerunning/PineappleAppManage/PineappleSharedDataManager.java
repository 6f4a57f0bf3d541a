/*
 * Classifies workout activities by their type string, compared ignoring case.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;

public class PineappleSharedDataManager {
    /**
     * Rest, Cooldown, Warmup and Stretching are inactive; every other type, unknown ones included,
     * counts as active. Needs a non-null activity and type.
     */
    public static boolean isActiveActivity(PNActivityData paramActivityData) {
        if (paramActivityData.activityType.equalsIgnoreCase("Rest") || paramActivityData.activityType.equalsIgnoreCase("Cooldown") || paramActivityData.activityType.equalsIgnoreCase("Warmup") || paramActivityData.activityType.equalsIgnoreCase("Stretching"))
            return false;
        return true;
    }

    /**
     * True only for the seven listed types; a null activity or type gives false, as does any other
     * string.
     */
    public static boolean isTimeBasedActivity(PNActivityData paramActivityData) {
        if (paramActivityData == null || paramActivityData.activityType == null)
            return false;
        if (paramActivityData.activityType.equalsIgnoreCase("Rest") || paramActivityData.activityType.equalsIgnoreCase("Cooldown") || paramActivityData.activityType.equalsIgnoreCase("Warmup") || paramActivityData.activityType.equalsIgnoreCase("Stretching") || paramActivityData.activityType.equalsIgnoreCase("Run") || paramActivityData.activityType.equalsIgnoreCase("FastRun") || paramActivityData.activityType.equalsIgnoreCase("Walk"))
            return true;
        return false;
    }
}
