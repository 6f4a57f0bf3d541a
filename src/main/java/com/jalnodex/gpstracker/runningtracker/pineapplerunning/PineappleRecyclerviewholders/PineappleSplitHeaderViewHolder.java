/*
 * Header row for a splits list. It shows captions for distance, duration and pace or speed, plus
 * four split-length buttons with indexes 1–4 that map to 0.25, 0.5, 1 and 2 of the current
 * distance unit. When shouldUnlockPremiumFeatureForOlderVersion is false, the constructor greys
 * all four buttons and forces index 3; otherwise it restores the stored split. Clicking an
 * available button selects it, stores the index through PineappleAppSettings.setSplit, then
 * reports it to the callback. Locked buttons only call onLockedSplitClick. reset refreshes the
 * captions for the current units and hides them when selected is true.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;

import java.util.concurrent.TimeUnit;

public class PineappleSplitHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView distance;
    private TextView duration;
    private TextView paceSpeed;

    private TextView split1;
    private TextView split2;
    private TextView split3;
    private TextView split4;

    /**
     * May be null; both places that use it check first.
     */
    private OnPNSplitSelectedCallback callback;

    public PineappleSplitHeaderViewHolder(View itemView, OnPNSplitSelectedCallback cb) {
        super(itemView);

        callback = cb;

        distance = (TextView) OpenUtils.findView(itemView, R.id.split_info_distance);
        duration = (TextView) OpenUtils.findView(itemView, R.id.split_info_duration);
        paceSpeed = (TextView) OpenUtils.findView(itemView, R.id.split_info_pace_speed);

        split1 = (TextView) OpenUtils.findView(itemView, R.id.workout_entry_split_1);
        split2 = (TextView) OpenUtils.findView(itemView, R.id.workout_entry_split_2);
        split3 = (TextView) OpenUtils.findView(itemView, R.id.workout_entry_split_3);
        split4 = (TextView) OpenUtils.findView(itemView, R.id.workout_entry_split_4);

        split1.setText(getTextSpannable(1));
        split2.setText(getTextSpannable(2));
        split3.setText(getTextSpannable(3));
        split4.setText(getTextSpannable(4));

        split1.setOnClickListener(this);
        split2.setOnClickListener(this);
        split3.setOnClickListener(this);
        split4.setOnClickListener(this);

        // When locked, disablePremiumSplits greys every button and marks split 3. selectSplit(3)
        // then turns split 3 white and writes 3 to settings, replacing any saved split. When
        // unlocked, the saved split is re-selected and written back unchanged.
        if (!PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
            disablePremiumSplits();
        }
        selectSplit(PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion() ? PineappleAppSettings.getSplit() : 3);
    }

    /**
     * duration is compared with one hour to pick the long or short duration caption. selected =
     * true hides all three captions through setState.
     */
    public void reset(long duration, boolean selected) {
        String distanceText = PineappleAppSettings.isUnitMetric() ?
        PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_km) :
        PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_mil);
        distance.setText(distanceText);

        String durationText = duration >= TimeUnit.HOURS.toMillis(1) ?
                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_duration_long) :
                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_duration_short);
        this.duration.setText(durationText);

        String paceText = PineappleAppSettings.getSpeedOrPace() == 1 ?
                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_pace) :
                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_speed);
        String unitText = PineappleAppSettings.getSpeedOrPace() == 1 ?
                            (PineappleAppSettings.isUnitMetric() ?
                            PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_km) :
                            PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_mil)) :
                            (PineappleAppSettings.isUnitMetric() ?
                            PineappleRunTraclUtils.getResources().getString(R.string.pace_details_view_speed_km) :
                            PineappleRunTraclUtils.getResources().getString(R.string.pace_details_view_speed_mi));

        // paceText serves as the format pattern and unitText fills it. For pace, the unit is the
        // distance unit; for speed, it is the speed unit for metric or imperial.
        paceSpeed.setText(String.format(paceText, unitText));
        setState(selected);
    }

    /**
     * Besides GONE, a hidden header gets 0-by-0 layout params so it takes no space. A shown header
     * gets MATCH_PARENT width and WRAP_CONTENT height.
     */
    public void setVisibility(boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(visible ? ViewGroup.LayoutParams.MATCH_PARENT : 0, visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
    }

    /**
     * expanded = true hides the three captions, and false shows them.
     */
    private void setState(boolean expanded) {
        distance.setVisibility(expanded ? View.GONE : View.VISIBLE);
        duration.setVisibility(expanded ? View.GONE : View.VISIBLE);
        paceSpeed.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the selection on all four buttons and gives them 80% white. It runs before one button
     * is marked, so only one stays highlighted.
     */
    private void resetViews() {
        split1.setSelected(false);
        split1.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_80_alpha));
        split2.setSelected(false);
        split2.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_80_alpha));
        split3.setSelected(false);
        split3.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_80_alpha));
        split4.setSelected(false);
        split4.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_80_alpha));
    }

    /**
     * The locked look: every button is at 50% white, and only split 3 carries the selected state.
     * selectSplit later recolours split 3 white.
     */
    private void disablePremiumSplits() {
        split1.setSelected(false);
        split1.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_50_alpha));
        split2.setSelected(false);
        split2.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_50_alpha));
        split3.setSelected(true);
        split3.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_50_alpha));
        split4.setSelected(false);
        split4.setTextColor(OpenUtils.getColor(itemView.getContext(),R.color.white_50_alpha));
    }

    /**
     * Example: type 3 in metric gives "1 " followed by the km string. The span starts at length
     * minus unitString.length, so only the unit suffix is shrunk to 80%.
     */
    private SpannableString getTextSpannable(int type) {
        String unitString = PineappleAppSettings.isUnitMetric() ?
                                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_km) :
                                PineappleRunTraclUtils.getResources().getString(R.string.workout_entry_splits_distance_mil);
        String displayText = String.format("%s %s", getStringForSplitIndex(type), unitString);
        SpannableString spannableString = new SpannableString(displayText);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), displayText.length() - unitString.length(), displayText.length(), 0);
        return spannableString;
    }

    /**
     * Returns null for any index outside 1–4, which selectSplit tolerates.
     */
    private TextView getSplitTextViewByIndex(int index) {
        switch (index) {
            case 3:
                return split3;
            case 1:
                return split1;
            case 2:
                return split2;
            case 4:
                return split4;
        }
        return null;
    }

    /**
     * In locked mode, resetViews is skipped so the other buttons keep the greyed 50% colour. Any
     * index is stored in settings, even one with no matching view.
     */
    private void selectSplit(int index) {
        if (PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
            resetViews();
        }
        TextView textView = getSplitTextViewByIndex(index);
        if (textView != null) {
            textView.setSelected(true);
            textView.setTextColor(Color.WHITE);
        }

        PineappleAppSettings.setSplit(index);
    }

    @Override
    public void onClick(View v) {
        // Split 3 is always handled. Splits 1, 2 and 4 are handled only when the unlock check
        // passes and otherwise go to the locked-click path.
        switch (v.getId()) {
            case R.id.workout_entry_split_3:
                handleClick(3);
                break;
            case R.id.workout_entry_split_1:
                if (PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
                    handleClick(1);
                } else {
                    onLockedSplitClicked();
                }
                break;
            case R.id.workout_entry_split_2:
                if (PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
                    handleClick(2);
                } else {
                    onLockedSplitClicked();
                }
                break;
            case R.id.workout_entry_split_4:
                if (PineappleRunTraclUtils.shouldUnlockPremiumFeatureForOlderVersion()) {
                    handleClick(4);
                } else {
                    onLockedSplitClicked();
                }
                break;
        }
    }

    private void onLockedSplitClicked() {
        if (callback != null) {
            callback.onLockedSplitClick();
        }
    }

    /**
     * Selection and the settings write happen before the callback, so a callback that reads
     * PineappleAppSettings.getSplit already sees the new index.
     */
    private void handleClick(int index) {
        selectSplit(index);
        if (callback != null) {
            callback.splitSelected(index);
        }
    }

    /**
     * Maps index to label: 1→"0.25", 2→"0.5", 3→"1", 4→"2". Any other index gives "".
     */
    private String getStringForSplitIndex(int splitIndex) {
        switch (splitIndex) {
            case 3:
                return "1";
            case 1:
                return "0.25";
            case 2:
                return "0.5";
            case 4:
                return "2";
        }
        return "";
    }

    /**
     * splitSelected receives the 1–4 index after it is stored. onLockedSplitClick fires for
     * buttons 1, 2 and 4 while they are locked.
     */
    public interface OnPNSplitSelectedCallback {
        void splitSelected(int index);
        void onLockedSplitClick();
    }
}
