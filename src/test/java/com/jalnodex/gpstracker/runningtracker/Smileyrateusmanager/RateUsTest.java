/*
 * Drives the rate-us prompt under Robolectric and reads its state back through the manager's
 * counters after each step. A dialog comes either from opening the workout summary after a saved
 * run or from calling alertRateUs on a bare Activity. A test presses a button, then checks the
 * counter map and any started activity, toast or popup. Preferences such as lastDontShowDate,
 * dontShowCounter, lastRatedVersionNumber and currentCycle are written straight into the app's
 * shared preferences to put the manager into a chosen state before the next call. Counters grow
 * across calls within a test, so each assertion depends on the order of the ask, press and putPref
 * steps before it.
 */
package com.jalnodex.gpstracker.runningtracker.Smileyrateusmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleActivityManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunningSmileRateUsDialog;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rate-us dialog after a completed run, its buttons (store page, feedback, close) and the
 * rules that hold it back: don't-show days and count, a rated version, the existing-customer cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * Milliseconds in one day (86,400,000), used to backdate lastDontShowDate by whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Runs before every test, so the manager is initialized before any prompt is asked for or any
     * counter is read.
     */
    @Before
    public void setUp() {
        // As the main screen does on start; the manager is a process-wide singleton.
        PineappleMainManagerInitializer.initializedInForeground(RuntimeEnvironment.getApplication());
    }

    /**
     * The manager writes its rate_* entries into a fresh map, so each call is a snapshot of that
     * moment and an earlier snapshot never changes afterwards.
     */
    private static Map<String, Object> counters() {
        Map<String, Object> map = new HashMap<>();
        SmileSmileRateUsManager.sharedInstance().addRateComponentParamsToGivenJson(map);
        return map;
    }

    /**
     * A null result is how these tests detect that the manager's rules held the prompt back; a
     * non-null dialog means it was shown.
     */
    private static Dialog ask(Activity activity) {
        return SmileSmileRateUsManager.sharedInstance().alertRateUs(activity, "test");
    }

    /**
     * idleFor advances the main looper's clock by 250 ms and runs what was posted up to then, so
     * dismissal and any started intent or popup exist before the assertions; work delayed longer
     * than that would not have run.
     */
    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * The long and int overloads must match the type the key is stored with; the tests write
     * lastDontShowDate as a long and the counters and version as ints. apply() updates the
     * in-memory preferences at once, so the very next ask sees the value.
     */
    private static void putPref(String key, long value) {
        PineappleRunTraclUtils.getSharedPreferences().edit().putLong(key, value).apply();
    }

    private static void putPref(String key, int value) {
        PineappleRunTraclUtils.getSharedPreferences().edit().putInt(key, value).apply();
    }

    /** A 900 m run with a route, saved through DataManager, opened as the workout screen opens it. */
    private static PineappleWorkoutsummaryActivityPineapple summaryAfterRun() {
        // The run is persisted with saveHistory before the activity starts, because the screen is
        // given only the run's history id.
        DataManager.getInstance().initialLoad();
        // The run starts an hour ago, so all of its fixes lie in the past.
        long start = System.currentTimeMillis() - 3_600_000;
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        // 61 fixes, one every 5 s over 300 s. Latitude grows by 3 m per second at 111195 m per
        // degree, so the last fix lies 900 m north. This matches setSpeed(3) and
        // setDistanceMeters(900).
        for (int s = 0; s <= 300; s += 5) {
            PineappleMapLocationPoint p = new PineappleMapLocationPoint();
            p.setTime(start + s * 1000L);
            p.setLatitude(52 + 3.0 * s / 111195);
            p.setLongitude(13);
            p.setSpeed(3f);
            p.setAccuracy(5);
            p.setPointMode(2);
            points.add(p);
        }
        // The two actions bracket exactly the 300 s of fixes, matching
        // setWorkoutDuration(300_000).
        ArrayList<PineappleUserAction> actions = new ArrayList<>();
        actions.add(new PineappleUserAction(1, start));
        actions.add(new PineappleUserAction(2, start + 300_000));
        PineappleHistoryData run = new PineappleHistoryData();
        run.setStartDate(start);
        run.setWorkoutDuration(300_000);
        run.setLocationPointsArray(points);
        run.setUserActions(actions);
        run.setDistanceMeters(900);
        // 300,000 ms over 0.9 km gives about 333,333 ms per km.
        run.setPaceMinKM(333_000);
        run.setCaloriesBurned(60);
        DataManager.getInstance().addHistory(run);
        DataManager.getInstance().saveHistory();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PineappleWorkoutsummaryActivityPineapple.class);
        intent.putExtra("extra_last_selected_tab", -1);
        intent.putExtra("workout.entry.mode", 0);
        intent.putExtra("workout.entry.history.data.id", run.getHistoryID());
        // setup() takes the activity through create, start and resume. The idle afterwards runs
        // the summary's posted main-thread work, which the first test relies on to have shown the
        // prompt.
        PineappleWorkoutsummaryActivityPineapple summary =
                Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return summary;
    }

    @Test
    public void theSummaryAfterARunAsksForARatingAndRateOpensTheStorePage() {
        PineappleWorkoutsummaryActivityPineapple summary = summaryAfterRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the summary screen asked, so the latest dialog must be the one it showed, with one
        // showing and workout_summary as the call position.
        assertTrue(dialog instanceof RunningSmileRateUsDialog && dialog.isShowing());
        assertEquals(1, counters().get("rate_totalTimesShown"));
        assertEquals("workout_summary", counters().get("rate_callPositionID"));

        press(dialog, R.id.btn_rate);
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalnodex.gpstracker.runningtracker", store.getDataString());
        assertEquals(1, counters().get("rate_pressedRateCount"));
        assertEquals("rate", counters().get("rate_userBtnPressed"));
        // 80 is the same value the last test writes as lastRatedVersionNumber to make the current
        // version count as rated.
        assertEquals("80", counters().get("rate_lastVersionUserGaveRateOrFeedback"));

        // A user who rated this version is not asked again, while every call is still counted.
        assertNull(ask(summary));
        // The summary's call and the ask above make two calls, although only one dialog was shown.
        assertEquals(2, counters().get("rate_totalInvokeCounter"));
    }

    @Test
    public void feedbackGoesToTheSupportFormWithTheDeviceFieldsOrSaysThereIsNoInternet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UserVoice's static config is cleared by reflection, so the config read back after the
        // press can only come from that press.
        Field configField = UserVoice.class.getDeclaredField("config");
        configField.setAccessible(true);
        configField.set(null, null);

        press(ask(activity), R.id.btn_feedback);
        assertEquals(1, ShadowToast.shownToastCount());  // the support stand-in's contact form
        // customFields is private, so it is read by reflection to check the app name, premium flag
        // and support id the feedback path puts there.
        Field fieldsField = Config.class.getDeclaredField("customFields");
        fieldsField.setAccessible(true);
        Map<?, ?> fields = (Map<?, ?>) fieldsField.get(configField.get(null));
        assertEquals(activity.getString(R.string.app_name), fields.get("App Name"));
        assertEquals("NO", fields.get("Is Premium"));
        assertEquals(PineappleActivityManager.getInstance().getUserUniqueAnalyticsIdentifier(activity), fields.get("User Support ID"));
        assertEquals(1, counters().get("rate_pressedFeedbackCount"));
        assertEquals("feedback", counters().get("rate_userBtnPressed"));

        // Offline: the app's own no-internet popup instead of the form (past the 15 days feedback waits).
        putPref("lastDontShowDate", System.currentTimeMillis() - 15 * DAY);
        // With no active network info, connectivity checks report the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Resetting toasts makes the null check below see only what the offline press produced, so
        // no contact form was opened.
        ShadowToast.reset();
        press(ask(activity), R.id.btn_feedback);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PineappleRunGeneralDialogPineapple && popup.isShowing());
        assertEquals(activity.getString(R.string.dialog_no_internet_title),
                ((TextView) popup.findViewById(R.id.general_dialog_title)).getText().toString());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, counters().get("rate_pressedFeedbackCount"));
    }

    @Test
    public void closeOrBackHoldsItBackFifteenDaysAndTenOfThemStopIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = ask(activity);
        assertNotNull(dialog);
        press(dialog, R.id.btn_close);
        assertFalse(dialog.isShowing());
        assertEquals(1, counters().get("rate_pressedCloseCount"));
        assertEquals("close", counters().get("rate_userBtnPressed"));

        // Right after close, the prompt is held back. At 14 days back it is still held, and at 15
        // days back it shows again, so the wait ends between those two.
        assertNull(ask(activity));
        putPref("lastDontShowDate", System.currentTimeMillis() - 14 * DAY);
        assertNull(ask(activity));
        putPref("lastDontShowDate", System.currentTimeMillis() - 15 * DAY);
        dialog = ask(activity);
        assertNotNull(dialog);

        // Back on the dialog counts as close.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(2, counters().get("rate_pressedCloseCount"));
        // Back, like close, restarts the wait.
        assertNull(ask(activity));

        // Ten don't-shows stop the prompt even though the last one is 100 days old, so the count
        // outweighs the elapsed days.
        putPref("dontShowCounter", 10);
        putPref("lastDontShowDate", System.currentTimeMillis() - 100 * DAY);
        assertNull(ask(activity));
        // Only the two dialogs actually shown are counted; the four suppressed calls are not.
        assertEquals(2, counters().get("rate_totalTimesShown"));
    }

    @Test
    public void aRatingOfAnOlderVersionWaitsForTheExistingCustomerCycle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(ask(activity));  // the ramp-up: the first call shows it
        assertNotNull(ask(activity));  // then every call for a new customer (cycle 1)

        // A rating of the current version blocks the prompt outright.
        putPref("lastRatedVersionNumber", 80);
        assertNull(ask(activity));

        // Putting the cycle at 997 makes the next two calls the 998th and 999th. Only the 999th
        // shows, and the call after it is held back again.
        putPref("lastRatedVersionNumber", 79);
        putPref("currentCycle", 997);
        assertNull(ask(activity));     // 998 of 999
        assertNotNull(ask(activity));  // 999 of 999
        assertNull(ask(activity));
        // Two ramp-up dialogs plus the 999th make three shown, out of six calls.
        assertEquals(3, counters().get("rate_totalTimesShown"));
        assertEquals(6, counters().get("rate_totalInvokeCounter"));
    }
}
