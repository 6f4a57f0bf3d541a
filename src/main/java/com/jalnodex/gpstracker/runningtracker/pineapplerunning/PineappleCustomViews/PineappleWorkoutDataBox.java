/*
 * A three-slot workout metric panel (top, bottom left, bottom right) in which each slot shows
 * whichever metric its stored display code in PineappleAppSettings selects: calories, distance,
 * duration, pace or speed, or heart rate. updateLabels formats every metric once, and
 * setTextForPosition writes the one each slot's code asks for, while updateTitlesText sets the
 * matching captions. When the box is editable, tapping a slot records it in mCurrentSelected and
 * opens a selection dialog; the choice goes through onDisplayChanged, which saves the code,
 * redraws titles and sample values, and notifies the listener. prevDuration carries the last
 * duration between calls so the duration caption can change once an hour has passed.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunTrackSelectionDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

public class PineappleWorkoutDataBox extends RelativeLayout implements View.OnClickListener {

    /**
     * Slot identifiers kept in mCurrentSelected; they name a position in the box, not a display
     * code.
     */
    private static final int CURRENT_SELECTED_TOP = 1;
    private static final int CURRENT_SELECTED_BOTTOM_LEFT = 2;
    private static final int CURRENT_SELECTED_BOTTOM_RIGHT = 3;

    /**
     * 3,600,000 ms, so durations passed to updateLabels are compared in milliseconds.
     */
    private static final int ONE_HOUR = 1000 * 60 * 60; //60 min for 1 hour. 60 seconds. 1000 mili seconds.

    private TextView tvTopTitle;
    /**
     * The three containers are only looked up when the box is editable; otherwise these fields
     * stay null.
     */
    public View topContainer;
    private TextView tvTopValue;
    private TextView tvBottomLeftTitle;
    public View bottomLeftContainer;
    private TextView tvBottomLeftValue;
    private TextView tvBottomRightTitle;
    public View bottomRightContainer;
    private TextView tvBottomRightValue;

    /**
     * Last duration given to updateLabels, read by getTitleText to choose the short or long
     * duration caption.
     */
    private long prevDuration;

    /**
     * Taken from index 0 of the WorkoutDataBox styleable; stays false with no attributes or in the
     * layout editor preview.
     */
    private boolean mIsEditable;

    public PineappleWorkoutDataBox(Context context) {
        this(context, null);
    }

    public PineappleWorkoutDataBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PineappleWorkoutDataBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout to this view, so every findView call below depends on it running
        // first.
        inflate(context, R.layout.pineapple_workout_data_box, this);

        tvTopTitle = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_top_title);
        tvTopValue = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_top_value);
        tvBottomLeftTitle = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_bottom_left_title);
        tvBottomLeftValue = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_bottom_left_value);
        tvBottomRightTitle = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_bottom_right_title);
        tvBottomRightValue = (TextView) OpenUtils.findView(this, R.id.tv_workout_data_box_bottom_right_value);

        if (attrs != null && !isInEditMode()) {
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.WorkoutDataBox, 0, 0);
            mIsEditable = styledAttributes.getBoolean(0, false);
        }

        // Only editable boxes get the tappable background and click handling.
        if (mIsEditable) {
            topContainer = OpenUtils.findView(this, R.id.workout_data_box_top_container);
            bottomLeftContainer = OpenUtils.findView(this, R.id.workout_data_box_bottom_left_container);
            bottomRightContainer = OpenUtils.findView(this, R.id.workout_data_box_bottom_right_container);

            topContainer.setBackgroundResource(R.drawable.pn_data_value_background);
            bottomLeftContainer.setBackgroundResource(R.drawable.pn_data_value_background);
            bottomRightContainer.setBackgroundResource(R.drawable.pn_data_value_background);
            topContainer.setOnClickListener(this);
            bottomLeftContainer.setOnClickListener(this);
            bottomRightContainer.setOnClickListener(this);
        }

        // Must run after the views are found: resetWithCustomizeValues goes through updateLabels
        // and writes into the value views.
        setValueTextViewsFonts();
        updateTitlesText();
        resetWithCustomizeValues();
    }

    public interface OnValueChangedListener {
        void valueChanged();
    }

    /**
     * Called only after the user picks a new display in the dialog, not on ordinary value updates.
     */
    public OnValueChangedListener listener;

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setValueTextViewsFonts() {

        String pineappleWorkoutFont = getContext().getString(R.string.font_pineapple_workout);
        tvTopValue.setTypeface(PineappleRunTextView.getFont(pineappleWorkoutFont));
        tvBottomLeftValue.setTypeface(PineappleRunTextView.getFont(pineappleWorkoutFont));
        tvBottomRightValue.setTypeface(PineappleRunTextView.getFont(pineappleWorkoutFont));
    }

    /**
     * Holds a slot constant while a dialog is open, -1 after a choice is applied, and 0 before any
     * tap.
     */
    private int mCurrentSelected;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.workout_data_box_top_container) {
            mCurrentSelected = CURRENT_SELECTED_TOP;

        } else if (i == R.id.workout_data_box_bottom_left_container) {
            mCurrentSelected = CURRENT_SELECTED_BOTTOM_LEFT;

        } else if (i == R.id.workout_data_box_bottom_right_container) {
            mCurrentSelected = CURRENT_SELECTED_BOTTOM_RIGHT;

        }
        // Highlights the tapped slot and disables all three, so another tap cannot open a second
        // dialog before the dismiss handler re-enables them.
        v.setBackgroundResource(R.drawable.pn_data_value_selected_background);
        topContainer.setEnabled(false);
        bottomLeftContainer.setEnabled(false);
        bottomRightContainer.setEnabled(false);
        showPopup();
    }

    /**
     * Formats every metric, even ones no slot shows, then lets each slot pick its own text by
     * display code.
     */
    public void updateLabels(boolean isPaused, double calories, long distance, long duration, long currentPace, double currentSpeed, long avgPace, double avgSpeed, int bpm) {

        // Refreshes captions only on the call that first crosses one hour, e.g. prevDuration
        // 3,599,000 then duration 3,600,000. prevDuration is set first so getTitleText sees the
        // new value and picks the long caption.
        if ((duration >= ONE_HOUR) && (prevDuration < ONE_HOUR)) {
            prevDuration = duration;
            updateTitlesText();
        }
        prevDuration = duration;

        int topValue = PineappleAppSettings.getCustomizeDisplayTopValue();
        int leftValue = PineappleAppSettings.getCustomizeDisplayLeftValue();
        int rightValue = PineappleAppSettings.getCustomizeDisplayRightValue();

        // Calories are truncated toward zero, so 320.9 is shown as 320.
        long cal = (long) calories;
        String caloriesText = PineappleRunTraclUtils.getOrganizedTextForCalories(5, cal);
        String currentPaceText = getTextOfPaceOrSpeedAccordingToSettings(currentPace, currentSpeed);
        String avgPaceText = getTextOfPaceOrSpeedAccordingToSettings(avgPace, avgSpeed);
        String distanceText = PineappleRunTraclUtils.getOrganizedTextForDistance(3, distance);
        String durationText = PineappleRunTraclUtils.getOrganizedTextForDuration(duration, true);

        // A bpm of zero or less shows as a placeholder instead of a number.
        String bpmText = "--";
        if (bpm > 0) {
            bpmText = String.valueOf(bpm);
        }

        setTextForPosition(tvTopValue, topValue, isPaused, caloriesText, currentPaceText, avgPaceText, distanceText, durationText, bpmText);
        setTextForPosition(tvBottomLeftValue, leftValue, isPaused, caloriesText, currentPaceText, avgPaceText, distanceText, durationText, bpmText);
        setTextForPosition(tvBottomRightValue, rightValue, isPaused, caloriesText, currentPaceText, avgPaceText, distanceText, durationText, bpmText);
    }

    /**
     * Writes only the slots whose code is 6 (heart rate) and leaves the others as they are; the
     * pause state is not consulted here.
     */
    public void updateHeartRateBox(int bpm) {
        String bpmText = "--";
        if (bpm > 0) {
            bpmText = String.valueOf(bpm);
        }

        int topValue = PineappleAppSettings.getCustomizeDisplayTopValue();
        int leftValue = PineappleAppSettings.getCustomizeDisplayLeftValue();
        int rightValue = PineappleAppSettings.getCustomizeDisplayRightValue();

        if (topValue == 6) {
            tvTopValue.setText(bpmText);
        }
        if (leftValue == 6) {
            tvBottomLeftValue.setText(bpmText);
        }
        if (rightValue == 6) {
            tvBottomRightValue.setText(bpmText);
        }
    }

    /**
     * Code 3 (duration) is written even while paused. The other codes are written only when
     * running, so a paused box keeps its last values, and an unknown code leaves the view
     * unchanged.
     */
    private void setTextForPosition(TextView tv, int value, boolean isPaused, String calories, String currentPace, String avgPace, String distance, String duration, String bpm) {

        if (value == 3)
            tv.setText(duration); // duration is updated even while paused

        if (!isPaused) {
            if (value == 1)
                tv.setText(calories);

            else if (value == 2)
                tv.setText(distance);

            else if (value == 4)
                tv.setText(currentPace);

            else if (value == 5)
                tv.setText(avgPace);

            else if (value == 6)
                tv.setText(bpm);
        }
    }

    /**
     * Reads the current settings each time, so it must be called again after the display codes,
     * units or speed/pace mode change.
     */
    public void updateTitlesText() {
        tvTopTitle.setText(getTitleText(PineappleAppSettings.getCustomizeDisplayTopValue()));
        tvBottomLeftTitle.setText(getTitleText(PineappleAppSettings.getCustomizeDisplayLeftValue()));
        tvBottomRightTitle.setText(getTitleText(PineappleAppSettings.getCustomizeDisplayRightValue()));
    }

    /**
     * Any code other than 1, 3, 4, 5 or 6, including 2, falls through to a distance caption.
     * Editable boxes use the shorter duration and distance captions.
     */
    private int getTitleText(int value) {
        if (value == 1) {
            return R.string.workout_data_box_title_calories;

        } else if (value == 3) {
            if (mIsEditable) {
                return R.string.workout_data_box_editable_title_duration;
            } else {
                // Uses prevDuration, so the caption only reflects the hour boundary after
                // updateLabels has run with the new duration.
                return prevDuration >= ONE_HOUR ? R.string.workout_data_box_title_duration_long : R.string.workout_data_box_title_duration;
            }

        } else if (value == 4) {
            // A getSpeedOrPace value of 0 selects the speed captions; any other value selects the
            // pace captions.
            boolean isSpeed = (PineappleAppSettings.getSpeedOrPace() == 0);
            if (isSpeed) {
                return PineappleAppSettings.isUnitMetric() ? R.string.workout_data_box_title_avg_speed_kh : R.string.workout_data_box_title_avg_speed_mih;
            } else {
                return PineappleAppSettings.isUnitMetric() ? R.string.workout_data_box_title_avg_pace_mk : R.string.workout_data_box_title_avg_pace_mi;
            }

        } else if (value == 5) {
            boolean isSpeed = (PineappleAppSettings.getSpeedOrPace() == 0);
            if (isSpeed) {
                return PineappleAppSettings.isUnitMetric() ? R.string.workout_data_box_title_current_speed_kh : R.string.workout_data_box_title_current_speed_mih;
            } else {
                return PineappleAppSettings.isUnitMetric() ? R.string.workout_data_box_title_current_pace_km : R.string.workout_data_box_title_current_pace_mi;
            }

        } else if (value == 6) {
            return R.string.workout_data_box_title_current_bpm;

        } else {

            if (mIsEditable) {
                return PineappleAppSettings.isUnitMetric() ? R.string.pn_view_km : R.string.pn_view_mi;

            } else {
                return PineappleAppSettings.isUnitMetric() ? R.string.workout_data_box_title_distance_km : R.string.workout_data_box_title_distance_mi;
            }
        }
    }

    private void showPopup() {

        // Dialog positions are zero-based and display codes are one-based. A slot with code 3
        // opens the list scrolled to position 2, and picking position 0 stores code 1.
        int scrollToPosition = 1;

        if (mCurrentSelected == CURRENT_SELECTED_TOP) {
            scrollToPosition = PineappleAppSettings.getCustomizeDisplayTopValue();
        } else if (mCurrentSelected == CURRENT_SELECTED_BOTTOM_LEFT) {
            scrollToPosition = PineappleAppSettings.getCustomizeDisplayLeftValue();
        } else if (mCurrentSelected == CURRENT_SELECTED_BOTTOM_RIGHT) {
            scrollToPosition = PineappleAppSettings.getCustomizeDisplayRightValue();
        }

        RunTrackSelectionDialogPineapple forgotDialogbox = new RunTrackSelectionDialogPineapple(getContext(), new RunTrackSelectionDialogPineapple.SelectionPNDialogOnItemClickListener() {
            @Override
            public void itemClicked(int position) {
                onDisplayChanged(position + 1);

                if (listener != null) {
                    listener.valueChanged();
                }
            }
        }, scrollToPosition - 1);

        forgotDialogbox.setTitleCustom(PineappleRunTraclUtils.getResources().getString(R.string.displays));
        forgotDialogbox.setItemsList(PineappleRunTraclUtils.getCustomizeDisplayItemList());
        // Restores all three slots 500 ms after the dialog closes, re-enabling them and clearing
        // the selected highlight. The Runnable is posted to the looper of the thread running
        // onDismiss.
        forgotDialogbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topContainer.setEnabled(true);
                        bottomLeftContainer.setEnabled(true);
                        bottomRightContainer.setEnabled(true);

                        topContainer.setBackgroundResource(R.drawable.pn_data_value_background);
                        bottomLeftContainer.setBackgroundResource(R.drawable.pn_data_value_background);
                        bottomRightContainer.setBackgroundResource(R.drawable.pn_data_value_background);
                    }
                }, 500);
            }
        });
        forgotDialogbox.show();
    }

    /**
     * Returns a placeholder unless the value passes its check: in pace mode (getSpeedOrPace == 1)
     * the pace must lie in (0, MINIMUM_PACE_MINUTES], and in speed mode the speed must be
     * positive.
     */
    private String getTextOfPaceOrSpeedAccordingToSettings(long pace, double speed) {
        String valueText = "--";
        boolean isPace = (PineappleAppSettings.getSpeedOrPace() == 1);
        if (isPace) {
            if (pace > 0 && pace <= PineappleMapLocationRouteUtils.MINIMUM_PACE_MINUTES) {
                // Imperial pace is rescaled through kmToMiles before formatting; metric pace is
                // used as given.
                long currentPace = PineappleAppSettings.isUnitMetric() ? pace : kmToMiles(pace);
                valueText = PineappleRunTraclUtils.getOrganizedTextForDuration(currentPace, false);
            }
        } else {
            if (speed > 0) {

                /* Cap the speed at 999.9 */
                if (!(speed <= 999.9)) {
                    speed = 999.9;
                }

                double currentSpeed = PineappleAppSettings.isUnitMetric() ? speed : PineappleRunTraclUtils.PineappleMeasurementUnits.kmToMiles(speed);
                valueText = PineappleRunTraclUtils.getVisibleDistanceLargeUnits(currentSpeed);
            }
        }
        return valueText;
    }

    /**
     * Divides by 0.621371, which scales a per-kilometre value up: 300000 gives 482803 after
     * truncation to long.
     */
    private long kmToMiles(long km) {
        return (long) (km / 0.621371);
    }

    /**
     * Stores the picked code for the slot in mCurrentSelected. If that is not a slot constant (for
     * example -1), nothing is saved, but titles and values are still redrawn.
     */
    public void onDisplayChanged(int selectedPosition) {
        int selectedDisplayValue = selectedPosition;
        switch (mCurrentSelected) {

            case CURRENT_SELECTED_TOP:
                PineappleAppSettings.setCustomizeDisplayTopValue(selectedDisplayValue);
                break;

            case CURRENT_SELECTED_BOTTOM_LEFT:
                PineappleAppSettings.setCustomizeDisplayLeftValue(selectedDisplayValue);
                break;

            case CURRENT_SELECTED_BOTTOM_RIGHT:
                PineappleAppSettings.setCustomizeDisplayRightValue(selectedDisplayValue);
                break;
        }

        // Clears the selection so a later call without a new tap cannot write to the previous
        // slot.
        mCurrentSelected = -1;
        updateTitlesText();
        resetWithCustomizeValues();
    }

    /**
     * Editable boxes show fixed sample numbers so the user can preview each chosen metric; other
     * boxes start from zeros, which show as placeholders where a zero is rejected. Both paths also
     * reset prevDuration below one hour through updateLabels.
     */
    private void resetWithCustomizeValues() {
        if (mIsEditable) {
            updateLabels(false, 320.0, 5000, 30000, 350000, 10.5, 345000, 10.3, 170);

        } else {
            updateLabels(false, 0.0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

}
