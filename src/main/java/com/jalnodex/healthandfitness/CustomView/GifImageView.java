/*
 * setGifImageResource chooses how a resource is shown, and mMovie is the state the rest of the
 * class switches on: when it is non-null, onMeasure sizes the view from the movie and onDraw draws
 * the current frame and asks for the next one, and otherwise both fall back to ImageView. A new
 * resource always resets mMovie first.
 */
package com.jalnodex.healthandfitness.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that plays a GIF resource: through AnimatedImageDrawable from API 28, through Movie
 * below it. Any other drawable is simply shown.
 */
public class GifImageView extends ImageView {

    private Movie mMovie;
    /**
     * Uptime in ms when the movie first drew; 0 means not yet started.
     */
    private long mMovieStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setGifImageResource(int resId) {
        // Reset first so a non-GIF or an API 28 GIF leaves measuring and drawing to ImageView.
        mMovie = null;
        // The resource is opened twice: once for this header check and again to decode it.
        if (!isGif(resId)) {
            setImageResource(resId);
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
                setImageDrawable(drawable);
                // Only an animated result is started; without start() only its first frame would
                // show.
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
            } catch (IOException e) {
                // On a decode failure the resource is shown as a plain image.
                setImageResource(resId);
            }
        } else {
            // Drops any previous drawable.
            setImageDrawable(null);
            mMovie = Movie.decodeStream(getResources().openRawResource(resId));
            // Zeroed so the next onDraw restarts the animation from the first frame.
            mMovieStart = 0;
            // Movie can only draw on a software canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Layout is requested because the measured size now comes from the movie.
            requestLayout();
            invalidate();
        }
    }

    /**
     * A GIF file starts with "GIF8" (GIF87a or GIF89a).
     */
    private boolean isGif(int resId) {
        byte[] header = new byte[4];
        try (InputStream in = getResources().openRawResource(resId)) {
            // A short read of fewer than 4 bytes counts as not a GIF.
            return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mMovie.width() + getPaddingLeft() + getPaddingRight();
        int height = mMovie.height() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the natural size plus padding within what the parent's spec allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A duration of 0 falls back to 1000, which avoids a modulo by zero. With 2500 ms elapsed
        // and a duration of 1000, the frame at 500 ms is shown.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));

        // The frame is scaled to fit inside the padding and centred.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 200x100 free space and a 100x100 movie give min(2, 1) = 1, and the x offset
        // is padding + (200 - 100) / 2 = padding + 50.
        float scale = Math.min((float) availableWidth / mMovie.width(), (float) availableHeight / mMovie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (availableWidth - mMovie.width() * scale) / 2f,
                getPaddingTop() + (availableHeight - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Schedules another draw so frames keep advancing while the view is on screen.
        postInvalidateOnAnimation();
    }
}
