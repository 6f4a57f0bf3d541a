/*
 * Before any screen is built, setUp resets the app's singletons, sets the clock, grants location,
 * enables the GPS provider, and wires up the GPS manager service and a ready TTS engine. openRun
 * builds the workout service, registers its binder, opens the workout screen and delivers the
 * screen's start intent to that same service. The tests then simulate locations through the shadow
 * LocationManager and move the looper with advance. They read the screen's texts, the spoken cues,
 * the foreground notification and history.json. finishedRun and drag package the recurring steps
 * of ending a run and swiping the lock bar.
 */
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
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.PineAppleStorageUtils;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSoundManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleGOButton;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recording a run: GO on the home tab, the countdown, GPS fixes of the platform provider turned
 * into live values, voice cues and the foreground notification by the workout service, pause,
 * lock, and the finished run in history.json with its summary.
 *
 * The app's own classes are instrumented so that their System.currentTimeMillis() follows the test
 * clock, and the Choreographer is paused so that frames (the GO button pulses endlessly) do not move
 * that clock on their own. A device language without a region ("en") stands in for a TTS engine
 * voice, as the desktop JVM cannot read an ISO3 code out of "en_US" the way Android's ICU does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-h1400dp", instrumentedPackages = "com.jalnodex.gpstracker.runningtracker")
public class RecordRunTest {

    /**
     * Metres per degree of latitude on a sphere of 6371008.8 m mean radius, about 111195.08 m, the
     * same figure ShareRunTest uses.
     */
    private static final double METERS_PER_DEGREE = 6371008.8 * Math.PI / 180;

    private Application app;
    /**
     * Set by openRun for each workout screen; tests read its foreground notification and whether
     * it stopped itself.
     */
    private ServiceController<PineappleRunTrackTimebasedManagerPineapple> workoutService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        // a present-day clock (the test clock starts at 1970)
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        // These singletons live in static fields that outlive a single test; nulling them makes
        // the next use build new ones on this test's application. lastSelectedTab goes back to -1
        // so that a tab chosen in one test is not carried into the next.
        setStatic(LocationGPSManagerBindHelper.class, "instance", null);
        setStatic(PineappleSoundManager.class, "soundManager", null);
        setStatic(DataManager.class, "instance", null);
        setStatic(PineapplePnWorkoutActivityPineapple.class, "lastSelectedTab", -1);
        // The permission and an enabled provider let the app register for GPS updates, so
        // simulated locations reach it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The system starts the app's GPS manager service and hands its binder to the app.
        PineappleLocationGPSManagerService gps = Robolectric.buildService(PineappleLocationGPSManagerService.class).create().startCommand(0, 1).get();
        bindTo(PineappleLocationGPSManagerService.class, gps.onBind(null));
        // The TTS engine has English and reports that it is ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // getInstance creates the TTS instance whose init listener is then called with SUCCESS, as
        // a ready engine would.
        PineappleSoundManager.getInstance();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        DataManager.getInstance().initialLoad();
        // A weight of 70 gives the runs calories; one test sets it to 0 to leave only the distance
        // rule.
        PineappleUser.get().setUserWeight(70);
    }

    /**
     * getDeclaredField finds only fields declared on c itself, and a static field takes a null
     * receiver.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void bindTo(Class<?> service, IBinder binder) {
        // Any bindService call for this service class gets this binder, so the app talks to the
        // instance the test built.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Lets time pass in small steps, so that animations get their frames. */
    private static void advance(long ms) {
        // Time passes in steps of at most 50 ms: advance(130) idles 50, 50, then 30 ms. advance(0)
        // skips the loop entirely.
        for (long step = Math.min(ms, 50); ms > 0; ms -= step, step = Math.min(ms, 50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        // Runs the tasks due at the final time, including those posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the workout screen with the intent the home tab builds; the system starts and binds a new workout service. */
    private PineapplePnWorkoutActivityPineapple openRun(Intent intent) {
        // Created but not yet started. Its binder is registered first so that the screen binds to
        // this instance during setup.
        workoutService = Robolectric.buildService(PineappleRunTrackTimebasedManagerPineapple.class).create();
        bindTo(PineappleRunTrackTimebasedManagerPineapple.class, workoutService.get().onBind(null));
        PineapplePnWorkoutActivityPineapple activity = Robolectric.buildActivity(PineapplePnWorkoutActivityPineapple.class, intent).setup().get();
        Intent started;
        // Other services the screen starts are skipped. If the workout service is never started,
        // started becomes null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!PineappleRunTrackTimebasedManagerPineapple.class.getName().equals(started.getComponent().getClassName()));
        // The screen's own start intent is delivered to the bound instance, so binding and
        // starting reach one service.
        workoutService.withIntent(started).startCommand(0, 1);
        // the opening reveal
        advance(1500);
        return activity;
    }

    private PineapplePnWorkoutActivityPineapple openFreeRun() {
        Intent intent = new Intent(app, PineapplePnWorkoutActivityPineapple.class);
        // The intent is built directly instead of through the home tab.
        intent.putExtra("current_workout_id", -1);
        intent.putExtra("green_btn_center_y", 300f);
        return openRun(intent);
    }

    /** A platform GPS fix this many metres north of the start. */
    private void fix(double northMeters) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Metres north become degrees: 17.5 m is 17.5 / 111195.08 ≈ 0.000157 degrees, while the
        // longitude stays fixed.
        location.setLatitude(52.52 + northMeters / METERS_PER_DEGREE);
        location.setLongitude(13.405);
        location.setAccuracy(5);
        // 3.5 m/s matches the main test's spacing of 17.5 m every 5 s.
        location.setSpeed(3.5f);
        // Both times come from the test clock, so the location reads as current to the app.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the location on the main looper before the test moves on.
        advance(0);
    }

    private static void tap(PineapplePnWorkoutActivityPineapple activity, int id) {
        activity.findViewById(id).performClick();
        advance(0);
    }

    private static String text(PineapplePnWorkoutActivityPineapple activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> spoken() {
        // The last TTS instance is the one the sound manager created in setUp.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PineappleHistoryData> history() {
        // Reads the saved runs back from history.json in the app's storage, freshly on each call.
        return PineAppleStorageUtils.readFileFromLocalLibrary(app, "history.json", PineappleHistoryData.class);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: returns the root itself if it matches, otherwise the first match
        // among its descendants, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recordsRunFromHomeTabAndSavesItToHistory() {
        // voice cues every 0.25 km, the shortest choice of the settings picker
        PineappleAppSettings.setCueEveryKm(250);
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        advance(100);
        // The GO button sits inside the home list, and its startBtn is clicked directly.
        find(main.findViewById(R.id.main_fragment_rv), PineappleGOButton.class).startBtn.performClick();
        // A second lets the button's transition start the workout screen.
        advance(1000);
        PineapplePnWorkoutActivityPineapple run = openRun(shadowOf(main).getNextStartedActivity());

        // the countdown, then the run starts with a foreground notification
        assertEquals("Skip", text(run, R.id.workout_bottom_bar_left_button_text));
        assertEquals("+10 sec", text(run, R.id.workout_bottom_bar_right_button_text));
        advance(10_000);
        assertTrue(run.mWorkoutManager.isActive());
        assertTrue(spoken().contains("Beginning workout"));
        Notification notification = shadowOf(workoutService.get()).getLastForegroundNotification();
        assertEquals("Running Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your run is being recorded", notification.extras.getString(Notification.EXTRA_TEXT));

        // 17 fixes along a street, 17.5 m and 5 s apart (3.5 m/s): 280 m in 85 s
        for (int i = 0; i <= 16; i++) {
            fix(i * 17.5);
            advance(5000);
        }
        assertEquals("01:26", text(run, R.id.tv_workout_data_box_top_value));
        assertEquals("Duration (min:sec)", text(run, R.id.tv_workout_data_box_top_title));
        // Current pace at 3.5 m/s: 1000 / 3.5 ≈ 285.7 s per km, shown as "04:45" with the fraction
        // cut off.
        assertEquals("04:45", text(run, R.id.tv_workout_data_box_bottom_left_value));
        assertEquals("Current pace (min/km)", text(run, R.id.tv_workout_data_box_bottom_left_title));
        // 280 m shows as 0.28 km.
        assertEquals("0.28", text(run, R.id.tv_workout_data_box_bottom_right_value));
        assertEquals("Distance (km)", text(run, R.id.tv_workout_data_box_bottom_right_title));
        // the cue as the run passed 0.25 km (at 262.5 m, after 75 s)
        assertTrue(spoken().contains("0 point 26 kilometers.\n  1 minute , 16 seconds.\n  Average pace 4 minutes , 49 seconds per kilometer"));
        // Marks the cue, spoken under the utterance id "RunningSound", as finished, as an engine
        // would after speaking it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("RunningSound");

        // pause, half a minute later finish from the paused bar
        tap(run, R.id.workout_bottom_bar_right_button);
        advance(30_000);
        tap(run, R.id.workout_bottom_bar_left_button);
        assertEquals(List.of("Pausing workout", "Workout completed"), spoken().subList(spoken().size() - 2, spoken().size()));

        ArrayList<PineappleHistoryData> saved = history();
        assertEquals(1, saved.size());
        PineappleHistoryData data = saved.get(0);
        assertEquals(280, data.getDistanceMeters());
        // The saved duration is 86 s, with the 30 s of pause left out.
        assertEquals(86_000, data.getWorkoutDuration());
        // Pace is stored in ms per km: 86,000 ms / 0.28 km = 307,142.86, kept as 307,142.
        assertEquals(307_142, data.getPaceMinKM());
        assertEquals(20.07, data.getCaloriesBurned(), 0.01);
        assertEquals("1", data.getWorkoutPlanID());
        Intent summary = shadowOf(run).getNextStartedActivity();
        assertEquals(PineappleWorkoutsummaryActivityPineapple.class.getName(), summary.getComponent().getClassName());
        // After recording, the summary opens in mode 0 for the new run's id.
        assertEquals(0, summary.getIntExtra("workout.entry.mode", -1));
        assertEquals(data.getHistoryID(), summary.getStringExtra("workout.entry.history.data.id"));
        assertTrue(run.isFinishing());
        // The workout service stops itself once the run ends.
        assertTrue(shadowOf(workoutService.get()).isStoppedBySelf());
    }

    /** Skips the countdown, stands for the given time (moving the given metres), pauses and finishes. */
    private PineapplePnWorkoutActivityPineapple finishedRun(long ms, double meters) {
        PineapplePnWorkoutActivityPineapple run = openFreeRun();
        // The left button skips the countdown, and the first location is sent right away at the
        // start point.
        tap(run, R.id.workout_bottom_bar_left_button);
        fix(0);
        // The time splits into two halves: finishedRun(20_000, 12.5) waits 10 s, sends a location
        // 12.5 m north, then waits 10 s more.
        advance(ms / 2);
        if (meters > 0) fix(meters);
        advance(ms - ms / 2);
        // Pause first, then finish from the paused bar.
        tap(run, R.id.workout_bottom_bar_right_button);
        tap(run, R.id.workout_bottom_bar_left_button);
        return run;
    }

    @Test
    public void runIsSavedOnlyWithCaloriesTenMetresOrOverThirtySeconds() {
        // 20 s standing still with a 70 kg weight: not saved, no summary, and the workout is
        // cancelled.
        PineapplePnWorkoutActivityPineapple run = finishedRun(20_000, 0);
        assertEquals(0, history().size());
        assertNull(shadowOf(run).getNextStartedActivity());
        assertTrue(run.isFinishing());
        assertEquals("Canceling workout", spoken().get(spoken().size() - 1));

        // 31 s with no distance is over thirty seconds, so it is saved.
        run = finishedRun(31_000, 0);
        assertEquals(1, history().size());
        assertEquals(31_000, history().get(0).getWorkoutDuration());
        assertEquals(0, history().get(0).getDistanceMeters());
        assertNotNull(shadowOf(run).getNextStartedActivity());

        // without a weight there are no calories: the distance decides
        PineappleUser.get().setUserWeight(0);
        // Without calories, 8 m is under ten, so the run is not saved and history stays at one
        // run.
        assertNull(shadowOf(finishedRun(20_000, 8)).getNextStartedActivity());
        assertEquals(1, history().size());
        // 12.5 m is saved, stored as 12 whole metres and appended after the earlier run.
        assertNotNull(shadowOf(finishedRun(20_000, 12.5)).getNextStartedActivity());
        assertEquals(2, history().size());
        assertEquals(12, history().get(1).getDistanceMeters());

        // Back asks to end the run; ending it that way saves nothing
        run = openFreeRun();
        tap(run, R.id.workout_bottom_bar_left_button);
        // A minute of running would pass the thirty-second rule, yet ending through Back saves
        // nothing.
        advance(60_000);
        run.onBackPressed();
        // The dialog's main button ends the run.
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_main_button).performClick();
        advance(0);
        assertTrue(run.isFinishing());
        assertNull(shadowOf(run).getNextStartedActivity());
        assertEquals(2, history().size());
    }

    @Test
    public void pausedTimeIsLeftOutOfTheDuration() {
        PineapplePnWorkoutActivityPineapple run = openFreeRun();
        tap(run, R.id.workout_bottom_bar_left_button);
        for (int i = 0; i < 2; i++) {
            // Two locations 15 m apart, 5 s each, give 10 s of running before the pause.
            fix(i * 15);
            advance(5000);
        }
        tap(run, R.id.workout_bottom_bar_right_button);
        assertEquals("00:10", text(run, R.id.tv_workout_data_box_top_value));
        // A location and a minute while paused change neither the shown time nor the duration.
        fix(60);
        advance(60_000);
        assertEquals("00:10", text(run, R.id.tv_workout_data_box_top_value));
        tap(run, R.id.workout_bottom_bar_right_button);
        for (int i = 0; i < 2; i++) {
            // Resumed at 75 m; two more steps of 5 s bring the time to 20 s.
            fix(75 + i * 15);
            advance(5000);
        }
        assertEquals("00:20", text(run, R.id.tv_workout_data_box_top_value));
        // timeSinceStart counts seconds: here 20, with the paused minute left out.
        assertEquals(20, run.mWorkoutManager.timeSinceStart(), 0);
        tap(run, R.id.workout_bottom_bar_right_button);
        tap(run, R.id.workout_bottom_bar_left_button);
        assertEquals(20_000, history().get(0).getWorkoutDuration());
    }

    @Test
    public void countdownTakesTenMoreSecondsOrIsSkipped() {
        PineapplePnWorkoutActivityPineapple run = openFreeRun();
        advance(1000);
        // One second into the ten-second countdown, it shows 9.
        assertEquals("9", text(run, R.id.workout_bottom_bar_left_button_countdown));
        // +10 sec adds ten seconds: 9 + 10 = 19, and one second later 18.
        tap(run, R.id.workout_bottom_bar_right_button);
        advance(1000);
        assertEquals("18", text(run, R.id.workout_bottom_bar_left_button_countdown));
        // Ten seconds later about eight remain, so the run has not begun and nothing has been
        // said.
        advance(10_000);
        assertFalse(run.mWorkoutManager.isActive());
        assertFalse(spoken().contains("Beginning workout"));

        // Skip starts the run at once and hides the countdown.
        tap(run, R.id.workout_bottom_bar_left_button);
        assertTrue(run.mWorkoutManager.isActive());
        assertTrue(spoken().contains("Beginning workout"));
        assertEquals(View.GONE, run.findViewById(R.id.workout_bottom_bar_left_button_countdown).getVisibility());
        advance(3000);
        // From the skip on, the duration counts the three seconds advanced.
        assertEquals("00:03", text(run, R.id.tv_workout_data_box_top_value));
    }

    /** A finger on the view from x0 to x1: down, ten moves and up over the given time. */
    private static void drag(View view, float x0, float x1, long ms) {
        // All events share one down time; each move advances the event time and x by a tenth of
        // the span.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            // i = 0 is the down, 1 to 10 are the moves, and 11 is the up at the last move's
            // position and time. For drag(bar, 20, 260, 300), x steps 24 px every 30 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.min(i, 10);
            MotionEvent event = MotionEvent.obtain(down, down + ms * step / 10, action, x0 + (x1 - x0) * step / 10, 30, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second lets the bar's animation settle before the test reads it.
        advance(1000);
    }

    @Test
    public void lockedScreenUnlocksBySwipeNotByTap() {
        PineapplePnWorkoutActivityPineapple run = openFreeRun();
        // Skip starts the run.
        tap(run, R.id.workout_bottom_bar_left_button);
        View blocker = run.findViewById(R.id.workout_block_view);
        View bar = run.findViewById(R.id.workout_bottom_bar_container);
        assertEquals(View.GONE, blocker.getVisibility());

        // Pressing the left button while running locks the screen: the blocker shows and the right
        // button is hidden.
        tap(run, R.id.workout_bottom_bar_left_button);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.workout_bottom_bar_right_button).getVisibility());
        // Back does nothing while locked
        run.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());

        // a tap, then a short slow drag: still locked
        drag(bar, 50, 52, 100);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        // 60 px over a second is not a swipe, and the bar returns to its place.
        drag(bar, 20, 80, 1000);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals(0f, bar.getTranslationX(), 0);

        // a swipe across most of the bar unlocks
        drag(bar, 20, 260, 300);
        assertEquals(View.GONE, blocker.getVisibility());
        assertEquals(View.VISIBLE, run.findViewById(R.id.workout_bottom_bar_right_button).getVisibility());
        assertTrue(run.mWorkoutManager.isResumed());
        // Once unlocked, Back brings up the end-of-run dialog again.
        run.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
