/*
 * Binds one workout history record to a list row. The constructor looks up every label and icon
 * once, and reset fills them from a PineappleHistoryData on each bind. reset asks DataManager for
 * the record's run plan. When that plan has levels and the record's plan ID is non-empty, a plan
 * icon and a week/day subtitle replace the running icon. Distance, date, duration and pace or
 * speed go through PineappleRunTraclUtils formatters, with units read from PineappleAppSettings at
 * bind time, so a settings change shows on the next bind.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleRunPlan;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleWorkoutInfo;

import java.util.concurrent.TimeUnit;

public abstract class PineappleHistoryRowViewHolder extends RecyclerView.ViewHolder {
    private TextView distanceValue;
    private TextView distanceLabel;
    private TextView timeValue;
    private TextView timeLabel;
    private TextView paceValue;
    private TextView paceLabel;
    private ImageView runningIcon;
    private ImageView planIcon;
    private TextView planTitle;
    /**
     * Public, unlike the other views, so code outside this class can reach the date view directly.
     */
    public TextView date;

    public PineappleHistoryRowViewHolder(View itemView) {
        super(itemView);

        distanceValue = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_distance_value);
        distanceLabel = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_distance_label);
        date = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_date);
        timeValue = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_time_value);
        timeLabel = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_time_label);
        paceValue = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_pace_value);
        paceLabel = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_pace_label);
        runningIcon = (ImageView) OpenUtils.findView(itemView,R.id.history_row_running_icon);
        planIcon = (ImageView) OpenUtils.findView(itemView, R.id.history_row_plan_icon);
        planTitle = (TextView) OpenUtils.findView(itemView, R.id.history_row_tv_plan_title);
    }

    /**
     * Every visibility below is set on both branches, so a recycled row that last showed a plan
     * workout does not keep the plan icon and title.
     */
    public void reset(PineappleHistoryData pineappleHistoryData){
        PineappleRunPlan pineappleRunPlan = DataManager.getInstance().getRunPlanByPlanID(pineappleHistoryData.getWorkoutPlanID());
        // The plan lookup runs before the plan ID is checked for emptiness. A row counts as a plan
        // row only if the lookup returns a plan, that plan has a non-empty levels list, and the ID
        // is non-empty.
        boolean hasPlan = pineappleRunPlan != null &&
                PineappleRunTraclUtils.isValidArrayListAndHasValue(pineappleRunPlan.getLevelsArray()) &&
                !TextUtils.isEmpty(pineappleHistoryData.getWorkoutPlanID());

        planIcon.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        planTitle.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the running icon's layout space while the plan icon
        // shows.
        runningIcon.setVisibility(hasPlan ? View.INVISIBLE : View.VISIBLE);

        if (hasPlan) {
            // The icon name is built with a fixed "1", so every plan row gets history_plans_icon_1
            // whatever its plan ID.
            planIcon.setImageResource(getPlanIconResID("1"));
            planTitle.setText(getTextForPlan(pineappleHistoryData.getWorkoutPlanID(), pineappleHistoryData.getWorkoutID()));
        }

        distanceValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(2, pineappleHistoryData.getDistanceMeters()));
        distanceLabel.setText(PineappleAppSettings.isUnitMetric() ? R.string.pn_view_km : R.string.pn_view_mi);
        date.setText(PineappleRunTraclUtils.getDateFormatForMilliseconds(pineappleHistoryData.getStartDate()));

        // Worked values: 45 minutes gives false, so no prefix and the minutes label. 1.5 h
        // (5,400,000 ms) gives true and is under 10 h, so "0" is prepended. 12 h gets the hours
        // label and no prefix.
        boolean isHoursFormat = pineappleHistoryData.getWorkoutDuration() >= TimeUnit.HOURS.toMillis(1);

        String timeStr = (isHoursFormat && pineappleHistoryData.getWorkoutDuration() < TimeUnit.HOURS.toMillis(10) ? "0" : "")
                + PineappleRunTraclUtils.getOrganizedTextForDuration(pineappleHistoryData.getWorkoutDuration(), isHoursFormat, true);
        timeValue.setText(timeStr);
        timeLabel.setText(isHoursFormat ? R.string.user_history_list_hr : R.string.user_history_list_min);

        // getSpeedOrPace() == 1 selects pace, and any other value selects speed. Both formatters
        // receive the same getPaceMinKM value.
        paceValue.setText(PineappleAppSettings.getSpeedOrPace() == 1 ? PineappleRunTraclUtils.getOrganizedTextForAveragePace(2, pineappleHistoryData.getPaceMinKM()) : PineappleRunTraclUtils.getOrganizedTextForAverageSpeed(2, pineappleHistoryData.getPaceMinKM()));
        // The label follows the same pace/speed choice as the value above and is then split by
        // metric or imperial, giving four possible strings.
        paceLabel.setText(PineappleAppSettings.getSpeedOrPace() == 1 ?
                            (PineappleAppSettings.isUnitMetric() ? R.string.user_history_list_pace_km : R.string.user_history_list_pace_mil) :
                            (PineappleAppSettings.isUnitMetric() ? R.string.pace_details_view_speed_km : R.string.pace_details_view_speed_mi));
    }

    /**
     * Returns "" when DataManager has no workout for this ID and plan. If the week or day is 0,
     * the text is the start_run_option string plus the workout ID + 1, so workout 0 shows as 1.
     * Otherwise, week 3, day 2 gives "<week> 3 - <day> 2" with the localized words.
     */
    private String getTextForPlan(String planId, int workoutID){
        PineappleWorkoutInfo pineappleWorkoutInfo = DataManager.getInstance().getWorkoutInfoByRunPlan(workoutID, planId);
        if (pineappleWorkoutInfo == null ) {return "";}
        int weekNumber = pineappleWorkoutInfo.getWeekNumber();
        int dayNumber = pineappleWorkoutInfo.getDayNumber();
        String subtitle;
        if (weekNumber == 0 || dayNumber == 0) {
            subtitle = String.format("%s %s", PineappleRunTraclUtils.getResources().getString(R.string.start_run_option), (pineappleWorkoutInfo.getWorkoutID() + 1));
        } else {
            subtitle = String.format("%s %s - %s %s", PineappleRunTraclUtils.getResources().getString(R.string.week), weekNumber, PineappleRunTraclUtils.getResources().getString(R.string.day), dayNumber);
        }
        return subtitle;
    }

    /**
     * Resolves a drawable by name: planId "1" gives history_plans_icon_1, looked up through
     * resourceIdForDrawableName.
     */
    private int getPlanIconResID(String planId){
        String imageName = String.format("history_plans_icon_%s", planId);
        return PineappleRunTraclUtils.resourceIdForDrawableName(imageName);
    }
}
