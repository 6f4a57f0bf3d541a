/*
 * Acts as a full cover that stays GONE until setBlock(true) makes it visible. While visible and
 * clickable, it consumes every touch that reaches it, so views under it in the same parent get
 * none. The optional spinner is created when first needed and then reused.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PNIBlockable;

/**
 * Transparent cover that is shown only while blocked and then swallows every touch meant for the
 * views under it; it can also show a spinner while something is being prepared.
 */
public class PNBlockableView extends FrameLayout implements PNIBlockable {

    private ProgressBar thinkCircle;

    public PNBlockableView(Context context) {
        super(context);
        init();
    }

    public PNBlockableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PNBlockableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A clickable view's onTouchEvent returns true, and that is what stops touches from
        // passing to the views below.
        setClickable(true);
        setBlock(false);
    }

    @Override
    public void setBlock(boolean isBlock) {
        // GONE rather than INVISIBLE, so the unblocked cover neither takes layout space nor
        // receives touches.
        setVisibility(isBlock ? VISIBLE : GONE);
    }

    public void showThinkCircle() {
        if (thinkCircle == null) {
            thinkCircle = new ProgressBar(getContext());
            thinkCircle.setIndeterminate(true);
            addView(thinkCircle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // The spinner stays visible inside the cover and is hidden only along with it, so it
        // appears again on the next setBlock(true).
        thinkCircle.setVisibility(VISIBLE);
    }
}
