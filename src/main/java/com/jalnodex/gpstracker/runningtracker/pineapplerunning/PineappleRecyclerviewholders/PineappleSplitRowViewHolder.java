/*
 * Shows one row of the splits list: the distance reached, the split duration, the pace or speed,
 * and a progress bar driven by progressFactor. reset must run before animateProgress, because
 * reset builds the animation from the new factor, and animateProgress does nothing until one
 * exists. animateProgress(true) fills the bar from 0 over 400 ms with a decelerating curve.
 * animateProgress(false) cancels the animation and sets the final value at once. Both paths end at
 * progressFactor × 10.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class PineappleSplitRowViewHolder extends RecyclerView.ViewHolder {

    private TextView distance;
    private TextView duration;
    private TextView paceSpeed;
    private ProgressBar progressBar;
    private ImageView icon;
    private LinearLayout root;

    /**
     * Rebuilt on every reset, so a recycled row never animates with an earlier row's factor.
     */
    private PNProgressBarAnimation animation;
    /**
     * Kept so the non-animated path sets the same end value the animation reaches.
     */
    private float progressFactor;

    public PineappleSplitRowViewHolder(View itemView) {
        super(itemView);

        distance = (TextView) OpenUtils.findView(itemView, R.id.split_row_distance);
        duration = (TextView) OpenUtils.findView(itemView, R.id.split_row_duration);
        paceSpeed = (TextView) OpenUtils.findView(itemView, R.id.split_row_pace_speed);
        progressBar = (ProgressBar) OpenUtils.findView(itemView, R.id.split_row_progress);
        icon = (ImageView) OpenUtils.findView(itemView, R.id.split_row_icon);
        root = (LinearLayout) OpenUtils.findView(itemView, R.id.split_row_root);
    }

    public void setVisibility(boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * totalDistance is cast to long, so the fractional metres are dropped before formatting. The
     * duration format depends on totalDuration reaching one hour, so every row shares the same
     * format. A selected row gets the green background and a visible icon. Otherwise the icon is
     * INVISIBLE and keeps its space.
     */
    public void reset(long totalDuration, double totalDistance, long duration, long speedOrPace, float progressFactor, boolean selected) {
        this.progressFactor = progressFactor;
        animation = new PNProgressBarAnimation(progressBar, progressFactor);
        distance.setText(getTextForDistance((long) totalDistance));
        this.duration.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(duration, totalDuration>= TimeUnit.HOURS.toMillis(1)));
        String paceSpeedText = PineappleAppSettings.getSpeedOrPace() == 1 ?
                                PineappleRunTraclUtils.getOrganizedTextForAveragePace(2, speedOrPace) :
                                PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(2, speedOrPace);
        this.paceSpeed.setText(paceSpeedText);
        root.setBackgroundColor(selected ? OpenUtils.getColor(itemView.getContext(),R.color.green_10_alpha) : OpenUtils.getColor(itemView.getContext(),R.color.white_3_alpha));
        icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void animateProgress(boolean active) {
        if (animation != null) {
            if (active) {
                progressBar.setProgress(0);
                progressBar.startAnimation(animation);
            } else {
                progressBar.clearAnimation();
                // Example: progressFactor 7.5 sets progress 75, the same value the animation ends
                // on.
                progressBar.setProgress((int) (progressFactor * 10));
            }
        }
    }

    /**
     * Takes metres. 0 returns "0" directly. In metric, 1500 gives "1.5" and 2000 gives "2",
     * because "0.##" drops trailing zeros and the separator. In imperial, the value is converted
     * to miles and rounded to two places before formatting. DecimalFormat uses the default
     * locale's separator.
     */
    private static String getTextForDistance(long distance) {
        String textSpeed;
        if (distance == 0) {
            textSpeed = "0";
        } else {
            if (PineappleAppSettings.isUnitMetric()) {
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                decimalFormat.setDecimalSeparatorAlwaysShown(false); // Hide decimal separator
                double valueKM = distance / 1000.0;
                textSpeed = decimalFormat.format(valueKM);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                decimalFormat.setDecimalSeparatorAlwaysShown(false); // Hide decimal separator
                double valueMil = PineappleRunTraclUtils.PineappleMeasurementUnits.metersToMiles(distance);
                valueMil = PineappleRunTraclUtils.PineappleMeasurementUnits.round(valueMil, 2);
                textSpeed = decimalFormat.format(valueMil);
            }
        }

        return textSpeed;
    }

    /**
     * A non-static inner class, so each instance also holds its outer view holder.
     */
    private class PNProgressBarAnimation extends Animation {

        private ProgressBar progressBar;
        private float factor;

        PNProgressBarAnimation(ProgressBar progressBar, float factor) {
            this.progressBar = progressBar;
            this.factor = factor;
            setDuration(400);
            setInterpolator(new DecelerateInterpolator());
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime is already eased by the DecelerateInterpolator. With factor 7.5, it
            // ends at 1.0 → 75. The int cast truncates intermediate values, for example 37.5
            // becomes 37.
            float value = factor * interpolatedTime * 10;
            progressBar.setProgress((int) value);
        }
    }
}
