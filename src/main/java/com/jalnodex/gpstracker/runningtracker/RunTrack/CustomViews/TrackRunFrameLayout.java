/*
 * Makes a frame layout square, sized by its height, by rewriting the width spec before normal
 * measuring.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrackRunFrameLayout extends FrameLayout {
    public TrackRunFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TrackRunFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackRunFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height size is used whatever its mode, so an AT_MOST 500 height still gives an exact
     * width of 500 even if the measured height ends up smaller.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to match the available height
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }
}
