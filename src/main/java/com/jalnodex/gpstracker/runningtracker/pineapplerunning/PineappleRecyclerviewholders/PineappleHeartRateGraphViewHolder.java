/*
 * Binds one heart-rate zone row: a coloured title, the zone's range text, time spent, a percentage
 * badge and a progress bar, all picked by the zone number 1 to 6. reset fills the views from the
 * model and prepares a fresh progress animation. animateProgress then either plays that animation
 * from zero or jumps straight to the final value. reset must run first, because animateProgress
 * does nothing while no animation exists. During playback the animation updates both the bar and
 * the percent text each frame.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.concurrent.TimeUnit;

public class PineappleHeartRateGraphViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private TextView tvZone;
    private TextView tvTime;
    public TextView tvPercent;
    private ProgressBar progressBar;
    /**
     * Null until the first reset, and replaced on every reset so it always targets the current
     * model's percent.
     */
    private PNProgressBarAnimation animation;
    /**
     * Kept so animateProgress(false) can set the bar to the final value without the animation.
     */
    private int percent;

    public PineappleHeartRateGraphViewHolder(View itemView) {
        super(itemView);

        tvTitle = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_row_tv_title);
        tvZone = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_row_tv_zone);
        tvTime = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_row_tv_time);
        tvPercent = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_row_tv_percent);
        progressBar = (ProgressBar) OpenUtils.findView(itemView, R.id.heart_rate_row_progress);

    }

    public void reset(PineappleHealthUtils.HeartRateZone model){
        // title
        tvTitle.setTextColor(getTitleColor(model.getZone()));
        tvTitle.setText(getTitleText(model.getZone()));
        // range
        tvZone.setVisibility(model.getZone() == 6 ? View.GONE : View.VISIBLE);
        tvZone.setText(getZoneRangeText(model.getZone()));
        // time
        boolean hasHour = model.getTime() >= TimeUnit.HOURS.toMillis(1);
        tvTime.setText(PineappleRunTraclUtils.getOrganizedTextForDuration(model.getTime(), hasHour));
        // percent
        percent = model.getPercent();
        // The text is set to the final percent at once, so it is correct even if the animation
        // never runs.
        tvPercent.setText(getTextSpannable(percent));
        tvPercent.setBackground(getPercentBackground(model.getZone()));
        // progress
        animation = new PNProgressBarAnimation(progressBar, percent);
        progressBar.setProgressDrawable(getProgressBackground(model.getZone()));

    }

    public void setVisibility(boolean visible){
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Animates the bar from 0 up to the target percent over 1200 ms, slowing toward the end, and
     * mirrors the value in the percent text of the enclosing holder.
     */
    private class PNProgressBarAnimation extends Animation {

        private ProgressBar progressBar;
        private float factor;

        PNProgressBarAnimation(ProgressBar progressBar, float from) {
            this.progressBar = progressBar;
            this.factor = from;
            setDuration(1200);
            setInterpolator(new DecelerateInterpolator());
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // progress bar runs on a 0..1000 scale, ten steps per percent
            int newValue = (int) (factor * interpolatedTime * 10);
            progressBar.setProgress(newValue);
            tvPercent.setText(getTextSpannable(newValue /10));
        }

    }

    /**
     * Appends a percent sign and shrinks only that last character to 80% size, so 45 reads as a
     * full-size 45 with a smaller %.
     */
    public SpannableString getTextSpannable(int value){
        String result = String.format("%s%s", value, "%");
        SpannableString text = new SpannableString(result);
        text.setSpan(new RelativeSizeSpan(0.8f), result.length() - 1, result.length(), 0);
        return text;
    }

    /**
     * Unknown zones get colour 0, which as an Android colour int is fully transparent.
     */
    private int getTitleColor(int zone){
        switch (zone){
            case 1:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_red_line);
            case 2:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_anaerobic);
            case 3:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_aerobic);
            case 4:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_fat_burning);
            case 5:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_easy);
            case 6:
                return OpenUtils.getColor(itemView.getContext(), R.color.bpm_not_in_zones);
            default:
                return 0;
        }
    }

    /**
     * Any zone outside 1 to 5 uses the same drawable as zone 6.
     */
    private Drawable getProgressBackground(int zone){
        switch (zone){
            case 1:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_bar_pg_redline);
            case 2:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_anaerobic);
            case 3:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_aerobic);
            case 4:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_fatburning);
            case 5:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_easy);
            case 6:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_notinzone);
            default:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_notinzone);
        }
    }

    /**
     * As in getProgressBackground, unknown zones fall back to the zone 6 drawable.
     */
    private Drawable getPercentBackground(int zone){
        switch (zone){
            case 1:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_pg_redline);
            case 2:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_anaerobic);
            case 3:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_aerobic);
            case 4:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_fatburning);
            case 5:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_easy);
            case 6:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_notinzone);
            default:
                return OpenUtils.getDrawable(itemView.getContext(), R.drawable.pn_heartrate_percent_notinzone);
        }
    }

    /**
     * Zone 6 and any unknown zone have no range, which reset relies on when it hides the range
     * view for zone 6.
     */
    private String getZoneRangeText(int zone){
        switch (zone){
            case 1:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_range_red_line);

            case 2:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_range_anaerobic);

            case 3:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_range_aerobic);

            case 4:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_range_fat_burn);

            case 5:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_range_easy);

            default:
                return "";
        }
    }

    /**
     * Zone 6 has a title of its own; only numbers outside 1 to 6 give an empty title.
     */
    private String getTitleText(int zone){
        switch (zone){
            case 1:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_red_line);

            case 2:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_anaerobic);

            case 3:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_aerobic);

            case 4:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_fat_burn);

            case 5:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_easy);

            case 6:
                return PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_none);


            default:
                return "";
        }
    }

    /**
     * With animate true the bar is set to 0 before starting, so playback does not begin from the
     * old value; with false any running animation is cleared and the bar is set to percent times
     * ten, e.g. 450 for 45.
     */
    public void animateProgress(boolean animate){
        if (animation != null){
            if (animate) {
            progressBar.setProgress(0);
            progressBar.startAnimation(animation);
            }
            else {
                progressBar.clearAnimation();
                progressBar.setProgress(percent * 10);
            }

        }
    }
}
