/*
 * Builds a two-wheel weight picker, with whole units plus an optional half, on a transparent
 * window 80% of the screen wide. The unit is read from PineappleUser once, in the constructor.
 * That unit is used both to prefill the wheels and to convert the picked value back to kg on Set.
 * Set stores the weight with the current time and reports the kg value to the listener; Cancel
 * only closes the dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;

/**
 * Asks for the user's weight in the user's weight unit (kg or lbs, in half steps), stores it in kg
 * in PineappleUser and reports it, so callers can work out calories.
 */
public class PineAppleRunProfilejoinDialogPineapple extends PineappleBaseDialog implements View.OnClickListener {

    public interface OnPNWeightChangedListener {
        void valueChanged(double newWeight);
    }

    private NumberPicker npWhole;
    private NumberPicker npHalf;
    /**
     * Read once, so a unit change takes effect only in a dialog created afterwards.
     */
    private boolean isMetric;
    private OnPNWeightChangedListener onWeightChangedListener;

    public PineAppleRunProfilejoinDialogPineapple(Context context) {
        super(context, R.style.myDialog);
        View view = getLayoutInflater().inflate(R.layout.pineapple_dialog_weight, null);
        setContentView(view);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout((int) (UserManagerUtils.getRealScreenSize(getContext())[0] * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        isMetric = PineappleUser.get().isMetricWeight();
        npWhole = (NumberPicker) OpenUtils.findView(view, R.id.dialog_weight_np_whole);
        npHalf = (NumberPicker) OpenUtils.findView(view, R.id.dialog_weight_np_half);
        TextView tvUnit = (TextView) OpenUtils.findView(view, R.id.dialog_weight_tv_unit);
        tvUnit.setText(isMetric ? R.string.weight_dialog_unit_kg : R.string.weight_dialog_unit_lbs);

        // Same ranges and defaults as the weight picker of the profile.
        npWhole.setMinValue(isMetric ? 20 : 44);
        // Metric allows 20 to 181 kg and imperial 44 to 400 lbs; the defaults of 80 kg and 165 lbs
        // stand when no weight is stored.
        npWhole.setMaxValue(isMetric ? 181 : 400);
        npWhole.setValue(isMetric ? 80 : 165);
        npHalf.setMinValue(0);
        npHalf.setMaxValue(1);
        // The half wheel has two positions, 0 and 1, so the array needs at least two labels;
        // NumberPicker rejects a shorter one.
        npHalf.setDisplayedValues(getContext().getResources().getStringArray(R.array.pineapple_picker_and_half));
        // Blocking descendant focus keeps the pickers' text fields from taking focus, so no
        // keyboard opens and values change only by scrolling.
        npWhole.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npHalf.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        double weightKg = PineappleUser.get().getUserWeight();
        // A stored weight of zero or less keeps the defaults. The fraction is cut down, not
        // rounded: 72.7 kg shows as 72 and a half, and 72.4 kg as 72.
        if (weightKg > 0) {
            double shown = isMetric ? weightKg : UserManagerUtils.calculateKgToLbs(weightKg, true);
            npWhole.setValue((int) shown);
            npHalf.setValue(shown % 1 >= 0.5 ? 1 : 0);
        }

        OpenUtils.findView(view, R.id.dialog_weight_btn_set).setOnClickListener(this);
        OpenUtils.findView(view, R.id.dialog_weight_btn_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void setOnWeightChangedListener(OnPNWeightChangedListener onWeightChangedListener) {
        this.onWeightChangedListener = onWeightChangedListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_weight_btn_set) {
            // Example: 165 with the half wheel at 1 gives 165.5 lbs, which is converted to kg
            // before it is stored; in metric the picked value is stored as it is.
            double shown = npWhole.getValue() + (npHalf.getValue() == 1 ? 0.5 : 0);
            double weightKg = isMetric ? shown : UserManagerUtils.calculateLbsToKg(shown, false);
            PineappleUser.get().setUserWeight(weightKg, System.currentTimeMillis());
            if (onWeightChangedListener != null) {
                onWeightChangedListener.valueChanged(weightKg);
            }
        }
        // Every click ends here, so Cancel just closes the dialog without storing or reporting.
        dismiss();
    }
}
