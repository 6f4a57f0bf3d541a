/*
 * Span that sets one Typeface on the paint for both drawing and measuring, so text is laid out
 * with the glyph widths it is drawn with.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * Span that draws and measures its text in the given typeface.
 */
public class PNFontTypeface extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public PNFontTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint);
    }

    /**
     * Only the typeface changes; size, colour and other paint settings stay as earlier spans left
     * them.
     */
    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
