/*
 * Shows a workout plan's live state: the current activity with its remaining time, elapsed time,
 * the next activity and total time left, plus a segmented progress bar. initView must be called
 * first; it inflates either the plan layout or a placeholder, finds the labels, and sums the
 * plan's activity values. It then schedules a first refresh for when the view has a width. After
 * that, callers push updates through updateVisualContentForCountDown or
 * updateVisualContentForTick. Both funnel into shared title, progress and label helpers that read
 * the stored plan.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleColor;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSharedDataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PNActivityData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

public class PineapppleWorkoutPlanView extends LinearLayout {

    /**
     * The progress bar and the label fields below are only assigned when initView receives a
     * non-null plan, so they stay null while the placeholder layout is shown.
     */
    private PineappleWorkoutProgressView pineappleWorkoutProgressView;

    private TextView timeLeft;

    private TextView nextActivity;

    private TextView nextActivityDuration;

    private TextView sinceStart;

    private TextView currentActivity;

    /**
     * Holds the plan given to initView, or null when none was given; every update path checks or
     * reads it.
     */
    private PineappleWorkoutInfo pineappleWorkoutInfo;
    /**
     * Sum of every activity's value in the plan, recomputed on each initView;
     * updateVisualContentForCountDown subtracts elapsed seconds from it.
     */
    private double workoutDuration;


    public PineapppleWorkoutPlanView(Context context) {
        super(context);
    }

    public PineapppleWorkoutPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PineapppleWorkoutPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    /**
     * Clears any earlier children first, so calling this again replaces the content instead of
     * stacking a second layout. With a plan, the first refresh reads activities at index 0 and 1,
     * so the plan needs at least two activities. Without a plan, the children are centred
     * horizontally and only the placeholder layout is added.
     */
    public void initView(final PineappleWorkoutInfo workoutInfo, final PNActivityData currentActivityData) {
        pineappleWorkoutInfo = workoutInfo;

        removeAllViewsInLayout();
        View view;
        if (workoutInfo != null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_workout_plan_view, this, false);
            
            timeLeft = OpenUtils.findView(view, R.id.tv_workout_activity_plan_total_time_left);
            
            nextActivity = OpenUtils.findView(view, R.id.tv_workout_activity_plan_next);
            
            nextActivityDuration = OpenUtils.findView(view, R.id.tv_workout_activity_plan_next_time_interval);
            
            sinceStart = OpenUtils.findView(view, R.id.tv_workout_activity_plan_since_start);
            
            currentActivity = OpenUtils.findView(view, R.id.tv_workout_activity_plan_current_time_left);
            pineappleWorkoutProgressView = OpenUtils.findView(view, R.id.workout_activity_plan_progress_bar);
            pineappleWorkoutProgressView.setupView(workoutInfo, PineappleWorkoutProgressView.ProgressViewPresentationMode.ProgressViewPresentationModeRegular);
            // Reset before summing so a repeated initView does not add onto the previous plan's
            // total.
            workoutDuration = 0.0;
            for (final PNActivityData activityData : pineappleWorkoutInfo.getActivitiesArray()) {
                workoutDuration += activityData.value.doubleValue();
            }
            // Runs after the label lookups and the duration sum, because the first refresh writes
            // to those labels.
            initialSetupForPlanWorkout(currentActivityData);
        }
        else {
            setGravity(Gravity.CENTER_HORIZONTAL);
            view = LayoutInflater.from(getContext()).inflate(R.layout.dummy_workout_no_plan, this, false);
        }
        addView(view);
    }

    private void initialSetupForPlanWorkout(final PNActivityData currentActivityData) {
        // A width above zero means layout has already happened, so the first refresh can run at
        // once.
        if (getWidth() > 0) {
            initialSetupForPlanWorkoutOnPreDraw(currentActivityData);
        }
        else {
            // Defer the setup until the view has been laid out
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                
                public boolean onPreDraw() {
                    // Removed at its first call, so the setup runs exactly once per listener.
                    // Returning false cancels that one drawing pass, and the labels are filled
                    // before the next pass draws them.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    initialSetupForPlanWorkoutOnPreDraw(currentActivityData);
                    return false;
                }
            });
        }
    }

    /**
     * Builds the state for the very start of the workout. A null activity falls back to the first
     * one, and warm-up mode is chosen when its id equals the first activity's id. Time left is the
     * activity value times 1000, the same scale that updateTitleLabelWithActivity later divides by
     * 1000. Elapsed time is 0. The next duration always comes from index 1, and the first activity
     * is passed as the second activity argument.
     */
    public void initialSetupForPlanWorkoutOnPreDraw(PNActivityData nonnullCurrentActivity) {
        final PNActivityData firstActivity = pineappleWorkoutInfo.getActivitiesArray().get(0);
if(nonnullCurrentActivity==null)
{
      nonnullCurrentActivity = firstActivity;
} 

        updateProgressViewModeForActivity(
                firstActivity.activityID.intValue() == nonnullCurrentActivity.activityID.intValue(), false);

        double currentTimeLeft = nonnullCurrentActivity.value.doubleValue() * 1000;
        double sinceStartValue = 0;

        double totalTimeLeft = PineappleRunTrackTimebasedManagerPineapple.calculateTotalWorkoutDuration(pineappleWorkoutInfo);

        double nextActivityValue = pineappleWorkoutInfo.getActivitiesArray().get(1).value.doubleValue();
        double nextTotalTimeLeft = totalTimeLeft;

        updateVisualContentForTick(nonnullCurrentActivity, firstActivity, currentTimeLeft, sinceStartValue, totalTimeLeft, nextActivityValue, nextTotalTimeLeft);
    }

    /**
     * Applies the mode to the progress bar together with the background colour chosen for that
     * mode.
     */
    public void updateProgressViewModeForActivity(final boolean isWarmUp, final boolean isCooldown) {
        final PineappleWorkoutProgressView.ProgressViewActivityMode progressViewActivityMode = progressViewActivityModeForActivity(isWarmUp, isCooldown);
        pineappleWorkoutProgressView.setActivityMode(progressViewActivityMode);
        pineappleWorkoutProgressView.setBackgroundColor(progressViewBackgroundColorForMode(progressViewActivityMode));
    }

    /**
     * Warm-up takes precedence when both flags are true. With neither flag set, the mode is
     * Active.
     */
    private PineappleWorkoutProgressView.ProgressViewActivityMode progressViewActivityModeForActivity(final boolean isWarmUp, final boolean isCooldown) {
        PineappleWorkoutProgressView.ProgressViewActivityMode activityMode = PineappleWorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeActive;
        if (isWarmUp)
            activityMode = PineappleWorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeWarmUp;
        else
            if (isCooldown)
                activityMode = PineappleWorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeCoolDown;
        return activityMode;
    }

    /**
     * Returns 0, a fully transparent ARGB colour, for every mode.
     */
    private int progressViewBackgroundColorForMode(final PineappleWorkoutProgressView.ProgressViewActivityMode mode) {
        return 0;
    }


    /**
     * Does nothing without a plan. The product of percentProgress and duration is elapsed
     * milliseconds. For example, with 0.25 and 8000 ms it is 2000 ms, so 2 seconds since start and
     * a title time of 6000 ms, shown as "0:06". With workoutDuration 600 the time left is
     * ceil(598) = 598, shown as "9:58". Title and labels always describe the first activity, and
     * the next duration is the value at index 1.
     */
    public void updateVisualContentForCountDown(float percentProgress, long duration) {

        if (pineappleWorkoutInfo != null) {
            final PNActivityData firstActivity = pineappleWorkoutInfo.getActivitiesArray().get(0);
            final PNActivityData nextActivity = pineappleWorkoutInfo.getActivitiesArray().get(1);
            float currentTimeLeft =  percentProgress * duration;
            double sinceStartValue = currentTimeLeft / 1000;
            double totalTimeLeft = Math.ceil(workoutDuration - sinceStartValue);
            updateTitleLabelWithActivity(firstActivity, duration - currentTimeLeft);
            updateProgressViewsWithPercentProgress(percentProgress);
            updateTimeLabels(firstActivity, sinceStartValue, nextActivity.value.doubleValue(), totalTimeLeft);
        }
    }
    /**
     * Skips everything when there is no plan or no activity. The first activity argument drives
     * the title and labels, while the second is used only for the active-progress calculation.
     * totalTimeLeft feeds the progress bar, whereas nextTotalTimeLeft is what the time-left label
     * shows.
     */
    public void updateVisualContentForTick(final PNActivityData nonNullCurrentActivityata, final PNActivityData currentActivityData, final double currentTimeLeft, final double sinceStartValue, final double totalTimeLeft, final double nextActivityValue, final double nextTotalTimeLeft) {

        if (pineappleWorkoutInfo != null && nonNullCurrentActivityata != null) {
             updateTitleLabelWithActivity(nonNullCurrentActivityata, currentTimeLeft);
            updateProgressViewProgressWithTimeLeft(currentTimeLeft, nonNullCurrentActivityata, currentActivityData, sinceStartValue, totalTimeLeft);

            updateTimeLabels(nonNullCurrentActivityata, sinceStartValue, nextActivityValue, nextTotalTimeLeft);
        }
    }

    /**
     * Converts milliseconds to whole seconds by rounding up. For example, 61200 ms becomes 61.2,
     * rounded up to 62, shown as "1:02".
     */
    private void updateTitleLabelWithActivity(final PNActivityData activityData, final double currentTimeLeft) {
        final String timeLeftStr = formattedTimeLeftForTime(Math.ceil(currentTimeLeft / 1000));
        final String nameComponent = getTextForActivityNameWithActivity(activityData);
        currentActivity.setTextColor(getTextColorForActivity(activityData));
        currentActivity.setText(textForAttributedActivityTitleWithNameComponent(nameComponent, timeLeftStr, activityData));
    }

    /**
     * Activities that are not time-based, and Rest, move the bar to that activity's segment. Only
     * time-based activities also get a fill percentage.
     */
    private void updateProgressViewProgressWithTimeLeft(final double currentTimeLeft, final PNActivityData activityData, final PNActivityData currentActivityData, final double sinceStartValue, final double totalTimeLeft) {
        if (activityData != null) {
            if (isProgressViewShouldUpdateIndexForActivity(activityData)) {
                final int index = getIndexOfActivity(activityData);
                updateProgressViewToIndex(index);
            }
            if (PineappleSharedDataManager.isTimeBasedActivity(activityData)) {
                final float percentProgress = getPercentProgressBarProgressForActivity(activityData, currentActivityData, (float) currentTimeLeft, sinceStartValue, totalTimeLeft);
                updateProgressViewsWithPercentProgress(percentProgress);
            }
        }
    }

    private boolean isProgressViewShouldUpdateIndexForActivity(final PNActivityData activityata) {
        // Rest matches in any letter case.
        return (!PineappleSharedDataManager.isTimeBasedActivity(activityata) || activityata.activityType.equalsIgnoreCase("Rest"));
    }


    /**
     * Elapsed time, next activity and total time left are updated in that order. The total is
     * expected in seconds, like the other two values.
     */
    public void updateTimeLabels(final PNActivityData activityData, final double sinceStartValue, final double nextActivityValue, final double totalTimeLeft) {
        updateSinceStartValueLabel(sinceStartValue);
        updateNextActivityLabels(activityData, nextActivityValue);
        updateTimeLeftLabels(totalTimeLeft);
    }

    private void updateSinceStartValueLabel(final double sinceStartValue) {
        String sinceStartNumericStr = getTextForTimeSinceStartNumericComponent(sinceStartValue);
        // Leaves the label unchanged when the formatted text is empty.
        if (!TextUtils.isEmpty(sinceStartNumericStr)) {
            sinceStart.setText(getTextForTimeSinceStartNumericComponent(sinceStartValue));
        }
    }

    private String getTextForTimeSinceStartNumericComponent(final double sinceStartValue) {
        return formattedTimeLeftForTime(sinceStartValue);
    }

    /**
     * The next activity is found by position after the current one's id. When the current activity
     * is last, the label shows the "almost done" string and the duration is cleared. An id missing
     * from the plan gives index -1, so the first activity is shown as next. The duration text
     * comes from nextActivityValue as passed in, not from the activity found here.
     */
    private void updateNextActivityLabels(final PNActivityData activityData, final double nextActivityValue) {
        String nextActivityStr;
        String nextActivityDurationStr;
        final int currentActivityIndex = getIndexOfActivity(activityData);
        final int nextActivityIndex = currentActivityIndex + 1;
        if (nextActivityIndex == pineappleWorkoutInfo.getActivitiesArray().size()) {
            nextActivityStr = getContext().getString(R.string.plan_view_almost_done);
            nextActivityDurationStr = "";
        }
        else {
            final PNActivityData nextActivityData = pineappleWorkoutInfo.getActivitiesArray().get(nextActivityIndex);
            nextActivityStr = getNextActivityLabelsTextComponentForActivity(nextActivityData);
            nextActivityDurationStr = formattedTimeLeftForTime(nextActivityValue);
        }
        nextActivity.setText(nextActivityStr);
        nextActivityDuration.setText(nextActivityDurationStr);
    }

    /**
     * Linear scan comparing ids as int values. The first match wins, so a repeated id always maps
     * to its earliest position, and -1 means no match.
     */
    private int getIndexOfActivity(final PNActivityData activityData) {
        for (int i = 0; i < pineappleWorkoutInfo.getActivitiesArray().size(); i++) {
            PNActivityData anotherActivityData = pineappleWorkoutInfo.getActivitiesArray().get(i);

            if (activityData.activityID.intValue() == anotherActivityData.activityID.intValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Produces two lines, such as the "next" string over the name, both uppercased. FastRun uses a
     * shorter string here than the one in the title.
     */
    private String getNextActivityLabelsTextComponentForActivity(final PNActivityData activityData) {
        String nextActivityStr;
        if (activityData.activityType.equalsIgnoreCase("FastRun")) {
            nextActivityStr = getResources().getString(R.string.plan_view_faster).toUpperCase();
        }
        else {
            nextActivityStr = getTextForActivityNameWithActivity(activityData);
        }
        return getResources().getString(R.string.plan_view_next).toUpperCase() + "\n" + nextActivityStr;
    }

    
    /**
     * FastRun and Stretching have fixed strings, and other types are looked up by resource name. A
     * type with no matching resource gives an empty name.
     */
    private String getTextForActivityNameWithActivity(final PNActivityData activityata) {
        final String typeName = activityata.activityType;
        if (typeName.equalsIgnoreCase("FastRun")) {
            return getResources().getString(R.string.plan_view_faster_run).toUpperCase();
        }
        if (typeName.equalsIgnoreCase("Stretching")) {
            return getResources().getString(R.string.plan_view_stretch).toUpperCase();
        }
        final String displayedTypeString = getStringForActivityType(typeName);
        return displayedTypeString.toUpperCase();
    }

    private void updateTimeLeftLabels(final double timeleft) {
        String timeLeftStr = getTextForTotalTimeLeftNumericComponent(timeleft);
        this.timeLeft.setText(timeLeftStr);
    }

    /**
     * Plus signs and spaces become underscores before lowercasing. For example, "Easy Run" becomes
     * "plan_view_easy_run". getIdentifier returns 0 when no string resource has that name, in
     * which case an empty string is returned.
     */
    private String getStringForActivityType(final String typeName) {
        String retVal = "";

        // Resource name is derived from the activity type, e.g. "plan_view_run"
        final String fieldName = ("plan_view_" + typeName).replaceAll("[+ ]", "_").toLowerCase();

        final int resID = getResources().getIdentifier(fieldName, "string", getContext().getPackageName());

        if (resID != 0) {
            retVal = getResources().getString(resID);
        }
        return retVal;
    }

    /**
     * Truncates to whole seconds, then prints minutes and zero-padded seconds. Minutes are not
     * wrapped into hours: 125.7 gives "2:05" and 3725 gives "62:05". For non-negative values, %
     * 3600 % 60 equals % 60.
     */
    private static String formattedTimeLeftForTime(final double timeLeft) {
        final int timeInSeconds = (int) timeLeft;

        final int minutes = (int) Math.floor(timeInSeconds / 60);
        final int seconds = (int) Math.floor(timeInSeconds % 3600 % 60);

        String formattedTime = "";

        formattedTime = formattedTime + minutes;
        formattedTime = formattedTime + ":";
        if (seconds < 10) {
            formattedTime = formattedTime + '0';
        }
        formattedTime = formattedTime + seconds;
        return formattedTime;
    }


    /**
     * Returns -1, which is opaque white as an ARGB int, for Cooldown, Warmup and Stretching. Every
     * other type gets its per-type colour.
     */
    private int getTextColorForActivity(final PNActivityData activity) {
        int color = -1;
        final String activityType = activity.activityType;
        if (!activityType.equalsIgnoreCase("Cooldown") && !activityType.equalsIgnoreCase("Warmup") && !activityType.equalsIgnoreCase("Stretching")) {
            color = getActiveTitleColorForActivity(activity);
        }
        return color;
    }

    /**
     * Puts a single space between the parts only when both are non-empty. When one part is empty,
     * the other is returned alone.
     */
    private String textForAttributedTitleWithFirstComponent(final String firstComponent, final String secondComponent) {
        String output = "";
        if (!TextUtils.isEmpty(firstComponent)) {
            output += firstComponent;
        }
        if (!TextUtils.isEmpty(firstComponent) && !TextUtils.isEmpty(secondComponent)) {
            output += " ";
        }
        if (!TextUtils.isEmpty(secondComponent)) {
            output += secondComponent;
        }
        return output;
    }

    /**
     * Time-based activities read name first, such as "RUN 1:02". Other activities put the time
     * first.
     */
    private String textForAttributedActivityTitleWithNameComponent(final String nameComponent, final String timeComponent, final PNActivityData activityata) {
        if (PineappleSharedDataManager.isTimeBasedActivity(activityata)) {
            return textForAttributedTitleWithFirstComponent(nameComponent, timeComponent);
        }
        return textForAttributedTitleWithFirstComponent(timeComponent, nameComponent);
    }

    private String getTextForTotalTimeLeftNumericComponent(final double totalTimeLeft) {
        return formattedTimeLeftForTime(totalTimeLeft);
    }

    private void updateProgressViewToIndex(final int index) {
        pineappleWorkoutProgressView.updateVBarsWithIndex(index);
    }

    /**
     * A non-active activity fills by its own remaining time. An active one fills by elapsed time
     * over the whole workout.
     */
    private float getPercentProgressBarProgressForActivity(final PNActivityData activityData, final PNActivityData currentActivity, final float currentTimeLeft, double sinceStartValue, double totalTimeLeft) {
        if (!PineappleSharedDataManager.isActiveActivity(activityData)) {
            return getPercentProgressBarProgressForPassiveActivityWithTimeLeft(currentTimeLeft, activityData.value.floatValue());
        }
        return getPercentProgressBarProgressForActiveActivityWithTimeLeft(currentActivity, (float) sinceStartValue, totalTimeLeft);
    }

    private float getPercentProgressBarProgressForPassiveActivityWithTimeLeft(final float currentTimeLeft, final float initialTimeLeft) {
        // Time left is in milliseconds and the activity value is in seconds, hence the × 1000. For
        // example, with 12000 ms left of a 30-second activity, the fill is 1 - 12000/30000 = 0.6.
        return 1 - currentTimeLeft / (initialTimeLeft * 1000);
    }

    private float getPercentProgressBarProgressForActiveActivityWithTimeLeft(final PNActivityData currentActivityData, final double sinceStartValue, final double totalTimeLeft) {
        // When the second activity is not active, its value is subtracted from elapsed time. For
        // example, elapsed 120 s, value 60 and total 600 give 60/600 = 0.1. The division is done
        // in float, so a zero total yields Infinity or NaN rather than an exception.
        double activityPlusPreviousDuration = sinceStartValue;
        if (!PineappleSharedDataManager.isActiveActivity(currentActivityData)) {
            activityPlusPreviousDuration -= currentActivityData.value.floatValue();
        }
        final double currentProgressSinceStart = activityPlusPreviousDuration;
        return (float) currentProgressSinceStart / (float) totalTimeLeft;
    }

    private void updateProgressViewsWithPercentProgress(final float activityProgress) {
        pineappleWorkoutProgressView.updateWithPercent(activityProgress);
    }

    /**
     * A null activity gets -16777216, which is opaque black as an ARGB int. Types are matched
     * ignoring case, and any type not listed falls back to purple.
     */
    private int getActiveTitleColorForActivity(final PNActivityData activity) {
        int color;

        if(activity==null)
        {
            color = -16777216;
        }else {
            if (activity.activityType.equalsIgnoreCase("Cooldown")) {
                color = PineappleColor.argb(0xFF, 0x00, 0x2e, 0x72);
            } else if (activity.activityType.equalsIgnoreCase("Warmup")) {
                color = PineappleColor.argb(0xFF, 0xbb, 0x34, 0x3f);
            } else if (activity.activityType.equalsIgnoreCase("Run")) {
                color = PineappleRunTraclUtils.getColor(R.color.activity_color_run);
            } else if (activity.activityType.equalsIgnoreCase("FastRun")) {
                color = PineappleRunTraclUtils.getColor(R.color.activity_color_run_faster);
            } else if (activity.activityType.equalsIgnoreCase("Walk")) {
                color = PineappleRunTraclUtils.getColor(R.color.activity_color_walk);
            } else {
                color = PineappleColor.PURPLE;
            }
        }

        return color;
    }

    public void clearBitmaps() {
        // The progress bar exists only after initView inflated a plan, hence the null check.
        if (pineappleWorkoutProgressView != null) {
            pineappleWorkoutProgressView.clearBitmaps();
        }
    }
}
