// Stand-in for the Google Play services maps client (MapView): the real one needs the Play
// services app, which is not here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A FrameLayout that holds one GoogleMap and draws it plainly under its child views. The map is
 * handed to getMapAsync callbacks on the main looper once the view is attached to a window.
 */
public class MapView extends FrameLayout {
    private final GoogleMap googleMap;
    private final ArrayList<OnMapReadyCallback> mapReadyCallbacks = new ArrayList<>();
    private final ArrayList<Runnable> afterLayoutTasks = new ArrayList<>();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        googleMap = new GoogleMap(this);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapReadyCallbacks.add(callback);
        if (isAttachedToWindow()) {
            post(this::deliverMap);
        }
    }

    private void deliverMap() {
        ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>(mapReadyCallbacks);
        mapReadyCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(googleMap);
        }
    }

    /**
     * Posts the task to the main looper once the view has been laid out.
     */
    void runAfterLayout(Runnable task) {
        if (isLaidOut() && !isLayoutRequested()) {
            post(task);
        } else {
            afterLayoutTasks.add(task);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mapReadyCallbacks.isEmpty()) {
            post(this::deliverMap);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Runnable task : afterLayoutTasks) {
            post(task);
        }
        afterLayoutTasks.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        googleMap.draw(canvas, getWidth(), getHeight());
    }

    //<editor-fold desc="Lifecycle forwarded by the host; the plain map keeps no state to save">
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * These forwarded calls do nothing here, while the Play services MapView needs onCreate,
     * onResume, onPause and onDestroy forwarded to run its map; only onLowMemory acts, and it just
     * clears the tile caches.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
        googleMap.clearTileCaches();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
    //</editor-fold>
}
