/*
 * Shows the rate-us popup and turns taps on its rate, feedback and close views into identifier
 * strings. It passes each identifier to the registered callback and then dismisses itself 200 ms
 * later.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnodex.gpstracker.runningtracker.R;

public class SmileRateUsDialog extends Dialog implements View.OnClickListener{

    /**
     * buttonClicked calls this directly, so it has to be set before the dialog can receive a tap
     * or a back press.
     */
    private SmileRateUsCallback callback;

    public SmileRateUsDialog(Context context) {
        super(context, R.style.RatePopUpStyle);
        setContentView(R.layout.smile_rate_us_layout);

        LinearLayout btnRate = (LinearLayout) findViewById(R.id.btn_rate);
        LinearLayout btnFeedback = (LinearLayout)findViewById(R.id.btn_feedback);
        ImageView btnClose = (ImageView)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
    }

    public void setRateUsCallback(SmileRateUsCallback linker) {
        callback = linker;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by resource name at runtime and compared with the clicked view's id; a
        // view that matches none of the three names is ignored.
        if (id == getRecourseID("btn_rate")) {
            buttonClicked(SmileSmileRateUsManager.RATE_US_BUTTON_GIVE_RATING);
        } else if (id == getRecourseID("btn_feedback")) {
            buttonClicked(SmileSmileRateUsManager.RATE_US_BUTTON_GIVE_FEEDBACK);
        } else if (id == getRecourseID("btn_close")) {
            buttonClicked(SmileSmileRateUsManager.RATE_US_CLOSE_BUTTON);
        }
    }

    private void buttonClicked(String identifier){
        callback.buttonWithIdentifierClicked(this,identifier);
        // The Handler is bound to the calling thread's Looper, which is the main thread for
        // clicks, so the dismissal runs 200 ms after the callback has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SmileRateUsDialog.this.dismiss();
            }
        }, 200);
    }

    private int getRecourseID(String name) {
        return getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    @Override
    public void onBackPressed() {
        // A back press is reported as a close press, so the manager records it exactly like a tap
        // on the close view.
        super.onBackPressed();
        buttonClicked(SmileSmileRateUsManager.RATE_US_CLOSE_BUTTON);
    }
}
