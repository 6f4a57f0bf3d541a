/*
 * Pads each grid item so the space its background view leaves in its column is shared evenly
 * between columns and around the outer edges.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private boolean includeEdge = true;

    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        View viewHolder = view.findViewById(R.id.category_view_holder_background);
        if (viewHolder != null) {
            int screenWidth = PNShareUtils.getRealScreenSize(parent.getContext())[0];
            int fullColumnWidth = screenWidth / spanCount;

            // measure(0, 0) passes UNSPECIFIED specs, so bgWidth is the view's natural width, not
            // its laid-out width.
            viewHolder.measure(0, 0);
            int bgWidth = viewHolder.getMeasuredWidth();

            int totSpacing = fullColumnWidth - bgWidth;
            if (totSpacing > 1) {

                if (includeEdge) {
                    // With 3 columns, column width 360 and bgWidth 300, totSpacing is 60 and
                    // left/right come out as 60/20, 40/40 and 20/60, giving 60 at both edges and
                    // 60 between neighbours. Only the first row gets a top inset; every row gets a
                    // bottom one.
                    outRect.left = totSpacing - column * totSpacing / spanCount;
                    outRect.right = (column + 1) * totSpacing / spanCount;

                    if (position < spanCount)
                        outRect.top = totSpacing;
                    outRect.bottom = totSpacing;
                } else {
                    outRect.left = column * totSpacing / spanCount;
                    outRect.right = totSpacing - (column + 1) * totSpacing / spanCount;
                    if (position >= spanCount)
                        outRect.top = totSpacing;
                }
            }
        }
    }
}
