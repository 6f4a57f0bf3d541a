package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en", instrumentedPackages = "com.jalnodex.gpstracker.runningtracker")
public class RecordRunTest {

    private Application app;
    private ServiceController<PineappleRunTrackTimebasedManagerPineapple> workoutService;

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        setStatic(LocationGPSManagerBindHelper.class, "instance", null);
        setStatic(PineappleSoundManager.class, "soundManager", null);
        setStatic(DataManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PineappleLocationGPSManagerService gps = Robolectric.buildService(PineappleLocationGPSManagerService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PineappleLocationGPSManagerService.class), gps.onBind(null));
        workoutService = Robolectric.buildService(PineappleRunTrackTimebasedManagerPineapple.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PineappleRunTrackTimebasedManagerPineapple.class), workoutService.get().onBind(null));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        PineappleSoundManager.getInstance();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        DataManager.getInstance().initialLoad();
        PineappleUser.get().setUserWeight(70);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "] a=" + v.getAlpha());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private void fix(double northMeters, long timeMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(52.52 + northMeters / 111195.0);
        l.setLongitude(13.405);
        l.setAccuracy(5);
        l.setSpeed(3f);
        l.setTime(timeMs);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void explore() throws Exception {
        System.out.println("LOCALE " + Locale.getDefault());
        try { explore0(); } catch (Throwable t) { t.printStackTrace(System.out); throw t; }
    }

    public void explore0() throws Exception {
        Intent intent = new Intent(app, PineapplePnWorkoutActivityPineapple.class);
        intent.putExtra("current_workout_id", -1);
        intent.putExtra("green_btn_center_y", 300f);
        ActivityController<PineapplePnWorkoutActivityPineapple> c = Robolectric.buildActivity(PineapplePnWorkoutActivityPineapple.class, intent).setup();
        PineapplePnWorkoutActivityPineapple a = c.get();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("started service " + started);
        while (started != null && !started.getComponent().getClassName().contains("Timebased")) started = shadowOf(app).getNextStartedService();
        System.out.println("workout start " + started + " " + started.getExtras());
        idle();
        workoutService.withIntent(started).startCommand(0, 1);
        idle();
        { Field f = LocationGPSManagerBindHelper.class.getDeclaredField("isBindRequested"); f.setAccessible(true); System.out.println("bindRequested " + f.get(LocationGPSManagerBindHelper.getInstance()) + " bound " + LocationGPSManagerBindHelper.getInstance().isGpsManagerBound() + " conns " + shadowOf(app).getBoundServiceConnections()); }
        System.out.println("bound " + a.mBound + " mgr " + a.mWorkoutManager);
        dump(a.getWindow().getDecorView(), "");
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); }
        System.out.println("countdown " + a.mWorkoutManager.isCountdownActive() + " active " + a.mWorkoutManager.isActive());
        System.out.println("spoken " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        LocationGPSManagerBindHelper h = LocationGPSManagerBindHelper.getInstance();
        System.out.println("helper bound " + h.isGpsManagerBound() + " active " + (h.getGpsManagerService() == null ? null : h.getGpsManagerService().isWorkoutActive() + " " + h.getGpsManagerService().callbacksListener));
        System.out.println("requests " + shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER));
        long t = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            fix(i * 15, System.currentTimeMillis());
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("t " + System.currentTimeMillis() + " up " + android.os.SystemClock.uptimeMillis() + " dur " + a.mWorkoutManager.getCurrentDuration() + " d " + a.mWorkoutManager.getCurrentDistanceInKm());
        }
        System.out.println("dist " + a.mWorkoutManager.getCurrentDistanceInKm() + " dur " + a.mWorkoutManager.getCurrentDuration() + " cal " + a.mWorkoutManager.getCurrentCalories());
        dump(a.getWindow().getDecorView(), "");
        Notification n = shadowOf(workoutService.get()).getLastForegroundNotification();
        System.out.println("notif " + n);
        System.out.println("spoken " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }
}
