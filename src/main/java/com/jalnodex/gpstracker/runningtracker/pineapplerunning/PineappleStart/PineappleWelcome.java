/*
 * Shows the welcome layout and, on the start button, opens the questionnaire and closes itself.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;

/**
 * First-launch welcome of the running section; its start button opens the on-boarding
 * questionnaire. Back leaves for the categories screen.
 */
public class PineappleWelcome extends PineappleBaseActivity implements View.OnClickListener {

    /**
     * Shown until the on-boarding questionnaire has been opened once.
     */
    public static boolean shouldShowOnAppLaunch() {
        // Depends entirely on the questionnaire's own record, so nothing stored here decides it.
        return !PineappleBoardingActivityPineapple.wasShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pineapple_welcome);
        setBackCanExitApp();
        findViewById(R.id.welcome_start_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PineappleBoardingActivityPineapple.class);
        // The questionnaire compares this origin to decide that back from it exits the app.
        intent.putExtra("com.jalnodex.gpstracker.runningtracker.EXTRA_SCREEN_ORIGIN", "Welcome Screen");
        startActivity(intent);
        // Finishing keeps this screen out of the back stack, so back from the questionnaire does
        // not return to it.
        finish();
    }
}
