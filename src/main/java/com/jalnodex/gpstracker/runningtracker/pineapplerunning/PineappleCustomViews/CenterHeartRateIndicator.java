/*
 * Shows a heart-rate icon that switches between on and off images by listening to Bluetooth LE
 * broadcasts while the view is attached to a window. A data broadcast marks it on and restarts a
 * 60-second timer. If no further data arrives before that timer runs, or a disconnect broadcast
 * arrives, the icon switches off. The receiver is registered in onAttachedToWindow and
 * unregistered in onDetachedFromWindow, which also drops any pending timer.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleBluetoothHeartRateBacklgroundService;

public class CenterHeartRateIndicator extends FrameLayout {

    /**
     * Starts false to match the off image set in init. onStateChange compares against it to skip
     * redundant image changes.
     */
    private boolean connected;

    /**
     * Milliseconds without a data broadcast before the icon turns off.
     */
    private static final int CONNECTION_CHECK_TIMER_DELAY = 60000;

    private ImageView image;
    private Handler mHandler;

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A disconnect turns the icon off at once but leaves any pending timer in place. When
            // that timer runs, it sets off again, which changes nothing visible.
            if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                onStateChange(false);
            } else if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Each data packet pushes the timeout back, so the icon stays on only while data
                // keeps arriving at least once a minute.
                onStateChange(true);
                scheduleTimer();
            }
        }
    };
    /**
     * Runs only if the 60-second timer expires without being rescheduled.
     */
    private Runnable noCharacteristicsRunnable = new Runnable() {
        @Override
        public void run() {
            onStateChange(false);
        }
    };

    public CenterHeartRateIndicator(Context context) {
        super(context);
        init();
    }

    public CenterHeartRateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterHeartRateIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        image = new ImageView(getContext());
        // The handler is bound to the constructing thread's looper, normally the UI thread, so the
        // timeout runnable can change the image.
        mHandler = new Handler();

        image.setBackgroundResource(R.drawable.nav_heartrate_off);
        // Layout params exist only after addView, so centering and wrap-content sizing are applied
        // after adding.
        addView(image);
        ((FrameLayout.LayoutParams) image.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) image.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) image.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;

        int pad = getResources().getDimensionPixelSize(R.dimen.toolbar_heart_rate_indicator_padding);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Context context = getContext();
        context.registerReceiver(mGattUpdateReceiver, PineappleBluetoothHeartRateBacklgroundService.makeGattUpdateIntentFilter());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer keeps the runnable from changing the icon after detach.
        dismissTimer();

        final Context context = getContext();
        context.unregisterReceiver(mGattUpdateReceiver);
    }

    public void onStateChange(boolean connected) {
        if (connected != this.connected) {
            this.connected = connected;
            if (connected) {
                image.setBackgroundResource(R.drawable.nav_heartrate_on);
            } else {
                image.setBackgroundResource(R.drawable.nav_heartrate_off);
            }
        }
    }

    public void scheduleTimer() {
        // Clearing first keeps at most one timeout pending.
        dismissTimer();
        mHandler.postDelayed(noCharacteristicsRunnable, CONNECTION_CHECK_TIMER_DELAY);
    }

    private void dismissTimer() {
        // A null token removes every callback and message on this handler, which only ever holds
        // the timeout runnable.
        mHandler.removeCallbacksAndMessages(null);
    }
}
