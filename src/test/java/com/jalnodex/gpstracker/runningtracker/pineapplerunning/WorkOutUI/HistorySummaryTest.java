/*
 * Exercises the history tab, the workout summary and the run editor against runs written to
 * history.json the way the workout service writes them. setUp resets and rebinds the GPS manager
 * singleton, loads DataManager, and fixes metric units and a 70 kg weight. gpsRun and manualRun
 * build runs with known distances, times and heart-rate samples, and save writes them to the file
 * the screens are built over. The choreographer is paused and idle() moves the clock 500 ms, so
 * list() can measure every row and end item animations before texts() and row() read them. After
 * each action, historyFile reads the file back through the app's own storage code to check what
 * was stored.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PineAppleStorageUtils;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities.PineappleShareType;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleSummaryEntryMapView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineAppleRunProfilejoinDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineapplOBReminderActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHeartRate;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The history tab, the workout summary and adding or editing a run by hand. Runs are
 * put into files/history.json through DataManager and PineAppleStorageUtils, as the workout
 * service does, and the file is read back through the same code after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySummaryTest {

    /**
     * Mean Earth radius in metres times π/180, about 111195 m per degree of latitude; point() uses
     * it to turn metres north into latitude.
     */
    private static final double METERS_PER_DEGREE = 6371008.8 * Math.PI / 180;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // frames (layout, view animations) run as the clock moves on, so running animations end
        ShadowChoreographer.setPaused(true);
        // The GPS manager binding is an app-wide singleton; the summary loads its splits only once
        // the binding is up, as it is after any screen of the app has been opened.
        Field instance = LocationGPSManagerBindHelper.class.getDeclaredField("instance");
        // The private static singleton is cleared by reflection, so each test binds the GPS
        // service afresh instead of keeping a binding made for another test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        PineappleLocationGPSManagerService gps = Robolectric.buildService(PineappleLocationGPSManagerService.class).create().get();
        // Sends the bind for this component to the created GPS service; the idle after
        // bindServiceWithHelper lets the connection callback run.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PineappleLocationGPSManagerService.class), gps.onBind(null));
        LocationGPSManagerBindHelper.getInstance().bindServiceWithHelper();
        idle();
        PineappleMainManagerInitializer.initializedInForeground(app);
        // Loads history from the app's storage into DataManager before any run is saved.
        DataManager.getInstance().initialLoad();
        // Metric units fix the km and min/km texts checked below. A known weight keeps the
        // summary's calories cell from asking for one, which the weight test shows by setting it
        // to 0.
        PineappleAppSettings.setIsUnitMetric(true);
        PineappleUser.get().setUserWeight(70, System.currentTimeMillis());
    }

    //<editor-fold desc="Runs as the app records them">
    private static long date(int year, int month, int day, int hour) {
        // A local-time timestamp; the month is Calendar's zero-based constant, and minutes,
        // seconds and milliseconds are zeroed. For example, MARCH 10 at hour 8 shows as 10.03.24
        // in the list and "Mar 10, 2024 at 08:00" in the summary.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static PineappleMapLocationPoint point(long time, double northMeters, float speed, int mode) {
        // Every fix sits on longitude 13 with accuracy 5, and only the latitude moves. For
        // example, 1300 m north is 1300 / 111195 ≈ 0.01169 degrees above 52.
        PineappleMapLocationPoint p = new PineappleMapLocationPoint();
        p.setTime(time);
        p.setLatitude(52 + northMeters / METERS_PER_DEGREE);
        p.setLongitude(13);
        p.setSpeed(speed);
        p.setAccuracy(5);
        p.setPointMode(mode);
        return p;
    }

    /**
     * 1300 m north at 4 m/s, a pause of about a minute (one paused fix), then 1300 m at 3.25 m/s:
     * 2.6 km in 12:10. Heart rate every 10 s: 90 s in zones 1..5 as 10/10/30/30/10 s.
     */
    private static PineappleHistoryData gpsRun(long start) {
        // s = 0..325 in steps of 5 gives 66 running fixes at 4·s metres, reaching 1300 m. One
        // paused fix follows at 350 s, then 81 fixes for s = 0..400 at 1300 + 3.25·s, reaching
        // 2600 m. That makes 148 fixes, the 67 + 81 checked after deletion. Actions 1 and 2 open
        // and close the list, with 3 and 4 on either side of the paused fix.
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        ArrayList<PineappleUserAction> actions = new ArrayList<>();
        actions.add(new PineappleUserAction(1, start));
        for (int s = 0; s <= 325; s += 5) points.add(point(start + s * 1000L, 4 * s, 4f, 2));
        actions.add(new PineappleUserAction(3, start + 326_000));
        points.add(point(start + 350_000, 1300, 0f, 1));
        actions.add(new PineappleUserAction(4, start + 385_000));
        for (int s = 0; s <= 400; s += 5) points.add(point(start + 390_000 + s * 1000L, 1300 + 3.25 * s, 3.25f, 2));
        actions.add(new PineappleUserAction(2, start + 790_000));
        ArrayList<PineappleHeartRate> heartRates = new ArrayList<>();
        // Ten samples 10 s apart from the start: min 120, max 190, sum 1568, so the mean of 156.8
        // shows as "156 avg".
        int[] bpm = {120, 135, 150, 150, 165, 165, 165, 178, 190, 150};
        for (int i = 0; i < bpm.length; i++) {
            // Built from JSON so that both the bpm and timeStamp fields are set on each sample.
            heartRates.add(new Gson().fromJson("{\"bpm\":" + bpm[i] + ",\"timeStamp\":" + (start + i * 10_000L) + "}", PineappleHeartRate.class));
        }
        PineappleHistoryData run = new PineappleHistoryData();
        run.setStartDate(start);
        run.setWorkoutDuration(730_000);
        run.setLocationPointsArray(points);
        run.setUserActions(actions);
        run.setHeartRateSamplesArray(heartRates);
        run.setDistanceMeters(2600);
        // Pace is in ms per km: 730000 · 1000 / 2600 = 280769 ms, about 4 min 40.8 s, shown as
        // 4:40.
        run.setPaceMinKM(730_000 * 1000 / 2600);
        run.setCaloriesBurned(180);
        return run;
    }

    private static PineappleHistoryData manualRun(long start, long meters, long durationMs) {
        // Marked user-edited, with no fixes or heart-rate samples. Pace uses long integer
        // division, so meters must not be 0: 1_800_000 · 1000 / 5000 = 360000 ms per km, shown as
        // 6:00. Calories are meters / 10, so 5000 m gives 500.
        PineappleHistoryData run = new PineappleHistoryData();
        run.setUserEdited(true);
        run.setStartDate(start);
        run.setWorkoutDuration(durationMs);
        run.setDistanceMeters(meters);
        run.setPaceMinKM(durationMs * 1000 / meters);
        run.setCaloriesBurned(meters / 10.0);
        return run;
    }

    private static void save(PineappleHistoryData... runs) {
        // Every run goes into DataManager first, then the file is written once.
        for (PineappleHistoryData run : runs) DataManager.getInstance().addHistory(run);
        DataManager.getInstance().saveHistory();
    }

    @SuppressWarnings("unchecked")
    private List<PineappleHistoryData> historyFile() {
        return PineAppleStorageUtils.readFileFromLocalLibrary(app, "history.json", PineappleHistoryData.class);
    }

    private static PineappleHistoryData byId(List<PineappleHistoryData> runs, String id) {
        // Matches on history id and returns null when the run is absent, which the deletion test
        // asserts.
        for (PineappleHistoryData run : runs) if (run.getHistoryID().equals(id)) return run;
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Screens">
    private static void idle() {
        // Advances the main looper 500 ms, so frames of the paused choreographer and delayed posts
        // that fall due in that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lays the list out tall enough for all its rows, with its item animations ended. */
    private static RecyclerView list(Activity activity, int id) {
        // Measured at exactly 320 × 5000 px, so the RecyclerView lays out every row as a child at
        // once. Measuring, layout and ending the item animations are done twice, so row changes
        // started in the first pass have settled before anything reads them.
        RecyclerView rv = activity.findViewById(id);
        idle();
        for (int i = 0; i < 2; i++) {
            rv.requestLayout();
            rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 320, 5000);
            rv.getItemAnimator().endAnimations();
        }
        return rv;
    }

    /** The texts of the views with this id, row by row. */
    private static List<String> texts(RecyclerView rv, int id) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows without this view are skipped and hidden rows are left out, so header ids and
            // run-row ids can both be read from one list in top-to-bottom order.
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null && rv.getChildAt(i).getVisibility() == View.VISIBLE) texts.add(tv.getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView rv, String date) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Finds a run row by its date text; returns null when no laid-out row has that date.
            TextView tv = rv.getChildAt(i).findViewById(R.id.history_row_tv_date);
            if (tv != null && tv.getText().toString().equals(date)) return rv.getChildAt(i);
        }
        return null;
    }

    private static PineappleMainActivityPineapple openHistoryTab() {
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        // Switches the main screen to its history tab, then lets the list fill.
        main.goToHistory();
        idle();
        return main;
    }

    private static PineappleWorkoutsummaryActivityPineapple openSummary(Intent intent) throws InterruptedException {
        PineappleWorkoutsummaryActivityPineapple summary = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, intent).setup().get();
        // the splits and zones are worked out on the summary's own thread
        for (int i = 0; i < 250 && !(summary.splitsLoaded && summary.mapLoaded); i++) {
            // The real sleep gives the summary's own thread time to work, and the idle then runs
            // what it posted to the main looper. At most 250 rounds, about 5 s.
            Thread.sleep(20);
            idle();
        }
        // Only the splits must have loaded; the loop also waits for the map but does not require
        // it.
        assertTrue(summary.splitsLoaded);
        return summary;
    }

    /** Opens the history tab, taps the run of the given date and opens the summary it starts. */
    private static PineappleWorkoutsummaryActivityPineapple openSummaryFromHistory(String date) throws InterruptedException {
        PineappleMainActivityPineapple main = openHistoryTab();
        row(list(main, R.id.history_fragment_rv), date).performClick();
        // The row's click started the summary, and that intent builds it here.
        return openSummary(shadowOf(main).getNextStartedActivity());
    }
    //</editor-fold>

    @Test
    public void historyTabListsRunsByMonthWithTotalsAndOpensThem() {
        // Three runs across two months. March holds 2600 m + 5000 m = 7.60 km and 180 + 500 = 680
        // calories; April holds one 10000 m run with 1000 calories.
        PineappleHistoryData march10 = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        save(march10, manualRun(date(2024, Calendar.MARCH, 20, 18), 5000, 1_800_000),
                manualRun(date(2024, Calendar.APRIL, 2, 7), 10000, 3_900_000));

        PineappleMainActivityPineapple main = openHistoryTab();
        RecyclerView rv = list(main, R.id.history_fragment_rv);

        // newest month first, each with the total of its runs; runs newest first
        assertEquals(Arrays.asList("Apr 2024", "Mar 2024"), texts(rv, R.id.history_month_header_date));
        assertEquals(Arrays.asList("10.00", "7.60"), texts(rv, R.id.history_month_header_distance_value));
        assertEquals(Arrays.asList("Total km", "Total km"), texts(rv, R.id.history_month_header_distance_label));
        assertEquals(Arrays.asList("1000", "680"), texts(rv, R.id.history_month_header_calories_value));
        assertEquals(Arrays.asList("02.04.24", "20.03.24", "10.03.24"), texts(rv, R.id.history_row_tv_date));
        assertEquals(Arrays.asList("10.00", "5.00", "2.60"), texts(rv, R.id.history_row_tv_distance_value));
        // 3_900_000 ms is 65 min, shown as 01:05:00 with the label "hr"; 1_800_000 ms shows as
        // 30:00 and 730_000 ms as 12:10, both labelled "min".
        assertEquals(Arrays.asList("01:05:00", "30:00", "12:10"), texts(rv, R.id.history_row_tv_time_value));
        assertEquals(Arrays.asList("hr", "min", "min"), texts(rv, R.id.history_row_tv_time_label));
        // 6:30 comes from 3_900_000 · 1000 / 10000 = 390000 ms per km, 6:00 from 360000, and 4:40
        // from the GPS run's 280769.
        assertEquals(Arrays.asList("6:30", "6:00", "4:40"), texts(rv, R.id.history_row_tv_pace_value));
        assertEquals(View.GONE, rv.findViewById(R.id.history_list_header_tv_records).getVisibility());

        // a row opens that run's summary from the history
        row(rv, "10.03.24").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PineappleWorkoutsummaryActivityPineapple.class.getName(), open.getComponent().getClassName());
        // The summary receives entry mode 1 and the run's history id as extras.
        assertEquals(1, open.getIntExtra("workout.entry.mode", -1));
        assertEquals(march10.getHistoryID(), open.getStringExtra("workout.entry.history.data.id"));

        // the "+" of the toolbar opens the editor for a new run
        main.findViewById(R.id.toolbar_right_buttons_container).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(PineappleOptionsActivityPineapple.class.getName(), add.getComponent().getClassName());
        // Adding a run opens the editor with option 4, while the edit test shows option 3.
        assertEquals(4, add.getIntExtra("settings.extra.options", -1));
    }

    /**
     * Deleting goes through a long-press confirmation. Each confirmed delete removes the row and
     * the run's entry in history.json, and a month header goes only with that month's last run.
     */
    @Test
    public void longPressDeletesTheRunFromTheListAndTheFile() {
        PineappleHistoryData april = manualRun(date(2024, Calendar.APRIL, 2, 7), 10000, 3_900_000);
        PineappleHistoryData march = manualRun(date(2024, Calendar.MARCH, 20, 18), 5000, 1_800_000);
        save(gpsRun(date(2024, Calendar.MARCH, 10, 8)), march, april);
        PineappleMainActivityPineapple main = openHistoryTab();
        RecyclerView rv = list(main, R.id.history_fragment_rv);

        // cancel keeps the run
        row(rv, "20.03.24").performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("20.03.24", shadowOf(ask).getTitle());
        assertEquals(app.getString(R.string.delete_this_record), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelled, so the file still holds all three runs.
        assertEquals(3, historyFile().size());

        // the last run of a month takes its month header with it
        row(rv, "02.04.24").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is laid out again after each delete so its removal animations end before the
        // rows are read.
        rv = list(main, R.id.history_fragment_rv);
        assertEquals(Arrays.asList("Mar 2024"), texts(rv, R.id.history_month_header_date));
        assertNull(byId(historyFile(), april.getHistoryID()));

        // another run of a month leaves the header with the new total
        row(rv, "20.03.24").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rv = list(main, R.id.history_fragment_rv);
        assertEquals(Arrays.asList("10.03.24"), texts(rv, R.id.history_row_tv_date));
        // March's total falls from 7.60 to the GPS run's 2.60.
        assertEquals(Arrays.asList("2.60"), texts(rv, R.id.history_month_header_distance_value));
        List<PineappleHistoryData> left = historyFile();
        assertEquals(1, left.size());
        assertNull(byId(left, march.getHistoryID()));
        // The remaining GPS run keeps all 148 fixes, so deleting other runs left its points
        // untouched.
        assertEquals(67 + 81, left.get(0).getLocationPointsArray().size());
    }

    /**
     * Opens the GPS run's summary from the history and checks the title, the map markers and
     * paces, the totals, the 1 km splits and the heart-rate zones.
     */
    @Test
    public void summaryShowsRouteSplitsAndHeartRateZonesOfARunFromHistory() throws Exception {
        PineappleHistoryData run = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        save(run);
        PineappleWorkoutsummaryActivityPineapple summary = openSummaryFromHistory("10.03.24");

        assertEquals("Mar 10, 2024 at 08:00", ((TextView) summary.findViewById(R.id.toolbar_workout_entry_title)).getText().toString());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.toolbar_workout_entry_back_arrow).getVisibility());

        // the route, from the fixes, on the map: drawn in pace colours, with start, end and a pin
        // at every full 250 m
        PineappleSummaryEntryMapView map = summary.findViewById(R.id.workout_entry_map);
        assertTrue(summary.isMapAvailable);
        assertTrue(summary.mapLoaded);
        assertFalse(map.mapPoints.isEmpty());
        // The markers list is private, so it is read by reflection.
        Field markers = PineappleSummaryEntryMapView.class.getDeclaredField("markers");
        markers.setAccessible(true);
        assertEquals(10, ((List<?>) markers.get(map)).size());
        // The slow pace matches the second leg: 1000 m at 3.25 m/s takes 307.7 s, shown as 5:07.
        assertEquals("5:07", ((TextView) summary.findViewById(R.id.pace_details_tv_slow_pace_value)).getText().toString());
        assertEquals("4:09", ((TextView) summary.findViewById(R.id.pace_details_tv_fast_pace_value)).getText().toString());

        RecyclerView rv = list(summary, R.id.workout_entry_rv);
        assertEquals("2.60", texts(rv, R.id.summary_view_distance_value).get(0));
        assertEquals("12:10", texts(rv, R.id.summary_view_duration_value).get(0));
        // The third value is the run's stored pace, 4:40.
        assertEquals("4:40", texts(rv, R.id.summary_view_third_value).get(0));
        // opened from the history: no plan row
        assertTrue(texts(rv, R.id.view_holder_plan_complete_sentence).isEmpty());

        // 1 km splits by default: two full ones and the rest; the first is the fastest
        assertEquals(Arrays.asList("1", "2", "2.6"), texts(rv, R.id.split_row_distance));
        // (the seconds standing between the resume and the next fix count)
        assertEquals(Arrays.asList("04:09", "04:56", "03:04"), texts(rv, R.id.split_row_duration));
        // The icon on this row marks the fastest split; index 4 is the number of rows laid out
        // above it.
        assertEquals(View.VISIBLE, rv.getChildAt(4).findViewById(R.id.split_row_icon).getVisibility());

        // heart-rate zones from all the samples, the last one too: min, avg, max and each zone's
        // share of the time
        assertEquals(Arrays.asList("120 min"), texts(rv, R.id.heart_rate_tv_min));
        assertEquals(Arrays.asList("156 avg"), texts(rv, R.id.heart_rate_tv_avg));
        assertEquals(Arrays.asList("190 max"), texts(rv, R.id.heart_rate_tv_max));
        // Six zone rows. The ten samples cover 90 s, shared out as 10/10/30/30/10, and the sixth
        // zone gets nothing.
        assertEquals(Arrays.asList("00:10", "00:10", "00:30", "00:30", "00:10", "00:00"), texts(rv, R.id.heart_rate_row_tv_time));
        assertEquals(Arrays.asList("11%", "11%", "34%", "33%", "11%", "0%"), texts(rv, R.id.heart_rate_row_tv_percent));

        // share hands the run to the share screens
        summary.findViewById(R.id.toolbar_workout_entry_tv_share).performClick();
        // Share starts the PineappleShareType screen.
        assertEquals(PineappleShareType.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Buttons 1 to 4 give splits of 250, 500, 1000 and 2000 m and store their number as the split
     * setting. Each list ends with the 2.6 km remainder; for example, 2600 / 250 gives 10 full
     * splits, then 2.6.
     */
    @Test
    public void splitButtonsBuildSplitsOf250To2000Meters() throws Exception {
        PineappleHistoryData run = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        save(run);
        PineappleWorkoutsummaryActivityPineapple summary = openSummaryFromHistory("10.03.24");

        int[] buttons = {R.id.workout_entry_split_1, R.id.workout_entry_split_2, R.id.workout_entry_split_3, R.id.workout_entry_split_4};
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("0.25", "0.5", "0.75", "1", "1.25", "1.5", "1.75", "2", "2.25", "2.5", "2.6"),
                Arrays.asList("0.5", "1", "1.5", "2", "2.5", "2.6"),
                Arrays.asList("1", "2", "2.6"),
                Arrays.asList("2", "2.6"));
        for (int i = 0; i < buttons.length; i++) {
            // The list is laid out again before each click because the buttons sit in its rows and
            // the split rows change after every click.
            list(summary, R.id.workout_entry_rv).findViewById(buttons[i]).performClick();
            assertEquals(expected.get(i), texts(list(summary, R.id.workout_entry_rv), R.id.split_row_distance));
            assertEquals(i + 1, PineappleAppSettings.getSplit());
        }
    }

    /**
     * Edits the GPS run from its summary and checks that the stored entry changes in place and
     * that both the summary and the history row show the new distance.
     */
    @Test
    public void editingARunChangesItInPlaceAndShowsItOnReturn() throws Exception {
        PineappleHistoryData march10 = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        save(manualRun(date(2024, Calendar.APRIL, 2, 7), 10000, 3_900_000), march10);
        PineappleMainActivityPineapple main = openHistoryTab();
        row(list(main, R.id.history_fragment_rv), "10.03.24").performClick();
        Intent openSummary = shadowOf(main).getNextStartedActivity();
        PineappleWorkoutsummaryActivityPineapple summary = openSummary(openSummary);

        list(summary, R.id.workout_entry_rv).findViewById(R.id.summary_view_holder_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(summary).getNextStartedActivityForResult();
        // Edit opens the editor for a result, with option 3 and the run's history id.
        assertEquals(3, edit.intent.getIntExtra("settings.extra.options", -1));
        assertEquals(march10.getHistoryID(), edit.intent.getStringExtra("workout.entry.history.data.id"));
        PineappleOptionsActivityPineapple editor = Robolectric.buildActivity(PineappleOptionsActivityPineapple.class, edit.intent).setup().get();
        assertEquals(app.getString(R.string.screen_title_edit_activity), ((TextView) editor.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("2.60", ((TextView) editor.findViewById(R.id.tv_edit_summary_km_value)).getText().toString());

        editor.findViewById(R.id.ll_edit_summary_distance).performClick();
        Dialog distance = ShadowDialog.getLatestDialog();
        assertEquals("Kilometers", ((TextView) distance.findViewById(R.id.dialog_edit_distance_title)).getText().toString());
        ((EditText) distance.findViewById(R.id.dialog_edit_distance_edit_text)).setText("2");
        distance.findViewById(R.id.dialog_edit_distance_set).performClick();
        // The distance text has two decimals, so an entry of 2 shows as 2.00.
        assertEquals("2.00", ((TextView) editor.findViewById(R.id.tv_edit_summary_km_value)).getText().toString());
        // the stored pace was derived, so it follows the new distance and time
        editor.findViewById(R.id.ll_edit_summary_duration).performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        ((NumberPicker) duration.findViewById(R.id.dialog_edit_duration_np_min)).setValue(10);
        ((NumberPicker) duration.findViewById(R.id.dialog_edit_duration_np_sec)).setValue(0);
        duration.findViewById(R.id.dialog_edit_duration_set).performClick();
        // The new pace is 600_000 · 1000 / 2000 = 300000 ms per km, shown as 5:00.
        assertEquals("5:00", ((TextView) editor.findViewById(R.id.tv_edit_summary_pace_value)).getText().toString());
        // The toolbar area finishes the editor, and the file check below shows the change was
        // stored.
        editor.findViewById(R.id.toolbar_clickable_area).performClick();
        assertTrue(editor.isFinishing());

        // changed in place: same place in the file, same points, new distance
        List<PineappleHistoryData> file = historyFile();
        assertEquals(2, file.size());
        // Still at index 1, behind the April run saved before it, so the edit replaced the entry
        // instead of appending a new one.
        assertEquals(march10.getHistoryID(), file.get(1).getHistoryID());
        assertEquals(2000, file.get(1).getDistanceMeters());
        assertEquals(600_000, file.get(1).getWorkoutDuration());
        assertEquals(300_000, file.get(1).getPaceMinKM());
        assertEquals(march10.getLocationPointsArray().size(), file.get(1).getLocationPointsArray().size());
        assertEquals(10000, file.get(0).getDistanceMeters());

        // back in the summary, then back in the history list
        shadowOf(summary).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("2.00", texts(list(summary, R.id.workout_entry_rv), R.id.summary_view_distance_value).get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        // The history tab receives the summary's result and shows the edited distance in its row.
        shadowOf(main).receiveResult(openSummary, Activity.RESULT_OK, null);
        RecyclerView rv = list(main, R.id.history_fragment_rv);
        assertEquals("2.00", ((TextView) row(rv, "10.03.24").findViewById(R.id.history_row_tv_distance_value)).getText().toString());
    }

    /**
     * Builds a run in the editor from distance, duration, calories, date and time, then checks
     * what is appended to the file and where the list shows it.
     */
    @Test
    public void addingARunByHandWritesItToTheFileAndTheList() {
        save(gpsRun(date(2024, Calendar.MARCH, 10, 8)));
        PineappleMainActivityPineapple main = openHistoryTab();
        main.findViewById(R.id.toolbar_right_buttons_container).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        PineappleOptionsActivityPineapple editor = Robolectric.buildActivity(PineappleOptionsActivityPineapple.class, add.intent).setup().get();
        assertEquals(app.getString(R.string.screen_title_create_activity), ((TextView) editor.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // A new run shows "--" until a distance is set.
        assertEquals("--", ((TextView) editor.findViewById(R.id.tv_edit_summary_km_value)).getText().toString());

        editor.findViewById(R.id.ll_edit_summary_distance).performClick();
        Dialog distance = ShadowDialog.getLatestDialog();
        ((EditText) distance.findViewById(R.id.dialog_edit_distance_edit_text)).setText("4");
        distance.findViewById(R.id.dialog_edit_distance_set).performClick();
        editor.findViewById(R.id.ll_edit_summary_duration).performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        ((NumberPicker) duration.findViewById(R.id.dialog_edit_duration_np_min)).setValue(24);
        duration.findViewById(R.id.dialog_edit_duration_set).performClick();
        // pace follows from distance and time
        assertEquals("6:00", ((TextView) editor.findViewById(R.id.tv_edit_summary_pace_value)).getText().toString());
        editor.findViewById(R.id.ll_edit_summary_calories).performClick();
        Dialog calories = ShadowDialog.getLatestDialog();
        ((EditText) calories.findViewById(R.id.dialog_edit_distance_edit_text)).setText("300");
        calories.findViewById(R.id.dialog_edit_distance_set).performClick();
        editor.findViewById(R.id.ll_edit_summary_date).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(2024, Calendar.APRIL, 3);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date brings up a time picker; the idle lets it show before it is fetched
        // as the latest dialog.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Apr 03, 2024 at 06:30", ((TextView) editor.findViewById(R.id.tv_edit_summary_date)).getText().toString());

        // "Done" adds it to the file
        editor.findViewById(R.id.toolbar_right_buttons_container).performClick();
        assertTrue(editor.isFinishing());
        List<PineappleHistoryData> file = historyFile();
        assertEquals(2, file.size());
        // Appended after the GPS run, so it is at index 1.
        PineappleHistoryData added = file.get(1);
        assertEquals(4000, added.getDistanceMeters());
        // 24 min is 1_440_000 ms, and the pace is 1_440_000 · 1000 / 4000 = 360000 ms per km,
        // shown as 6:00.
        assertEquals(1_440_000, added.getWorkoutDuration());
        assertEquals(360_000, added.getPaceMinKM());
        assertEquals(300, added.getCaloriesBurned(), 0);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(added.getStartDate());
        assertEquals(Arrays.asList(2024, Calendar.APRIL, 3, 6, 30), Arrays.asList(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));

        // and the list shows it in its month
        shadowOf(main).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecyclerView rv = list(main, R.id.history_fragment_rv);
        assertEquals(Arrays.asList("Apr 2024", "Mar 2024"), texts(rv, R.id.history_month_header_date));
        // Listed before the March run because it is newer.
        assertEquals(Arrays.asList("03.04.24", "10.03.24"), texts(rv, R.id.history_row_tv_date));
        assertEquals(Arrays.asList("4.00", "2.60"), texts(rv, R.id.history_row_tv_distance_value));
    }

    /**
     * With weight 0 and calories 0, the calories cell asks for a weight. The profile dialog sets
     * 72 kg, and the run's calories are then recomputed, stored and shown.
     */
    @Test
    public void unknownWeightIsAskedForFromTheCaloriesOfTheSummary() throws Exception {
        PineappleUser.get().setUserWeight(0, System.currentTimeMillis());
        // recorded without a weight: no calories; and without a heart-rate monitor
        PineappleHistoryData run = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        run.setCaloriesBurned(0);
        run.setHeartRateSamplesArray(new ArrayList<PineappleHeartRate>());
        save(run);
        PineappleWorkoutsummaryActivityPineapple summary = openSummaryFromHistory("10.03.24");
        RecyclerView rv = list(summary, R.id.workout_entry_rv);
        assertTrue(texts(rv, R.id.heart_rate_row_tv_time).isEmpty());
        // With no samples there are no zone rows and no min, avg or max views in the list.
        assertNull(rv.findViewById(R.id.heart_rate_tv_avg));
        assertEquals(app.getString(R.string.summary_view_add_weight), texts(rv, R.id.summary_view_calories_value).get(0));

        rv.findViewById(R.id.summary_view_calories_cell).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        assertTrue(weight instanceof PineAppleRunProfilejoinDialogPineapple);
        ((NumberPicker) weight.findViewById(R.id.dialog_weight_np_whole)).setValue(72);
        weight.findViewById(R.id.dialog_weight_btn_set).performClick();

        assertEquals(72, PineappleUser.get().getUserWeight(), 0);
        double calories = historyFile().get(0).getCaloriesBurned();
        // The exact figure is not fixed here: it must exceed 150, and the cell shows it truncated
        // to an int.
        assertTrue(calories > 150);
        assertEquals(String.valueOf((int) calories), texts(list(summary, R.id.workout_entry_rv), R.id.summary_view_calories_value).get(0));
        // with a weight known the cell no longer asks
        assertFalse(list(summary, R.id.workout_entry_rv).findViewById(R.id.summary_view_calories_cell).hasOnClickListeners());
    }

    /**
     * A summary opened with entry mode 0 after a finished run shows Done and a plan row, and its
     * back action opens the reminder screen only the first time. A second summary like it just
     * finishes.
     */
    @Test
    public void backFromTheFirstRunSummaryOffersRemindersOnce() throws Exception {
        PineappleHistoryData run = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        save(run);
        // as the workout screen opens it when a run is finished
        Intent finished = new Intent(app, PineappleWorkoutsummaryActivityPineapple.class);
        // Extras as the workout screen sends them: tab -1, entry mode 0 and the saved run's id.
        finished.putExtra("extra_last_selected_tab", -1);
        finished.putExtra("workout.entry.mode", 0);
        finished.putExtra("workout.entry.history.data.id", run.getHistoryID());

        PineappleWorkoutsummaryActivityPineapple first = openSummary(finished);
        // The back control's second child holds its label, here the Done string.
        assertEquals(app.getString(R.string.done), ((TextView) ((ViewGroup) first.findViewById(R.id.toolbar_workout_entry_back)).getChildAt(1)).getText().toString());
        assertNotNull(list(first, R.id.workout_entry_rv).findViewById(R.id.view_holder_plan_complete_sentence));
        first.findViewById(R.id.toolbar_workout_entry_back).performClick();
        assertEquals(PineapplOBReminderActivityPineapple.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The same intent again, but this time back starts nothing, so the reminder offer is
        // remembered between summaries.
        PineappleWorkoutsummaryActivityPineapple second = openSummary(finished);
        second.onBackPressed();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }
}
