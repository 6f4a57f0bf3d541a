/*
 * Wraps an item view in a plain RecyclerView view holder with no extra fields or binding.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomViewHolder extends RecyclerView.ViewHolder {
    public CustomViewHolder(View itemView) {
        super(itemView);
    }
}
