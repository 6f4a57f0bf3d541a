/*
 * Turns off the pager's own touch handling by neither intercepting nor consuming any touch event,
 * so only code can change the page.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipes; pages change only through setCurrentItem (the tab taps).
 */
public class PNNoSwipeViewPager extends ViewPager {

    public PNNoSwipeViewPager(Context context) {
        super(context);
    }

    public PNNoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Not intercepting leaves every touch to the page's own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Returning false means the pager never takes a drag, so touches that no page view consumes go
     * on to the pager's parents.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
