/*
 * Lazily created singleton subclass of AppActivityManager that overrides getAppVersionCode to
 * report the fixed value 80.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import com.jalnodex.gpstracker.runningtracker.AppManagerUtils.AppActivityManager;

public class PineappleActivityManager extends AppActivityManager {

    private static PineappleActivityManager instance;

    private PineappleActivityManager() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object after that.
     */
    public static PineappleActivityManager getInstance() {
        if (instance == null) {
            instance = new PineappleActivityManager();
        }

        return instance;
    }

    @Override
    public int getAppVersionCode() {
        return 80;
    }
}
