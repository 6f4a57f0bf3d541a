/*
 * Shows one of four signal icons, chosen from the GPS service's status, and hands taps to an
 * optional callback. The view starts at the no-signal icon. setGPSManagerCallback shows the
 * service's current status once and, when it may, makes this view the service's single delegate,
 * so later gpsSignalDidChange calls keep the icon current. onDetachedFromWindow gives that
 * delegate slot back, but only if this view still holds it.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

/**
 * Toolbar icon that shows the GPS signal strength, 0 (no signal) to 3 (strong); a tap is passed to
 * the CheckPermissionOnClick callback.
 */
public class LocationGPSSignalIndicator extends FrameLayout implements View.OnClickListener,
        PineappleLocationGPSManagerService.GPSManagerCallbacksListener {

    public interface CheckPermissionOnClick {
        void onGPSIndicatorClick();
    }

    /**
     * Indexed by signal status, so index 0 is no signal and 3 is strong.
     */
    private static final int[] SIGNAL_ICONS = {
            R.drawable.gps_signal_indicator_0,
            R.drawable.gps_signal_indicator_1,
            R.drawable.gps_signal_indicator_2,
            R.drawable.gps_signal_indicator_3
    };

    private ImageView image;
    private CheckPermissionOnClick checkPermissionOnClick;
    private PineappleLocationGPSManagerService gpsManagerService;

    public LocationGPSSignalIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        image = new ImageView(getContext());
        // addView without params gives the child FrameLayout's default params, which fill the
        // parent. That is why the params below can be cast and then changed to a centred
        // wrap-content size. They must be read after addView, because before it the child has no
        // params.
        addView(image);
        ((FrameLayout.LayoutParams) image.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) image.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) image.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;

        int pad = getResources().getDimensionPixelSize(R.dimen.toolbar_heart_rate_indicator_padding);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(this);
        // Until a service is set, the icon shows no signal.
        gpsSignalDidChange(0);
    }

    public void setCheckPermissionOnClick(CheckPermissionOnClick checkPermissionOnClick) {
        this.checkPermissionOnClick = checkPermissionOnClick;
    }

    /**
     * Shows the service's last status and, unless a running workout already listens to the
     * service, takes its updates from now on.
     */
    public void setGPSManagerCallback(PineappleLocationGPSManagerService gpsManagerService) {
        this.gpsManagerService = gpsManagerService;
        gpsSignalDidChange(gpsManagerService.getGpsStatus());
        // Another indicator's registration is replaced, so only the newest indicator follows the
        // service. Any other kind of listener is left in place, and this view then keeps the
        // status read above.
        if (gpsManagerService.callbacksListener == null
                || gpsManagerService.callbacksListener instanceof LocationGPSSignalIndicator) {
            gpsManagerService.setDelegate(this);
        }
    }

    @Override
    public void gpsSignalDidChange(int status) {
        // Out-of-range statuses are clamped to the array: 5 shows the strong icon and -1 the
        // no-signal one.
        image.setImageResource(SIGNAL_ICONS[Math.max(0, Math.min(3, status))]);
    }

    /**
     * Location points are not used; only status changes alter the icon.
     */
    @Override
    public void didUpdateLocationPoints(PineappleMapLocationPoint pineappleMapLocationPoint) {
    }

    @Override
    public void onNotAccurateLocation(PineappleMapLocationPoint pineappleMapLocationPoint) {
    }

    @Override
    public void onClick(View view) {
        // Without a callback, a tap does nothing.
        if (checkPermissionOnClick != null) {
            checkPermissionOnClick.onGPSIndicatorClick();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the service from calling into an indicator that left the toolbar.
        if (gpsManagerService != null && gpsManagerService.callbacksListener == this) {
            gpsManagerService.setDelegate(null);
        }
    }
}
