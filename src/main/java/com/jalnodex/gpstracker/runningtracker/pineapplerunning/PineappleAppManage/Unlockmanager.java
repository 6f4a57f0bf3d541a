/*
 * Reports that premium features unlock for older versions; it always returns true.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

public class Unlockmanager {
    public static boolean shouldUnlockPremiumFeatureForOlderVersion() {
        return true;
    }
}
