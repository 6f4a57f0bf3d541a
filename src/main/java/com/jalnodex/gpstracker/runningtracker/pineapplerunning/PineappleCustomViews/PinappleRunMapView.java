/*
 * Extends the Google MapView to draw a workout's route and keep the camera on the runner.
 * initMapView must run first: it requests the map asynchronously, creates the B-spline thread and
 * a main-looper handler, and prepares background, active and paused polyline styles. drawRoute and
 * drawPausedRoute hand raw points to the spline thread. handleMessage takes smoothed LatLng lists
 * and applies them on the main thread, extending the current polyline pair until addNewRoutePart
 * or addNewPauseRoute clears it. While shouldAnimateCamera is true, the camera follows the newest
 * point; touching the map turns following off and the location button turns it back on.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTrackPermissionUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMapthreads.PineappleMapBSplineThread;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PinappleRunMapView extends MapView implements OnMapReadyCallback,
        Handler.Callback {

    private static final float MAP_ZOOM_LEVEL = 17.0f;
    /**
     * This is the minimum gap, 3000 ms, between automatic camera moves made by route updates.
     */
    public static final long DEFAULT_CAMERA_MOVE_INTERVALS = TimeUnit.SECONDS.toMillis(3);

    /**
     * The options objects are templates, and each polyline is the part still being extended. A
     * null polyline makes the next update add a fresh pair. polylineBg is the background of
     * whichever pair was created last.
     */
    public PolylineOptions polylineOptions;
    public PolylineOptions polylineOptionsBG;
    public Polyline polyline;
    public Polyline polylineBg;

    public PolylineOptions pausedPolylineOptions;
    public Polyline pausedPolyline;

    private PineappleMapBSplineThread pineappleMapBSplineThread;

    private Handler mHandler;


    public GoogleMap mGoogleMap;
    private View myLocationBtn;
    public boolean shouldAnimateCamera = true;


    /**
     * Turning following on re-centres at once on lastKnownPoint. moveCameraToPoint ignores a null
     * point or a map that isn't ready yet.
     */
    public void setShouldAnimateCamera(boolean shouldAnimateCamera) {
        this.shouldAnimateCamera = shouldAnimateCamera;
        if (shouldAnimateCamera) {
            moveCameraToPoint(lastKnownPoint);
        }

    }

    public long lastCameraMoveTime;
    public LatLng lastKnownPoint;

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    /**
     * After this, the next paused update adds new polylines instead of overwriting the previous
     * paused part.
     */
    public void addNewPauseRoute() {
        pausedPolyline = null;
    }

    public void addNewRoutePart() {
        polyline = null;
    }

    public PinappleRunMapView(Context context) {
        super(context);
    }

    public PinappleRunMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinappleRunMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before drawRoute, drawPausedRoute or handleMessage, because those use the
     * thread and handler created here.
     */
    public void initMapView() {
        getMapAsync(this);
        pineappleMapBSplineThread = new PineappleMapBSplineThread(this);
        mHandler = new Handler(Looper.getMainLooper());

        //init Polyline options objects
        polylineOptionsBG = new PolylineOptions();
        // The 8 dp background sits at zIndex 0 beneath the 5 dp route at zIndex 1, giving it an
        // outline. The paused line at zIndex 2 draws above both.
        polylineOptionsBG.color(OpenUtils.getColor(getContext(), R.color.map_route_background));
        polylineOptionsBG.width(OpenUtils.dpToPix(getContext(), 8));
        polylineOptionsBG.zIndex(0);


        polylineOptions = new PolylineOptions();
        polylineOptions.color(OpenUtils.getColor(getContext(), R.color.yellowcolor));
        polylineOptions.width(OpenUtils.dpToPix(getContext(), 5));
        polylineOptions.zIndex(1);


        pausedPolylineOptions = new PolylineOptions();
        pausedPolylineOptions.color(OpenUtils.getColor(getContext(), R.color.map_route_paused));
        pausedPolylineOptions.width(OpenUtils.dpToPix(getContext(), 5));
        pausedPolylineOptions.zIndex(2);
    }

    public void drawRoute(ArrayList<PineappleMapLocationPoint> locationPoints) {
        // Empty or invalid lists are ignored. The boolean tells the spline thread whether the
        // points belong to a paused section.
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(locationPoints)) {
            pineappleMapBSplineThread.startBSpline(locationPoints, false);
        }
    }

    public void drawPausedRoute(ArrayList<PineappleMapLocationPoint> locationPoints) {
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(locationPoints)) {
            pineappleMapBSplineThread.startBSpline(locationPoints, true);
        }
    }

    private int getMapTypeFromSettings() {
        // A stored value of 1 gives hybrid and 2 gives satellite; anything else gives the normal
        // map.
        switch (PineappleAppSettings.getMapType()) {
            case 1:
                return GoogleMap.MAP_TYPE_HYBRID;
            case 2:
                return GoogleMap.MAP_TYPE_SATELLITE;
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }

    /**
     * The null check covers a view whose initMapView never ran.
     */
    public void stopBSplineThread() {
        if (pineappleMapBSplineThread != null) {
            pineappleMapBSplineThread.quit();
        }
    }

    /**
     * Holds a restore request made before the map was ready, so onMapReady can replay it.
     */
    private Runnable pendingRestoreTask;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer needs location permission, so it is only enabled when permission
        // has been granted.
        if (PineappleRunTrackPermissionUtils.isLocationGranted(getContext())) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        // The built-in button is hidden because addMyLocationButton adds a custom one.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(false);


        mGoogleMap.setMapType(getMapTypeFromSettings());

        mGoogleMap.setBuildingsEnabled(false);
        mGoogleMap.setIndoorEnabled(false);

        // load map style options from a raw json resource
        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                getContext(), R.raw.pineapple_workout_map_style));

        // If the GPS service isn't bound, the camera starts at 0,0.
        if (LocationGPSManagerBindHelper.getInstance().isGpsManagerBound())
            lastKnownPoint = (LocationGPSManagerBindHelper.getInstance().getGpsManagerService().getLastKnownLocation());
        else lastKnownPoint = (new LatLng(0, 0));


        moveCameraToPoint(lastKnownPoint);

        addMyLocationButton();
        addTouchView();

        // The deferred restore is posted rather than run inline, so it runs after onMapReady
        // returns. It clears pendingRestoreTask itself once the map exists.
        if (pendingRestoreTask != null) {
            post(pendingRestoreTask);
        }
    }

    private class RestoreRouteIfExistRunn implements Runnable {

        boolean isWorkoutActive;
        ArrayList<ArrayList<PineappleMapLocationPoint>> pausedRouteParts;
        ArrayList<ArrayList<PineappleMapLocationPoint>> routeParts;

        RestoreRouteIfExistRunn(boolean isWorkoutActive, ArrayList<ArrayList<PineappleMapLocationPoint>> routeParts, ArrayList<ArrayList<PineappleMapLocationPoint>> pausedRouteParts) {

            this.isWorkoutActive = isWorkoutActive;
            this.pausedRouteParts = pausedRouteParts;
            this.routeParts = routeParts;
        }

        @Override
        public void run() {
            restoreRouteIfExist(isWorkoutActive, routeParts, pausedRouteParts);
        }
    }

    public void moveCameraToPoint(LatLng latLng) {
        // The timestamp is updated even when no move happens, so the 3 s throttle in
        // UpdateMapOnUIThread restarts either way.
        lastCameraMoveTime = System.currentTimeMillis();
        if (mGoogleMap != null && latLng != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM_LEVEL));
        }
    }


    private class DispatchTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch stops the camera from following. Returning false leaves the event
            // unconsumed, so map gestures still work.
            setShouldAnimateCamera(false);
            return false;
        }
    }

    // overlay that stops the camera from following the route once the user touches the map
    private void addTouchView() {
        View touchView = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_map_view_touch, this, false);
        addView(touchView);
        touchView.setOnTouchListener(new DispatchTouch());

    }

    private void addMyLocationButton() {
        myLocationBtn = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_current_location_button, this, false);
        addView(myLocationBtn);
        myLocationBtn.setOnClickListener(new OnMyLocationClickListener());
    }

    private class OnMyLocationClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            setShouldAnimateCamera(true);
        }
    }

    public void setMyLocationButtonEnable(boolean enable) {
        if (myLocationBtn != null) {
            // Disabling only dims the button to 30% alpha over 170 ms; clicks still re-enable
            // following.
            myLocationBtn.animate().alpha(enable ? 1 : .3f).setDuration(170).start();
        }
    }

    public void setUserLocation(PineappleMapLocationPoint location) {
        // This moves the camera whatever shouldAnimateCamera is set to.
        lastKnownPoint = new LatLng(location.getLatitude(), location.getLongitude());
        moveCameraToPoint(lastKnownPoint);
    }


    /**
     * The newest smoothed part is kept so restoreRouteIfExist can redraw it after clearing the
     * map.
     */
    private ArrayList<LatLng> lastActiveMapRoutePart;

    @Override
    public boolean handleMessage(Message msg) {
        // The message is expected to carry an ArrayList of LatLng in obj and the pause flag under
        // the key "BSpline.isPause". The cast is unchecked.
        lastActiveMapRoutePart = (ArrayList) msg.obj;
        // Polylines are changed on the main looper because Google Map objects must be touched on
        // the UI thread. Returning true marks the message handled.
        mHandler.post(new UpdateMapOnUIThread(lastActiveMapRoutePart, msg.getData().getBoolean("BSpline.isPause")));

        return true;
    }

    private class UpdateMapOnUIThread implements Runnable {

        private ArrayList<LatLng> mapRoute;
        private boolean isPaused;

        UpdateMapOnUIThread(ArrayList<LatLng> mapRoute, boolean isPaused) {

            this.mapRoute = mapRoute;
            this.isPaused = isPaused;
        }

        @Override
        public void run() {
            // Updates that arrive before the map is ready, or that have no points, are dropped,
            // camera move included.
            if (mGoogleMap != null && PineappleRunTraclUtils.isValidArrayListAndHasValue(mapRoute)) {
                if (isPaused) {
                    // Only the first update after a reset adds a pair. Later updates replace the
                    // pair's whole point list with setPoints, so each message must carry the full
                    // part.
                    if (pausedPolyline == null) {
                        polylineBg = mGoogleMap.addPolyline(polylineOptionsBG);
                        pausedPolyline = mGoogleMap.addPolyline(pausedPolylineOptions);
                    }
                    polylineBg.setPoints(mapRoute);
                    pausedPolyline.setPoints(mapRoute);

                } else {
                    if (polyline == null) {
                        polylineBg = mGoogleMap.addPolyline(polylineOptionsBG);
                        polyline = mGoogleMap.addPolyline(polylineOptions);
                    }
                    polylineBg.setPoints(mapRoute);
                    polyline.setPoints(mapRoute);
                }

                if (shouldAnimateCamera) {
                    // Example: a move at t=0 followed by updates at 2500 ms and 3100 ms re-centres
                    // only on the second one, at the part's last point.
                    if (System.currentTimeMillis() - lastCameraMoveTime > DEFAULT_CAMERA_MOVE_INTERVALS) {
                        lastKnownPoint = new LatLng(mapRoute.get(mapRoute.size() - 1).latitude, mapRoute.get(mapRoute.size() - 1).longitude);
                        moveCameraToPoint(lastKnownPoint);
                    }
                }
            }

        }
    }

    public void restoreRouteIfExist(boolean isWorkoutActive, ArrayList<ArrayList<PineappleMapLocationPoint>> routeParts, ArrayList<ArrayList<PineappleMapLocationPoint>> pausedRouteParts) {
        // Before the map exists, the arguments are stored and replayed from onMapReady.
        if (mGoogleMap == null) {
            pendingRestoreTask = new RestoreRouteIfExistRunn(isWorkoutActive, routeParts, pausedRouteParts);
            return;
        }
        pendingRestoreTask = null;

        if (LocationGPSManagerBindHelper.getInstance().isGpsManagerBound()) {
            lastKnownPoint = (LocationGPSManagerBindHelper.getInstance().getGpsManagerService().getLastKnownLocation());
        }

        // clear() also removes the polylines the polyline and pausedPolyline fields point to,
        // which is why the matching field is reset to null further down.
        mGoogleMap.clear();

        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(routeParts)) {
            for (ArrayList<PineappleMapLocationPoint> routePart : routeParts) {

                // Each stored part is smoothed synchronously on the calling thread, not on the
                // spline thread. Each part gets its own background and route pair.
                ArrayList<LatLng> mapRoute = PineappleMapLocationRouteUtils.getSmoothMapRoute(routePart);

                if (PineappleRunTraclUtils.isValidArrayListAndHasValue(mapRoute)) {
                    Polyline polylineBG = mGoogleMap.addPolyline(polylineOptionsBG);
                    Polyline polyline = mGoogleMap.addPolyline(polylineOptions);

                    polylineBG.setPoints(mapRoute);
                    polyline.setPoints(mapRoute);
                }

            }
        }
        if (PineappleRunTraclUtils.isValidArrayListAndHasValue(pausedRouteParts)) {
            for (ArrayList<PineappleMapLocationPoint> routePart : pausedRouteParts) {

                ArrayList<LatLng> mapRoute = PineappleMapLocationRouteUtils.getSmoothMapRoute(routePart);

                if (PineappleRunTraclUtils.isValidArrayListAndHasValue(mapRoute)) {
                    Polyline polylineBG = mGoogleMap.addPolyline(polylineOptionsBG);
                    Polyline polyline = mGoogleMap.addPolyline(pausedPolylineOptions);

                    polylineBG.setPoints(mapRoute);
                    polyline.setPoints(mapRoute);
                }
            }
        }
        // Resetting the current part's field makes the redraw below add a new polyline pair rather
        // than reuse one that clear() removed.
        if (isWorkoutActive) {
            addNewRoutePart();
        } else {
            addNewPauseRoute();
        }

        // Redraws the newest smoothed part, as paused when the workout isn't active. A null
        // lastActiveMapRoutePart is skipped by the validity check.
        mHandler.post(new UpdateMapOnUIThread(lastActiveMapRoutePart, !isWorkoutActive));
    }

}
