// Stand-in for FAImageView (a frame animation image view): the library is not served here.
package kr.pe.burt.android.lib.faimageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows its image frames in turn, each for the interval, from the start again when looping, or
 * stopping on the last frame when not. The animation pauses while the view is detached.
 */
public class FAImageView extends ImageView {
    private final ArrayList<Integer> frames = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 1000;
    private boolean loop;
    private int frameIndex;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameIndex++;
            if (frameIndex >= frames.size()) {
                if (!loop) {
                    running = false;
                    return;
                }
                frameIndex = 0;
            }
            setImageResource(frames.get(frameIndex));
            handler.postDelayed(this, interval);
        }
    };

    public FAImageView(Context context) {
        super(context);
    }

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int intervalMs) {
        interval = intervalMs;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Stops the animation and forgets the frames.
     */
    public void reset() {
        handler.removeCallbacks(nextFrame);
        running = false;
        frames.clear();
        frameIndex = 0;
    }

    public void addImageFrame(int resId) {
        frames.add(resId);
    }

    public void startAnimation() {
        handler.removeCallbacks(nextFrame);
        if (frames.isEmpty()) return;
        frameIndex = 0;
        setImageResource(frames.get(0));
        running = true;
        handler.postDelayed(nextFrame, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(nextFrame);
            handler.postDelayed(nextFrame, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
