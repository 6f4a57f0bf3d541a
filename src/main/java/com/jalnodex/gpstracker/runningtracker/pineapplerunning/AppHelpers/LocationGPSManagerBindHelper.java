/*
 * A lazily created singleton that holds one binding to PineappleLocationGPSManagerService for the
 * whole process. bindServiceWithHelper starts and binds the service through the application
 * context, and the ServiceConnection then sets or clears the service reference and the bound flag.
 * Binding is asynchronous, so callers check isGpsManagerBound before they touch the service.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.App.PineappleRunTrackApplication;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;

/**
 * Keeps the app-wide binding to the GPS manager service. The service is started before it is
 * bound, because its onStartCommand sets up the Google API client and the location manager.
 */
public class LocationGPSManagerBindHelper {

    private static LocationGPSManagerBindHelper instance;

    private PineappleLocationGPSManagerService gpsManagerService;
    private boolean isGpsManagerBound;
    /**
     * Set from the return value of bindService. It stays true across disconnects, so a lost
     * connection is not bound again here; a failed bindService leaves it false, and the next call
     * tries again.
     */
    private boolean isBindRequested;

    private final ServiceConnection gpsManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored and the fields stay unchanged.
            if (service instanceof PineappleLocationGPSManagerService.GPSManagerBinder) {
                gpsManagerService = ((PineappleLocationGPSManagerService.GPSManagerBinder) service).getService();
                isGpsManagerBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isGpsManagerBound = false;
            // Cleared when the service's process dies; the binding itself remains, so
            // onServiceConnected can fire again later.
            gpsManagerService = null;
        }
    };

    private LocationGPSManagerBindHelper() {
    }

    public static LocationGPSManagerBindHelper getInstance() {
        if (instance == null) {
            instance = new LocationGPSManagerBindHelper();
        }
        return instance;
    }

    /**
     * Called by every activity on create; only the first call starts and binds the service.
     */
    public void bindServiceWithHelper() {
        if (isBindRequested) {
            return;
        }
        Context context = PineappleRunTrackApplication.getContext();
        Intent intent = new Intent(context, PineappleLocationGPSManagerService.class);
        context.startService(intent);
        isBindRequested = context.bindService(intent, gpsManagerConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isGpsManagerBound() {
        return isGpsManagerBound;
    }

    public boolean isGPSAvailable() {
        // Uses gpsManagerService without a null check, so call it only while isGpsManagerBound is
        // true.
        return gpsManagerService.isGPSAvailable();
    }

    public PineappleLocationGPSManagerService getGpsManagerService() {
        // Null before the first connection and after a disconnect.
        return gpsManagerService;
    }
}
