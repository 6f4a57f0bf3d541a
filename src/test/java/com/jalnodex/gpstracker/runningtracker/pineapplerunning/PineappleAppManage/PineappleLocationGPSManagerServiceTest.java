/*
 * Drives PineappleLocationGPSManagerService under Robolectric. A granted fine-location permission
 * and an enabled GPS provider are set up before the service is created and started. A location is
 * then simulated on the shadow LocationManager and reaches the registered delegate once the main
 * looper runs. The delegate only collects what arrives: route points in one list and signal levels
 * in another. The delegate is set and the workout is marked active before the first location is
 * sent. After onDestroy a second, newer location is sent, and the point count is expected to stay
 * at one.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A fix of the platform GPS provider reaches the app's GPS manager service through the Play
 * services stand-in and becomes a workout route point.
 */
@RunWith(RobolectricTestRunner.class)
public class PineappleLocationGPSManagerServiceTest {

    @Test
    public void platformGpsFixBecomesWorkoutPoint() {
        Application application = RuntimeEnvironment.getApplication();
        // The grant and the enabled provider come before the service is built, so the update
        // request it makes on start finds both already in place.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // onStartCommand connects the client, which asks for location updates
        PineappleLocationGPSManagerService service = Robolectric.buildService(PineappleLocationGPSManagerService.class)
                .create().startCommand(0, 1).get();
        // Both lists are final so the anonymous delegate below can capture them and append to
        // them.
        final ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        final ArrayList<Integer> signals = new ArrayList<>();
        service.setDelegate(new PineappleLocationGPSManagerService.GPSManagerCallbacksListener() {
            @Override
            public void gpsSignalDidChange(int status) {
                signals.add(status);
            }

            @Override
            public void didUpdateLocationPoints(PineappleMapLocationPoint point) {
                points.add(point);
            }

            @Override
            public void onNotAccurateLocation(PineappleMapLocationPoint point) {
            }
        });
        service.setIsWorkoutActive(true);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(5);
        fix.setSpeed(3.2f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Location delivery to listeners is posted to the main looper, so the looper is idled
        // before any list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, points.size());
        // The tolerances of 1e-9 for doubles and 1e-6 for the float speed absorb rounding in the
        // copied values.
        assertEquals(52.52, points.get(0).getLatitude(), 1e-9);
        assertEquals(13.405, points.get(0).getLongitude(), 1e-9);
        assertEquals(3.2f, points.get(0).getSpeed(), 1e-6);
        assertEquals(LocationManager.GPS_PROVIDER, points.get(0).provider);
        // 5 m accuracy is a strong signal
        assertEquals(Integer.valueOf(3), signals.get(0));
        // The service also keeps the last location it received, exposed as a latitude/longitude
        // pair.
        assertEquals(52.52, service.getLastKnownLocation().latitude, 1e-9);
        assertEquals(true, service.isGPSAvailable());

        // once the service is destroyed, later fixes no longer reach it
        service.onDestroy();
        // The looper clock moves ten seconds on, and the location gets fresh wall-clock and
        // elapsed-realtime stamps. The second delivery is therefore newer than the first, so only
        // the destroyed service can keep the count at one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix.setLatitude(52.53);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, points.size());
    }
}
