/*
 * Gives each list row a 1 dp bottom offset, except the last, by comparing the row's adapter
 * position with the state's item count.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;

/**
 * Leaves a 1 dp gap under every row but the last, so the list background shows as a thin line
 * between rows.
 */
public class HistoryListItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION, as for a view being removed, gets no gap. With five items, positions 0 to 3
        // get the offset and position 4 gets none; an empty list matches no position.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, OpenUtils.dpToPix(parent.getContext(), 1));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
