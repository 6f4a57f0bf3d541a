/*
 * Callback reporting a click with the adapter position and view type.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks;

public interface OnViewHolderClickListener {
    void onViewHolderClick(int adapterPosition, int viewType);
}
