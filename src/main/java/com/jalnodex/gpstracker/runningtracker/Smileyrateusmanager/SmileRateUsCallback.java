/*
 * Callback through which the rate-us dialog reports, by identifier string, which button the user
 * pressed.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import android.app.Dialog;

public interface SmileRateUsCallback {
    void buttonWithIdentifierClicked(Dialog rateViewController, String identifier);
}
