/*
 * Shows a heart-rate summary as three labels for minimum, average and maximum, or hides all three
 * when there is nothing to show.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

public class PineappleHeartRateViewHolder extends RecyclerView.ViewHolder {

    private TextView minHR;
    private TextView avgHR;
    private TextView maxHR;

    public PineappleHeartRateViewHolder(View itemView) {
        super(itemView);

        minHR = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_tv_min);
        avgHR = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_tv_avg);
        maxHR = (TextView) OpenUtils.findView(itemView, R.id.heart_rate_tv_max);
    }

    public void hideValues(){
        minHR.setVisibility(View.GONE);
        avgHR.setVisibility(View.GONE);
        maxHR.setVisibility(View.GONE);
    }

    /**
     * Visibility is restored first, because a recycled holder may still be hidden from an earlier
     * hideValues call.
     */
    public void showValues(int min, int avg, int max) {
        minHR.setVisibility(View.VISIBLE);
        avgHR.setVisibility(View.VISIBLE);
        maxHR.setVisibility(View.VISIBLE);
        minHR.setText(getTextSpannable(PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_min), min));
        avgHR.setText(getTextSpannable(PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_avg), avg));
        maxHR.setText(getTextSpannable(PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_heart_rate_max), max));
    }

    /**
     * Builds the value then the title, e.g. 72 and avg gives "72 avg", and shrinks only the
     * trailing title to 80% size; the span starts at the total length minus the title length, so
     * it covers the title whatever the number's width.
     */
    private SpannableString getTextSpannable(String title, int value){
        String dataHR = String.format("%s %s", value, title);
        SpannableString text = new SpannableString(dataHR);
        text.setSpan(new RelativeSizeSpan(0.8f), dataHR.length() - title.length(), dataHR.length(), 0);
        return text;
    }
}
