/*
 * Extends SmileRateUsDialog and registers itself as its own show listener while it is being
 * constructed; onShow has an empty body, so showing it behaves like the parent dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager.SmileRateUsDialog;

public class RunningSmileRateUsDialog extends SmileRateUsDialog implements DialogInterface.OnShowListener {

    public RunningSmileRateUsDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

}
