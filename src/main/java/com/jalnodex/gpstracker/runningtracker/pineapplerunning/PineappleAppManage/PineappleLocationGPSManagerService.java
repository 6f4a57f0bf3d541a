/*
 * Runs a bound and started Android service that streams fused location fixes from Google Play
 * services and passes them to one listener. onStartCommand builds the API client and a 2-second
 * high-accuracy request, then connects; onConnected starts updates once location permission is
 * granted. Each fix becomes a 0–3 signal level reported to the listener. While a workout is
 * active, the fix also becomes a point that is delivered as accepted or rejected by its accuracy.
 * A providers-changed receiver reports level 0 when location is switched off, and onDestroy tears
 * down the updates, the client and the receiver.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTrackPermissionUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

public class PineappleLocationGPSManagerService extends Service
                                                implements GoogleApiClient.ConnectionCallbacks,
                                                           GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The listener gets a signal level from every fix and from the receiver. While a workout is
     * active it also gets each fix as a point, routed to one method or the other by accuracy.
     */
    public interface GPSManagerCallbacksListener {
        void gpsSignalDidChange(int status);

        void didUpdateLocationPoints(PineappleMapLocationPoint pineappleMapLocationPoint);

        void onNotAccurateLocation(PineappleMapLocationPoint pineappleMapLocationPoint);
    }

    private GoogleApiClient mGoogleApiClient;
    private LatLng lastKnownLocation;
    private LocationRequest mLocationRequest;
    private LocationManager mLocationManager;
    /**
     * This is set either directly or through setDelegate, and every caller checks it for null, so
     * with no listener the callbacks are simply dropped.
     */
    public GPSManagerCallbacksListener callbacksListener;
    private int gpsStatus;
    private PineappleMapLocationPoint lastPoint;
    /**
     * Only the switch to off is reported here; turning location back on sends nothing, and the
     * level is refreshed by the next fix.
     */
    private BroadcastReceiver gpsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLocationEnabled() && callbacksListener != null) {
                callbacksListener.gpsSignalDidChange(0);
            }
        }
    };
    /**
     * This flag gates only the building and delivery of points in onLocationChanged; signal levels
     * are reported either way.
     */
    private boolean isWorkoutActive;
    private final IBinder mBinder = new GPSManagerBinder();

    //<editor-fold desc="Getters & Setter">
    public void setDelegate(GPSManagerCallbacksListener callbacksListener) {
        this.callbacksListener = callbacksListener;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public LatLng getLastKnownLocation() {
        return lastKnownLocation;
    }

    public boolean isWorkoutActive() {
        return isWorkoutActive;
    }

    public void setIsWorkoutActive(boolean isWorkoutActive) {
        this.isWorkoutActive = isWorkoutActive;
    }
    //</editor-fold>

    //<editor-fold desc="Service Lifecycle">
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrintString.i("gpsManagerService: onStartCommand Called");
        init();
        registerGPSReceiver();
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand, and with it init and the receiver registration, again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        PrintString.i("gpsManagerService: onBind Called");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        disconnectGoogleApiClient();
        // Unregistering a receiver that was never registered, as when the service was only bound
        // and never started, throws; the catch lets super.onDestroy still run.
        try {
            unregisterReceiver(gpsBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //</editor-fold>

    private void registerGPSReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(gpsBroadcastReceiver, filter);
    }

    //<editor-fold desc="Google API Client & LocationRequest configurations">
    private void init() {
        // This placeholder is what getLastKnownLocation returns until the first fix arrives.
        lastKnownLocation = new LatLng(0, 0);
        buildGoogleApiClient();
        createLocationRequest();
        connectToGooglePlayApi();
        mLocationManager = (LocationManager) PineappleRunTrackApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void connectToGooglePlayApi() {
        if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public synchronized void buildGoogleApiClient() {
        // The null check keeps a single client across repeated onStartCommand calls, so this
        // service is added as its callback only once.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(PineappleRunTrackApplication.getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    public void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Fixes come at most every 2 s, and only after about 6 m of movement, so a runner standing
        // still may receive no updates at all.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setSmallestDisplacement(6);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Called from onConnected; if the client is not connected or permission is missing, it does
     * nothing and nothing is reported.
     */
    public void startLocationUpdates() {
        if (isGoogleApiClientConnected()) {
            if (PineappleRunTrackPermissionUtils.isLocationGranted(PineappleRunTrackApplication.getContext()))
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Does nothing when the client is absent or unconnected, which lets onDestroy call it even if
     * init never ran.
     */
    public void stopLocationUpdates() {
        if (isGoogleApiClientConnected()) {
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void disconnectGoogleApiClient() {
        if (isGoogleApiClientConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private boolean isGoogleApiClientConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }
    //</editor-fold>

    //<editor-fold desc="GPS status checking methods">
    public boolean isGPSAvailable() {
        // This depends on mLocationManager, which is assigned only in init, so it works only after
        // onStartCommand has run.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled() {
        // Below API 19, location counts as enabled when the allowed-providers string is non-empty;
        // from API 19 on, the LOCATION_MODE setting is read instead.
        if (Build.VERSION.SDK_INT < 19) {
            String locationProviders = Settings.Secure.getString(PineappleRunTrackApplication.getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        } else {
            // If the setting is missing, the value stays 0, which equals LOCATION_MODE_OFF, so
            // location is reported as disabled.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(PineappleRunTrackApplication.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Google Api Client Callbacks">
    @Override
    public void onConnected(Bundle bundle) {
        PrintString.i("gpsManagerService: onConnected Called");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        PrintString.i("gpsManagerService: mGoogleApiClient connection suspended." + " cause: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
        PrintString.i("gpsManagerService: mGoogleApiClient connection failed: " + connectionResult.getErrorCode());
    }
    //</editor-fold>

    /**
     * This is the main callback, which updates all location data and provides them to the listener
     *
     * @param location is Your current location
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // For example, an accuracy of 8 m yields level 3. The level is stored and reported before
        // the workout check.
        int gpsSignal = getGPSSignalStatusByAccuracy(location.getAccuracy());
        this.gpsStatus = gpsSignal;
        if (callbacksListener != null) callbacksListener.gpsSignalDidChange(gpsSignal);
        if (isWorkoutActive()) {
            PineappleMapLocationPoint locationPoint = createPineappleLocationPoint(location);
            // 50 m matches the cutoff for level 0. A fix with accuracy exactly 0 reports level 0
            // but still passes this check.
            if (location.getAccuracy() <= 50) {
                // On the first accepted point, the previous point is the same object, so the speed
                // calculation gets identical time and position for both ends.
                if (lastPoint == null) lastPoint = locationPoint;
                // A speed of 0 from the provider is replaced by one derived from the previous
                // accepted point. Rejected fixes never become lastPoint, so the interval spans
                // them.
                if (locationPoint.getSpeed() == 0) {
                    locationPoint.setSpeed(PineappleMapLocationRouteUtils.getSpeedBetweenPoints(
                            lastPoint.getTime(),
                            lastPoint.getLatitude(),
                            lastPoint.getLongitude(),
                            locationPoint.getTime(),
                            locationPoint.getLatitude(),
                            locationPoint.getLongitude()));
                }
                lastPoint = locationPoint;
                if (callbacksListener != null)
                    callbacksListener.didUpdateLocationPoints(locationPoint);
            } else {
                //  location is not accurate enough, for user information this point will not be shown on map or route
                if (callbacksListener != null) {
                    callbacksListener.onNotAccurateLocation(locationPoint);
                }
            }
        }
    }

    //For creating our base location point wrapper
    private PineappleMapLocationPoint createPineappleLocationPoint(Location location) {
        PineappleMapLocationPoint pnLocationPoint = new PineappleMapLocationPoint();
        // The point is stamped with the device clock when the callback runs, not with the fix's
        // own time, and the derived speed uses this stamp.
        pnLocationPoint.setTime(System.currentTimeMillis());
        pnLocationPoint.setAccuracy(location.getAccuracy());
        pnLocationPoint.setAltitude(location.getAltitude());
        pnLocationPoint.setBearing(location.getBearing());
        pnLocationPoint.setSpeed(location.getSpeed());
        pnLocationPoint.setLatitude(location.getLatitude());
        pnLocationPoint.setLongitude(location.getLongitude());
        pnLocationPoint.provider = location.getProvider();
        return pnLocationPoint;
    }

    //<editor-fold desc="GPS signal status">
    // 0 = no signal, 1 = weak, 2 = medium, 3 = strong
    private int getGPSSignalStatusByAccuracy(float accuracy) {
        // This holds the sign of the accuracy: 1 when positive, 0 when zero, and -1 when negative
        // or NaN, since both comparisons fail for NaN.
        int compareToZero = accuracy > 0.0f ? 1 : (accuracy == 0.0f ? 0 : -1);
        // Accuracy of 0 or above 50 gives 0; above 0 up to 10 gives 3; above 10 up to 30 gives 2;
        // everything else, including above 30 up to 50, negative and NaN, falls through to 1. For
        // example, 25 m gives 2.
        if (compareToZero == 0 || accuracy > 50) {
            return 0;
        } else if (compareToZero > 0 && !(accuracy > 10)) {
            return 3;
        } else if (accuracy > 10 && !(accuracy > 30)) {
            return 2;
        }
        return 1;
    }
    //</editor-fold>

    /**
     * to get main service instance in activity
     */
    public class GPSManagerBinder extends Binder {
        /**
         * Hands a bound client in the same process a direct reference, so it can call setDelegate
         * and setIsWorkoutActive.
         */
        public PineappleLocationGPSManagerService getService() {
            return PineappleLocationGPSManagerService.this;
        }
    }

}
