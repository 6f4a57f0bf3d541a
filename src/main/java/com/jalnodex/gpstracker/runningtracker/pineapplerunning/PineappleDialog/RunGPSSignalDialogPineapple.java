/*
 * Shows a fixed explanation layout; the close button and a touch outside both just dismiss it, and
 * nothing is reported to the caller.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.view.View;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;

/**
 * Explains what the GPS signal bars mean and how to get a better signal.
 */
public class RunGPSSignalDialogPineapple extends PineappleBaseDialog {

    public RunGPSSignalDialogPineapple(Context context) {
        super(context, R.style.myDialog);
        View view = getLayoutInflater().inflate(R.layout.pineapple_gps_signal_dialog, null);
        setDialogView(view);

        OpenUtils.findView(view, R.id.gps_signal_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }
}
