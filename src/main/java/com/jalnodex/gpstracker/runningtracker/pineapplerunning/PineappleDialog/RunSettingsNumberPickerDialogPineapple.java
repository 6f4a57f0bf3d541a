/*
 * Builds a one-column picker of fixed choices for the audio-cue interval, preselects the choice
 * nearest the stored setting, and on Set writes the chosen value back to PineappleAppSettings
 * before handing its label to the listener. The mode (time or distance) is read once in the
 * constructor and fixed in isTime, which onClick relies on to pick the array and the setter. The
 * picker's value is used directly as an index into mLabels and into the matching choice array.
 * Both buttons end by dismissing the dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Picks the audio-cue interval for the current cue mode: a distance in the user's unit when cues
 * go by distance (status 1), a number of minutes when they go by time (status 2); any status
 * other than 2 gets the distance choices. The chosen value is stored here, in thousandths of the
 * unit for distance and in milliseconds for time, before the listener is told.
 */
public class RunSettingsNumberPickerDialogPineapple extends PineappleBaseDialog implements View.OnClickListener {

    /**
     * The index of each choice here equals its label's index in mLabels and the picker value, so
     * reordering or adding entries changes the labels and the stored values together.
     */
    private static final float[] DISTANCE_CHOICES = {0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 2.5f, 3f, 4f, 5f};
    private static final int[] MINUTE_CHOICES = {1, 2, 3, 4, 5, 10, 15, 20, 30};

    private TextView tvTitle;
    private NumberPicker mPicker;
    private String[] mLabels;
    private boolean isTime;
    private PNNumberPickerItemSetListener mListener;

    public RunSettingsNumberPickerDialogPineapple(Context context, PNNumberPickerItemSetListener listener) {
        super(context, R.style.myDialog);
        mListener = listener;
        View view = getLayoutInflater().inflate(R.layout.pineapple_dialog_number_picker, null);
        setDialogView(view);

        tvTitle = (TextView) OpenUtils.findView(view, R.id.dialog_number_picker_tv_title);
        mPicker = (NumberPicker) OpenUtils.findView(view, R.id.dialog_number_picker_np);

        // Read once; if the cue mode changes while the dialog is open, onClick still stores into
        // the mode read here.
        isTime = PineappleAppSettings.getAudioQuesStatus() == 2;
        int selected = 0;
        if (isTime) {
            // Labels read like the settings row, e.g. "5 min".
            long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(PineappleAppSettings.getCueEveryPeriod());
            mLabels = new String[MINUTE_CHOICES.length];
            for (int i = 0; i < MINUTE_CHOICES.length; i++) {
                mLabels[i] = String.format("%s %s", MINUTE_CHOICES[i], context.getString(R.string.user_history_list_min));
                // toMinutes truncates, so 90 000 ms counts as 1 minute. The strict less-than keeps
                // the earlier choice on a tie: a stored 7 minutes is 2 from 5 and 3 from 10, so 5
                // is selected, and a stored 0 selects index 0 (1 min).
                if (Math.abs(MINUTE_CHOICES[i] - currentMinutes) < Math.abs(MINUTE_CHOICES[selected] - currentMinutes)) {
                    selected = i;
                }
            }
        } else {
            // Labels read like the settings row, e.g. "1.5 km" or "0.25 mi".
            DecimalFormat df = new DecimalFormat("0.##");
            // "0.##" drops trailing zeros and keeps at most two decimals, so 1f shows as "1" and
            // 0.25f as "0.25"; grouping is off so no separators appear.
            df.setGroupingUsed(false);
            // Only the label changes with the unit; the stored number is the same in either unit.
            String unit = PineappleAppSettings.isUnitMetric() ? context.getString(R.string.settings_metric) : context.getString(R.string.settings_english);
            // The setting holds thousandths of the unit: 1200 gives 1.2.
            float current = PineappleAppSettings.getCueEveryKm() / 1000.0f;
            mLabels = new String[DISTANCE_CHOICES.length];
            for (int i = 0; i < DISTANCE_CHOICES.length; i++) {
                mLabels[i] = String.format("%s %s", df.format(DISTANCE_CHOICES[i]), unit);
                // With current 1.2, 1.0 is 0.2 away and 1.5 is 0.3 away, so index 3 ("1") is
                // selected.
                if (Math.abs(DISTANCE_CHOICES[i] - current) < Math.abs(DISTANCE_CHOICES[selected] - current)) {
                    selected = i;
                }
            }
        }

        mPicker.setMinValue(0);
        // With the range 0..length-1, getValue always returns a valid index for mLabels and both
        // choice arrays.
        mPicker.setMaxValue(mLabels.length - 1);
        mPicker.setDisplayedValues(mLabels);
        mPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value can only be scrolled, not typed.
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setValue(selected);

        OpenUtils.findView(view, R.id.dialog_number_picker_btn_set).setOnClickListener(this);
        OpenUtils.findView(view, R.id.dialog_number_picker_btn_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    public RunSettingsNumberPickerDialogPineapple setTitleCustom(String title) {
        tvTitle.setText(title);
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_number_picker_btn_set) {
            int index = mPicker.getValue();
            if (isTime) {
                // For example, 5 minutes is stored as 300 000 ms.
                PineappleAppSettings.setCueEveryPeriod(TimeUnit.MINUTES.toMillis(MINUTE_CHOICES[index]));
            } else {
                // For example, 0.25 is stored as 250.
                PineappleAppSettings.setCueEveryKm(DISTANCE_CHOICES[index] * 1000f);
            }
            if (mListener != null) {
                // The listener receives the shown label text, not the numeric value; the setting
                // is already written when it runs.
                mListener.itemSet(mLabels[index]);
            }
        }
        // Reached by both buttons, so Cancel only closes the dialog.
        dismiss();
    }

    public interface PNNumberPickerItemSetListener {
        void itemSet(String item);
    }
}
