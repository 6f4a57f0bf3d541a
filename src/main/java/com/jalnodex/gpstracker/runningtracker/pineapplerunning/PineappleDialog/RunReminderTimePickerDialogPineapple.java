/*
 * Builds a time picker dialog preset to the hour and minute the caller passes, shown in 12- or
 * 24-hour style after the device setting. The title comes from setTitle, which writes into the
 * layout's own title view. Set and Cancel share one click handler that closes the dialog in both
 * cases; only Set reads the picker and calls the listener.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleBCReminderFragment;

/**
 * Picks a reminder time of day. Set reports the picked hour (0..23) and minute to the listener and
 * closes the dialog; cancel only closes it.
 */
public class RunReminderTimePickerDialogPineapple extends PineappleBaseDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TimePicker mTimePicker;
    private PineappleBCReminderFragment.TrackTimerPickerSetListener mListener;

    @SuppressWarnings("deprecation")
    public RunReminderTimePickerDialogPineapple(Context context, PineappleBCReminderFragment.TrackTimerPickerSetListener listener, int hour, int minute) {
        super(context, R.style.myDialog);
        mListener = listener;
        View view = getLayoutInflater().inflate(R.layout.pineapple_dialog_time_picker, null);
        setDialogView(view);

        tvTitle = (TextView) OpenUtils.findView(view, R.id.dialog_time_picker_tv_title);
        mTimePicker = (TimePicker) OpenUtils.findView(view, R.id.dialog_time_picker_tp);
        // Only the display style follows the device's 24-hour setting; the hour given and the hour
        // reported are always on the 0 to 23 scale.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        // The Integer setters work on every supported API level.
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        OpenUtils.findView(view, R.id.dialog_time_picker_btn_set).setOnClickListener(this);
        OpenUtils.findView(view, R.id.dialog_time_picker_btn_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The title goes to the layout's own title view; setTitle(int) arrives here through Dialog.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_time_picker_btn_set) {
            // Clearing focus commits a value still being typed into the spinner.
            mTimePicker.clearFocus();
            // A null listener is allowed; Set then only closes the dialog.
            if (mListener != null) {
                mListener.updateTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
            }
        }
        // Also reached for Cancel, which closes the dialog without reporting.
        dismiss();
    }
}
