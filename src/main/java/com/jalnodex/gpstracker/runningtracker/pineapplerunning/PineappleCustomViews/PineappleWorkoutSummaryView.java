/*
 * Shows four summary cells for either one workout or a group of them, and manages whether the
 * calories cell can be clicked. updateLabels writes every cell's text and works out whether
 * calories are missing only for want of a weight. addCaloriesClickListenerIfNeeded and
 * addListenersIfNeeded attach the stored listener only in that state, and removeAllListeners takes
 * it off. The caller must call an add method after updateLabels, because updateLabels itself only
 * ever removes the listener.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

import java.util.concurrent.TimeUnit;

/**
 * Four values in a row: distance, duration, pace (or, in totals mode, the number of workouts) and
 * calories. When calories are missing only because no weight is known, the calories cell asks for
 * a weight and takes the click listener given to it.
 */
public class PineappleWorkoutSummaryView extends LinearLayout {

    /**
     * Fixed at construction; the XML constructor leaves it false, so such a view always shows a
     * single workout.
     */
    private boolean totals;

    private TextView tvDistanceValue;
    private TextView tvDistanceTitle;
    private TextView tvDurationValue;
    private TextView tvDurationTitle;
    private TextView tvThirdValue;
    private TextView tvThirdTitle;
    private TextView tvCaloriesValue;
    private View caloriesCell;

    /**
     * True while the calories are empty for want of a user weight, which the weight dialog behind
     * the calories click listener supplies.
     */
    private boolean caloriesClickNeeded;
    private View.OnClickListener caloriesClickListener;

    public PineappleWorkoutSummaryView(Context context, boolean totals) {
        super(context);
        this.totals = totals;
        initView(context);
    }

    public PineappleWorkoutSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // A white cell, also where the list behind it is dark (the home tab).
        setBackgroundResource(R.color.white);
        // Inflating with this view as root adds the layout's cells as children of this row; the
        // lookups below only work after this call.
        inflate(context, R.layout.pineapple_workout_summary_view, this);
        tvDistanceValue = (TextView) OpenUtils.findView(this, R.id.summary_view_distance_value);
        tvDistanceTitle = (TextView) OpenUtils.findView(this, R.id.summary_view_distance_title);
        tvDurationValue = (TextView) OpenUtils.findView(this, R.id.summary_view_duration_value);
        tvDurationTitle = (TextView) OpenUtils.findView(this, R.id.summary_view_duration_title);
        tvThirdValue = (TextView) OpenUtils.findView(this, R.id.summary_view_third_value);
        tvThirdTitle = (TextView) OpenUtils.findView(this, R.id.summary_view_third_title);
        tvCaloriesValue = (TextView) OpenUtils.findView(this, R.id.summary_view_calories_value);
        caloriesCell = OpenUtils.findView(this, R.id.summary_view_calories_cell);
    }

    /**
     * In totals mode paceOrCount is the number of workouts, otherwise the pace in milliseconds per
     * km. caloriesInputNeeded marks an entry without location points, whose calories can only be
     * typed in, so a weight would not help.
     */
    public void updateLabels(long distanceMeters, long durationMs, long paceOrCount, int calories, boolean caloriesInputNeeded) {
        tvDistanceValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(totals ? 1 : 3, distanceMeters));
        tvDistanceTitle.setText(PineappleAppSettings.isUnitMetric() ? R.string.pn_view_km : R.string.pn_view_mi);

        tvDurationValue.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(durationMs, true));
        // The title follows whole hours: 3,600,000 ms is 1 hour and gets the hr:min:sec title,
        // while 3,599,999 ms is 0 hours and gets min:sec.
        tvDurationTitle.setText(TimeUnit.MILLISECONDS.toHours(durationMs) > 0 ? R.string.pn_view_hr_min_sec : R.string.pn_view_min_sec);

        if (totals) {
            tvThirdValue.setText(String.valueOf(paceOrCount));
            tvThirdTitle.setText(R.string.summary_view_workouts);
        } else {
            // Only a setting of 1 picks pace; any other value shows speed, and paceOrCount goes to
            // the speed formatter unchanged.
            boolean isPace = PineappleAppSettings.getSpeedOrPace() == 1;
            tvThirdValue.setText(isPace ? PineappleRunTraclUtils.getOrganizedTextForAveragePace(3, paceOrCount) : PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(3, paceOrCount));
            tvThirdTitle.setText(isPace ? (PineappleAppSettings.isUnitMetric() ? R.string.pn_view_avg_pace_min_km : R.string.pn_view_avg_pace_min_mi) : (PineappleAppSettings.isUnitMetric() ? R.string.pn_view_avg_speed_km : R.string.pn_view_avg_speed_mi));
        }

        // The formatters give an empty text exactly when calories are zero for want of a weight.
        String caloriesText = totals ? PineappleRunTraclUtils.getOrganizedTextForCalories(1, calories, durationMs) : PineappleRunTraclUtils.getOrganizedTextForCalories(3, calories);
        // Example: an empty text with caloriesInputNeeded true shows "--" and gets no listener; an
        // empty text with it false shows the add-weight prompt.
        caloriesClickNeeded = TextUtils.isEmpty(caloriesText) && !caloriesInputNeeded;
        if (caloriesClickNeeded) {
            tvCaloriesValue.setText(R.string.summary_view_add_weight);
        } else {
            tvCaloriesValue.setText(TextUtils.isEmpty(caloriesText) ? "--" : caloriesText);
        }
        // When a weight is still needed, this method leaves the listener as it was, so a listener
        // attached before stays attached.
        if (!caloriesClickNeeded) {
            removeAllListeners();
        }
    }

    /**
     * Before the first updateLabels, caloriesClickNeeded is false, so this only stores the
     * listener; a later addListenersIfNeeded attaches it.
     */
    public void addCaloriesClickListenerIfNeeded(View.OnClickListener listener) {
        caloriesClickListener = listener;
        addListenersIfNeeded();
    }

    /**
     * Attaches the last calories click listener again, for example after removeAllListeners,
     * while the calories still wait for a weight.
     */
    public void addListenersIfNeeded() {
        if (caloriesClickNeeded && caloriesClickListener != null) {
            caloriesCell.setOnClickListener(caloriesClickListener);
        }
    }

    public void removeAllListeners() {
        caloriesCell.setOnClickListener(null);
        // setOnClickListener makes the view clickable even for a null listener, so clickability
        // has to be turned off after it, in this order.
        caloriesCell.setClickable(false);
    }
}
