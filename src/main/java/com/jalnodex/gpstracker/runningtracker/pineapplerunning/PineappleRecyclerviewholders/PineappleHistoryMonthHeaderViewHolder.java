/*
 * Fills a month header in the history list with the month text, the total distance and its unit
 * label, and the calories, and hides the top spacer for the header at adapter position 1.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

public class PineappleHistoryMonthHeaderViewHolder extends RecyclerView.ViewHolder {

    private Space space;
    private TextView date;
    private TextView distanceValue;
    private TextView distanceLabel;
    private TextView calValue;

    public PineappleHistoryMonthHeaderViewHolder(View itemView) {
        super(itemView);
        space = (Space) OpenUtils.findView(itemView,R.id.history_month_header_space);
        date = (TextView) OpenUtils.findView(itemView,R.id.history_month_header_date);
        distanceValue = (TextView) OpenUtils.findView(itemView,R.id.history_month_header_distance_value);
        distanceLabel = (TextView) OpenUtils.findView(itemView,R.id.history_month_header_distance_label);
        calValue = (TextView) OpenUtils.findView(itemView,R.id.history_month_header_calories_value);
    }

    public void reset(String dateText, long distanceMeters, int caloriesCount){
        distanceValue.setText(PineappleRunTraclUtils.getOrganizedTextForDistance(2,distanceMeters));
        // The unit word, taken from the km or mi string resource, is chosen by the metric setting
        // and inserted into the total distance label format.
        distanceLabel.setText(String.format(PineappleRunTraclUtils.getResources().getString(R.string.user_history_month_header_total_distance),PineappleAppSettings.isUnitMetric() ? PineappleRunTraclUtils.getResources().getString(R.string.pn_view_km)  : PineappleRunTraclUtils.getResources().getString(R.string.pn_view_mi)));
        date.setText(dateText);
        calValue.setText(PineappleRunTraclUtils.getOrganizedTextForCalories(2,caloriesCount));
        // Only the header bound at adapter position 1 drops the spacer; every other position shows
        // it. The position is read when reset runs, so reset must be called while the holder is
        // bound.
        space.setVisibility(getAdapterPosition() == 1 ? View.GONE : View.VISIBLE);
    }
}
