/*
 * Shows a splash layout while the managers load off the main thread, then replaces itself with the
 * running main screen.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import android.content.Intent;
import android.os.Bundle;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;

/**
 * Opened from the run reminder notification: loads the app managers in the background, then opens
 * the running main screen.
 */
public class PineappleSplashActivityPineapple extends PineappleBaseActivity
        implements PineappleMainManagerInitializer.OnPNAllManagersInitialized {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_splash);
        // The activity is passed both as the context and as the callback that reports completion.
        PineappleMainManagerInitializer.initializedInBackground(this, this);
    }

    /**
     * May be called on the loader's background thread, so the screen change is posted to the main
     * thread.
     */
    @Override
    public void onManagersInitialized() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the user left before loading finished, the main screen is not opened.
                if (!isFinishing()) {
                    startActivity(new Intent(PineappleSplashActivityPineapple.this, PineappleMainActivityPineapple.class));
                    // Finishing keeps this screen out of the back stack, so back from the main
                    // screen does not return here.
                    finish();
                }
            }
        });
    }
}
