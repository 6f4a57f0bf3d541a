/*
 * Interface only, with no default methods: an implementation must supply every value and action,
 * and callers decide when each one is used.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.smileinterfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileRateUsDialog;

/**
 * What the app supplies to the shared rate-us flow: its store link, dialog, preferences, font,
 * version and the counters that decide when the popup is shown.
 */
public interface SmileyRateUsManagerHelper {
    void sendUserToAppStore(Context context);

    String getAppName(Context context);

    /**
     * The implementation builds and returns the dialog itself; SmileRateUsDialog comes from the
     * Smileyrateusmanager package.
     */
    SmileRateUsDialog getRateUsDialog(Context context);

    SharedPreferences getSharedPreference();

    void onGiveFeedbackClick(Context context);

    Typeface getRateUsPopupFont(Context context);

    int getAppVersionCode();

    int getNumCyclesBeforeAskingForRatingExistingCustomers();

    int getNumCyclesBeforeAskingForRatingNewCustomers();

    int getNumCyclesRampUpForNewUsers();

    int getRateUsDontShowCounter();

    int getRateUsDontShowDaysLimit();

    boolean isAppFree();
}
