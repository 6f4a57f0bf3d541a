/*
 * Runs once per process: onCreate stores the application context in a static field and then sets
 * up app-wide objects in a fixed order.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.App;

import android.app.Application;
import android.content.Context;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleActivityManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack.PineappleRunReminders;

/**
 * Keeps the application context for code that has no context of its own, and runs the once per
 * launch set-up: the user profile, the shared fonts, the launch counters and the reminder session.
 */
public class PineappleRunTrackApplication extends Application {

    /**
     * Null until onCreate assigns it, so getContext must not be used by code that runs before the
     * Application is created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the set-up calls so anything they start can already use getContext, as
        // LocationGPSManagerBindHelper does.
        context = getApplicationContext();
        // Creates the PineappleUser instance that is later read through PineappleUser.get(), for
        // example by the profile fragment.
        PineappleUser.makeInstance(context, PineappleRunTraclUtils.getSharedPreferences());
        UserManagerUtils.setTypefaceMap(PineappleRunTraclUtils.getTypefaceMap());
        PineappleActivityManager.getInstance().init(context);
        // init runs before onApplicationLaunch on the same instance.
        PineappleActivityManager.getInstance().onApplicationLaunch(context);
        PineappleRunReminders.onAppLaunch();
    }
}
