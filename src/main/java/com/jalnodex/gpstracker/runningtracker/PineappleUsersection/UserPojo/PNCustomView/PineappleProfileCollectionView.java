/*
 * Places data cells side by side in a horizontal row, each inflated from a cell layout that shows
 * an image, a title and a value, with its own click listener. The constructors build nothing;
 * setUpData stores the list, styles this layout and adds one child per entry, in list order. Each
 * cell gets the screen width divided by the cell count, and its index is written into both the
 * data object and the view tag.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;

import java.util.ArrayList;

/**
 * Horizontal row of equal-width cells, each showing an image, a title and a value.
 */

public class PineappleProfileCollectionView extends LinearLayout {

    private ArrayList<ProfileCollectionCellData> mCells;

    public PineappleProfileCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PineappleProfileCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PineappleProfileCollectionView(Context context) {
        super(context);
    }

    /**
     * Each call appends children for the given list and keeps any existing ones; a null list adds
     * nothing.
     */
    public void setUpData(ArrayList<ProfileCollectionCellData> cells) {
        mCells = cells;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Replaces any layout params from XML with match-parent width and wrap-content height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.halftransparent));
        buildView();
    }

    private void buildView() {
        if (mCells != null) {
            int i = 0;
            while (i < mCells.size())
                addCell(i++);
        }
    }

    private void addCell(int position) {
        View child = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_profile_collection_cell, this, false);
        ProfileCollectionCellData data = mCells.get(position);
        // Writes the index back so the data object and the view tag hold the same position.
        data.cellPosition = position;
        child.setTag(position);
        ImageView imageView = (ImageView) child.findViewById(R.id.profile_cv_image);
        TextView title = (TextView) child.findViewById(R.id.profile_cv_title);
        title.setTypeface(UserManagerUtils.getFont(getContext(), "Semi_Bold", false));
        TextView value = (TextView) child.findViewById(R.id.profile_cv_value);
        value.setTypeface(UserManagerUtils.getFont(getContext(), "Semi_Bold", false));
        imageView.setBackgroundResource(data.imageResId);
        title.setText(data.title);
        value.setText(data.value);
        // Inflating with this as parent but not attached gives LinearLayout params; they are
        // changed in place below, after addView, and apply at the next layout.
        addView(child);
        child.setOnClickListener(data.mClickListener);
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = getWidthForCell();

    }

    /**
     * Splits the screen width, not this view's width, evenly: 1080 px over 3 cells gives 360 px
     * each, and any integer remainder is left over. Only addCell calls it, so the list is
     * non-empty here.
     */
    private int getWidthForCell() {
        return getContext().getResources().getDisplayMetrics().widthPixels / mCells.size();
    }
}
