/*
 * Binds one workout history record to a summary view that shows distance, duration, pace and
 * calories, and lets the user enter a weight so calories can be computed. The adapter calls reset
 * with a record, or null, each time the holder is bound. That fills the labels and attaches the
 * calories tap listener. A tap opens a weight dialog, and its callback updates the record, saves
 * history through DataManager and redraws the labels. Taps on the edit frame go to the adapter's
 * click listener with the current adapter position. invalidateSummaryView detaches listeners, and
 * can attach them again afterwards.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleRecyclerviewholders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnOnViewHolderClickListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutSummaryView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineAppleRunProfilejoinDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;

public class PineappleSummaryViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public PineappleWorkoutSummaryView pineappleWorkoutSummaryView;
    /**
     * A single instance is created per holder and handed to the summary view on every bind and
     * re-attach, rather than a new listener each time.
     */
    private final PNCaloriesClickListener PNCaloriesClickListener;
    public PineappleHistoryData mPineappleHistoryData;

    public PnOnViewHolderClickListener mClickListener;

    public PineappleSummaryViewHolder(View itemView, Context context, PnOnViewHolderClickListener clickListener) {
        super(itemView);

        this.PNCaloriesClickListener = new PNCaloriesClickListener();

        this.context = context;
        this.mClickListener = clickListener;

        this.pineappleWorkoutSummaryView = OpenUtils.findView(itemView, R.id.summary_view_holder_sv);

        FrameLayout editFl = OpenUtils.findView(itemView, R.id.summary_view_holder_edit);
        editFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    // The adapter position is read at tap time, so the listener gets the row's
                    // current index. RecyclerView may report NO_POSITION (-1) while a layout is
                    // pending.
                    mClickListener.holderClick(getAdapterPosition());
                }
            }
        });

    }

    /**
     * Called on every bind. A null record still draws the view with zeros and still attaches the
     * calories listener.
     */
    public void reset(PineappleHistoryData pineappleHistoryData) {
        this.mPineappleHistoryData = pineappleHistoryData;
        if(pineappleHistoryData != null) {
            long distance = pineappleHistoryData.getDistanceMeters();
            long totalSeconds = this.mPineappleHistoryData.getWorkoutDuration();
            long currPace = this.mPineappleHistoryData.getPaceMinKM();
            int calories = (int) this.mPineappleHistoryData.getCaloriesBurned();

            // Calories input is flagged as needed only when the record's location point list fails
            // the isValidArrayListAndHasValue check.
            boolean caloriesInputNeeded = !PineappleRunTraclUtils.isValidArrayListAndHasValue(this.mPineappleHistoryData.getLocationPointsArray());

            this.pineappleWorkoutSummaryView.updateLabels(distance, totalSeconds, currPace, calories, caloriesInputNeeded);
        } else {
            // With no record, every value shows as zero and calories input is always flagged as
            // needed.
            this.pineappleWorkoutSummaryView.updateLabels(0, 0, 0, 0,true);
        }

        this.pineappleWorkoutSummaryView.addCaloriesClickListenerIfNeeded(PNCaloriesClickListener);
        this.pineappleWorkoutSummaryView.addListenersIfNeeded();

    }


    /**
     * Every listener is removed first. Passing false then re-attaches the general and calories
     * listeners, which refreshes them; passing true leaves the view with no listeners.
     */
    public void invalidateSummaryView(boolean shouldRemoveAllListeners) {
        this.pineappleWorkoutSummaryView.removeAllListeners();

        if(!shouldRemoveAllListeners) {
            this.pineappleWorkoutSummaryView.addListenersIfNeeded();
            this.pineappleWorkoutSummaryView.addCaloriesClickListenerIfNeeded(PNCaloriesClickListener);
        }

    }

    /**
     * Reads mPineappleHistoryData when the weight callback fires, not when the dialog opens. A
     * rebind in between therefore applies the weight to whichever record the holder shows then.
     */
    private class PNCaloriesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            PineAppleRunProfilejoinDialogPineapple profilejoinDialogPineapple = new PineAppleRunProfilejoinDialogPineapple(context);

            profilejoinDialogPineapple.setOnWeightChangedListener(new PineAppleRunProfilejoinDialogPineapple.OnPNWeightChangedListener() {
                @Override
                public void valueChanged(double newWeight) {
                    // The history array is updated with the new weight before the per-record
                    // update, and this happens even when no record is bound.
                    PineappleHealthUtils.addCaloriesToHistoryArray(newWeight);

                    if(mPineappleHistoryData == null) {
                        // With no bound record there are no labels to refresh, so only the save
                        // runs before returning.
                        DataManager.getInstance().saveHistory();
                        return;
                    }

                    PineappleHealthUtils.addCaloriesToHistory(mPineappleHistoryData, newWeight);

                    // The save runs after addCaloriesToHistory, so the stored history includes
                    // this record's new calories. The labels below are then read back from the
                    // updated record.
                    DataManager.getInstance().saveHistory();

                    long distance = mPineappleHistoryData.getDistanceMeters();
                    long totalSeconds = mPineappleHistoryData.getWorkoutDuration();
                    long currPace = mPineappleHistoryData.getPaceMinKM();
                    int calories = (int) mPineappleHistoryData.getCaloriesBurned();

                    boolean caloriesInputNeeded = !PineappleRunTraclUtils.isValidArrayListAndHasValue(mPineappleHistoryData.getLocationPointsArray());

                    pineappleWorkoutSummaryView.updateLabels(distance, totalSeconds, currPace, calories, caloriesInputNeeded);
                }
            });

            profilejoinDialogPineapple.show();
        }
    }

}
