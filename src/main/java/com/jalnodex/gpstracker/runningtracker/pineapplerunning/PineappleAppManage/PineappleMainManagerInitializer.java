/*
 * Starts the app's managers once per process, either right away or with a completion callback. The
 * foreground path initializes everything synchronously. The background path starts an asynchronous
 * data load and a 3-second timer, and calls back only after both have finished. A static flag
 * makes later calls skip the work, and in the background path it fires the callback immediately.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileSmileRateUsManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleUserVoiceUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.RunningSmileyRateUsManagerHelper;

public class PineappleMainManagerInitializer implements DataManager.PineappleDataManagerLoadingFinishListener {

    /**
     * This flag is static and shared by both paths; nothing here ever resets it.
     */
    private static boolean isInitialized;

    public static boolean isInitialized() {
        return isInitialized;
    }

    public interface OnPNAllManagersInitialized {
        void onManagersInitialized();
    }

    public static void initializedInForeground(Context context) {
        if (!isInitialized) {
            SmileSmileRateUsManager.init(new RunningSmileyRateUsManagerHelper());
            // The synchronous load here means no completion callback is needed in this path.
            DataManager.getInstance().initialLoad();
            PineappleUserVoiceUtils.initializeUserVoice(context);
            isInitialized = true;
        }
    }


    public static void initializedInBackground(Context context, OnPNAllManagersInitialized onPNAllManagersInitialized) {
        if (isInitialized) {
            // Already initialized: the callback runs at once, on the caller's thread.
            onPNAllManagersInitialized.onManagersInitialized();
        } else {
            new PineappleMainManagerInitializer(context, onPNAllManagersInitialized).execute();
        }
    }

    public boolean configurationFetcherInitialized;
    public Context context;

    private boolean dataManagerInitialized;
    private OnPNAllManagersInitialized onPNAllManagersInitialized;

    private PineappleMainManagerInitializer(Context context, OnPNAllManagersInitialized onPNAllManagersInitialized) {
        this.context = context;
        this.onPNAllManagersInitialized = onPNAllManagersInitialized;
    }

    private void execute() {
        SmileSmileRateUsManager.init(new RunningSmileyRateUsManagerHelper());
        PineappleUserVoiceUtils.initializeUserVoice(context);
        DataManager.getInstance().initialLoadAsync(this);

        // A Handler built with no arguments binds to the calling thread's Looper, so execute must
        // run on a looper thread. The timer enforces a wait of at least 3 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configurationFetcherInitialized) {
                    configurationFetcherInitialized = true;
                    checkProgress();
                }
            }
        }, 3000);
    }

    /**
     * Only the second of the two events fires the callback. If data loads in 1 s, it fires at 3 s
     * from the timer; if the load takes 5 s, it fires from onLoadFinish.
     */
    public void checkProgress() {
        if (dataManagerInitialized && configurationFetcherInitialized) {
            isInitialized = true;
            if (onPNAllManagersInitialized != null) {
                onPNAllManagersInitialized.onManagersInitialized();
            }
        }
    }

    @Override
    public void onLoadFinish() {
        Log.e("data manager ", "ggg");
        // The asynchronous load in execute calls this when it completes.
        dataManagerInitialized = true;
        checkProgress();
    }

}
