/*
 * Each smooth-scroll request builds a fresh scroller that places the target row at the top. The
 * scroller passes its stop to the single listener held by the layout manager. That listener is
 * read when a scroll stops, not when it starts, so replacing it mid-scroll changes who hears about
 * that scroll.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout manager whose smooth scroll snaps the target row to the top and reports, through
 * the listener, when the scroll has stopped.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public interface OnScrollFinishListener {
        void onScrollEnd();
    }

    private OnScrollFinishListener listener;

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public void setListener(OnScrollFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for every call; startSmoothScroll stops any scroller still
        // running, and that scroller's onStop then reports an end too.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START lines up the target row's top with the list's top; near the end of the
            // list the scroll stops where the list can go no further.
            return SNAP_TO_START;
        }

        /**
         * Runs also when the target row is already in place, so a scroll to where the list already
         * is still reports its end.
         */
        @Override
        protected void onStop() {
            super.onStop();
            // Read once: the listener may clear itself from inside onScrollEnd.
            OnScrollFinishListener finishListener = listener;
            if (finishListener != null) {
                finishListener.onScrollEnd();
            }
        }
    }
}
