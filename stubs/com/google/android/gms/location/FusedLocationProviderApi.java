// Stand-in for the Google Play services location client (FusedLocationProviderApi): the real one
// needs the Play services app, which is not here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

/**
 * Hands requests on to the platform GPS provider: each app listener gets one platform listener
 * that passes every fix on unchanged, delivered on the main looper.
 */
public class FusedLocationProviderApi {
    private final HashMap<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    /**
     * The client's connection is not checked, and fastest interval and priority are not passed on.
     * Play services throws IllegalStateException for a client that is not connected yet.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = listener::onLocationChanged;
            forwarders.put(listener, forwarder);
        }
        getLocationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
