package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileRateUsDialog;
import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.smileinterfaces.SmileyRateUsManagerHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleRunTextView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunningSmileRateUsDialog;
import com.uservoice.uservoicesdk.UserVoice;

/**
 * Helpers for showing rate us app popups
 */

public class RunningSmileyRateUsManagerHelper implements SmileyRateUsManagerHelper {

    /**
     * Sends the user to the Rate screen on the app store.
     */
    @Override
    public void sendUserToAppStore(Context context) {
        // The package name is passed as a literal rather than read from the context, so a build
        // with a different application id still opens this listing.
        OpenUtils.openGooglePlayForApp(context, "com.jalnodex.gpstracker.runningtracker", "rate_us", PineappleRunTraclUtils.getBundleId());

    }

    /**
     * Returns the name of the app for use in the app store popup
     */
    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Supplies this app's own subclass so the shared rate-us flow shows the app's styled dialog.
     */
    @Override
    public SmileRateUsDialog getRateUsDialog(Context context) {
        return new RunningSmileRateUsDialog(context);
    }

    /**
     * Rate-us counters are stored in the app-wide preferences, so clearing those also resets the
     * prompt history.
     */
    @Override
    public SharedPreferences getSharedPreference() {
        return PineappleRunTraclUtils.getSharedPreferences();
    }

    /**
     * Starts the UserVoice feedback mechanism when the network is available,
     * otherwise shows a no-internet alert.
     */
    @Override
    public void onGiveFeedbackClick(Context context) {
        // The network is checked first because the feedback screen needs a connection; offline
        // taps only show an alert.
        if (OpenUtils.isNetworkAvailable(context)) {
            // UserVoice is set up on every tap, right before the contact screen is launched.
            PineappleUserVoiceUtils.initializeUserVoice(context);
            UserVoice.launchContactUs(context);
        } else {
            PineappleRunTraclUtils.showNoInternetAlert(context);
        }
    }

    /**
     * Returns the font to use in the rate us popup
     */
    @Override
    public Typeface getRateUsPopupFont(Context context) {
        return PineappleRunTextView.getFont("helvetica_neue_lt.otf");
    }

    /**
     * Returned as a fixed literal rather than read from the package info, so it has to be bumped
     * by hand with each release.
     */
    @Override
    public int getAppVersionCode() {
        return 80;
    }

    /**
     * Returns how many times an existing user must open the app before the Rate Us prompt appears.
     */
    @Override
    public int getNumCyclesBeforeAskingForRatingExistingCustomers() {
        // With 999 cycles, existing customers are in practice almost never prompted, while new
        // customers are prompted after 1.
        return 999;
    }

    /**
     * Returns how many times a new user must open the app before the Rate Us prompt appears.
     */
    @Override
    public int getNumCyclesBeforeAskingForRatingNewCustomers() {
        return 1;
    }

    /**
     * Returns how many times the app must be opened before the "ramp up" (wait to show the Rate Us
     * prompt) logic kicks in.
     */
    @Override
    public int getNumCyclesRampUpForNewUsers() {
        return 1;
    }

    /**
     * After this many times of tapping "No thanks" on Rate Us, never ask again.
     */
    @Override
    public int getRateUsDontShowCounter() {
        return 10;
    }

    /**
     * After this many days of tapping "No thanks" on Rate Us, never ask again.
     */
    @Override
    public int getRateUsDontShowDaysLimit() {
        return 15;
    }

    /**
     * Return if the app is free
     */
    @Override
    public boolean isAppFree() {
        return true;
    }

}
