/*
 * Binds one stats-mode option tile: the selected tile gets an activated stroke and a visible
 * shadow, and the preview drawable is picked from the option type. A click reports code 103 and
 * the adapter position to the listener.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnViewHolderClickListener;

public class ShareStatsViewHolder extends RecyclerView.ViewHolder {

    public OnViewHolderClickListener listener;
    private ImageView statImage;
    private View stroke, shadow;

    public ShareStatsViewHolder(View itemView, OnViewHolderClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.stroke = PNShareUtils.findView(itemView, R.id.stat_view_stroke);
        this.shadow = PNShareUtils.findView(itemView, R.id.view_shadow);
        this.statImage = (ImageView) PNShareUtils.findView(itemView, R.id.stat_view_image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareStatsViewHolder.this.listener != null) {

                    ShareStatsViewHolder.this.listener.onViewHolderClick(103, getAdapterPosition());
                }
            }
        });
    }

    public void reset(boolean isActivated, int optionType) {
        this.stroke.setActivated(isActivated);
        // GONE rather than INVISIBLE, so an unselected tile's shadow takes no layout space.
        this.shadow.setVisibility(isActivated ? View.VISIBLE : View.GONE);

        int resourceID = getResourceForStatType(optionType);
        // For an option type outside 0 to 5 the image is not set, so the view keeps whatever
        // drawable it last showed.
        if (resourceID!=-1)
            this.statImage.setImageResource(resourceID);
    }

    /**
     * Values 0 to 5 match the PNIStatsable STATS_MODE constants, from none to weight with reps and
     * duration; any other value yields -1.
     */
    private int getResourceForStatType(int optionType) {
        switch (optionType) {
            case 0:
                return R.drawable.pn_share_stat_none;
            case 1:
                return R.drawable.pn_share_stats_dis;
            case 2:
                return R.drawable.pn_share_stat_weight;
            case 3:
                return R.drawable.pn_share_stat_r;
            case 4:
                return R.drawable.pn_share_stat_d_t_c;
            case 5:
                return R.drawable.pn_share_stat_w_r_d;
            default:
                return -1;
        }
    }
}
