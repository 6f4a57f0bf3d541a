/*
 * Draws a three-dot pulsing spinner. Each dot's size is recomputed from the time elapsed since
 * construction, so no animator object or per-frame state is kept. onMeasure sizes the view from
 * the style's minimum size, or 48 dp when the style gives none. onDraw splits the padded area into
 * three equal cells and paints one circle per cell. While the view is shown, each onDraw schedules
 * the next frame, and onVisibilityChanged restarts that loop after the view was hidden.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;

/**
 * Loading spinner: a row of three dots that grow and shrink one after another, redrawn on every
 * animation frame while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Number of dots, which also sets how many cells the width is split into and the time offset
     * between dots.
     */
    private static final int DOT_COUNT = 3;
    /**
     * One full pulse of a dot, in milliseconds; each dot starts a third of a pulse after the one
     * before it.
     */
    private static final long PULSE_DURATION = 750;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once in the constructor and never reset, so a dot shown again after hiding continues
     * from where the clock puts it rather than starting over.
     */
    private long mStartTime;
    private int mDefaultWidth;
    private int mDefaultHeight;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The third argument is a style resource, as the onboarding screen passes it.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, 0, defStyleRes);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.screens_parts_loading_indicator));
        // The style gives the size through android:minWidth and android:minHeight.
        mDefaultWidth = getSuggestedMinimumWidth() > 0 ? getSuggestedMinimumWidth() : OpenUtils.dpToPix(context, 48);
        mDefaultHeight = getSuggestedMinimumHeight() > 0 ? getSuggestedMinimumHeight() : OpenUtils.dpToPix(context, 48);
        mStartTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default under an unspecified spec, takes the smaller of the
        // default and the limit under AT_MOST, and the spec's size under EXACTLY; e.g. a 48 dp
        // default in a 30 dp AT_MOST slot measures 30 dp.
        setMeasuredDimension(resolveSize(mDefaultWidth, widthMeasureSpec), resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellWidth = width / DOT_COUNT;
        // The circle fits inside the smaller of cell width and height, with 20% of it left as a
        // gap; e.g. a 144 by 144 px area without padding gives 48 px cells and a radius of at most
        // 19.2 px.
        float maxRadius = Math.min(cellWidth, height) / 2f * 0.8f;
        float centerY = getPaddingTop() + height / 2f;
        long elapsed = SystemClock.uptimeMillis() - mStartTime;

        // Adding one PULSE_DURATION before subtracting the dot's offset (0, 250 or 500 ms) keeps
        // the left side of % non-negative, since Java's % keeps the sign. At elapsed 0, dot 0 has
        // phase 0 and full size, while dots 1 and 2 have phases 2/3 and 1/3. The cosine is -0.5
        // for both, so each is drawn at 0.3 + 0.7 × 0.25 = 0.475 of the radius.
        for (int i = 0; i < DOT_COUNT; i++) {
            // Phase 0..1 of this dot's pulse; the scale runs from full size down to 30% and back.
            float phase = ((elapsed + PULSE_DURATION - i * PULSE_DURATION / DOT_COUNT) % PULSE_DURATION) / (float) PULSE_DURATION;
            float scale = 0.3f + 0.7f * (0.5f + 0.5f * (float) Math.cos(2 * Math.PI * phase));
            float centerX = getPaddingLeft() + cellWidth * (i + 0.5f);
            canvas.drawCircle(centerX, centerY, maxRadius * scale, mPaint);
        }

        // Asking for the next frame only while shown ends the loop once the view or an ancestor is
        // hidden; onVisibilityChanged starts it again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Drawing stops while hidden, so it is restarted when the view is shown again.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
