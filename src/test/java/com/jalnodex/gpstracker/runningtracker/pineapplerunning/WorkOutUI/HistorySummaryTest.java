package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HistorySummaryTest {

    private static final double METERS_PER_DEGREE = 6371008.8 * Math.PI / 180;

    @Before
    public void setUp() throws Exception {
        Field instance = LocationGPSManagerBindHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PineappleLocationGPSManagerService service = Robolectric.buildService(PineappleLocationGPSManagerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PineappleLocationGPSManagerService.class), service.onBind(null));
        com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer.initializedInForeground(RuntimeEnvironment.getApplication());
        DataManager.getInstance().initialLoad();
    }

    private static long date(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static PineappleMapLocationPoint point(long time, double northMeters, float speed, int mode) {
        PineappleMapLocationPoint p = new PineappleMapLocationPoint();
        p.setTime(time);
        p.setLatitude(52 + northMeters / METERS_PER_DEGREE);
        p.setLongitude(13);
        p.setSpeed(speed);
        p.setAccuracy(5);
        p.setPointMode(mode);
        return p;
    }

    /** 1300 m at 4 m/s, a 60 s pause, then 1300 m more at 3.25 m/s; heart rate every 10 s. */
    private static PineappleHistoryData gpsRun(long start) {
        PineappleHistoryData run = new PineappleHistoryData();
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        ArrayList<PineappleUserAction> actions = new ArrayList<>();
        actions.add(new PineappleUserAction(1, start));
        for (int s = 0; s <= 325; s += 5) points.add(point(start + s * 1000L, 4 * s, 4f, 2));
        actions.add(new PineappleUserAction(3, start + 326_000));
        points.add(point(start + 350_000, 1300, 0f, 1));
        actions.add(new PineappleUserAction(4, start + 385_000));
        for (int s = 0; s <= 400; s += 5) points.add(point(start + 390_000 + s * 1000L, 1300 + 3.25 * s, 3.25f, 2));
        actions.add(new PineappleUserAction(2, start + 790_000));
        Gson gson = new Gson();
        ArrayList<PineappleHeartRate> hr = new ArrayList<>();
        int[] bpms = {120, 135, 150, 150, 165, 165, 165, 178, 190, 150};
        for (int i = 0; i < bpms.length; i++) {
            hr.add(gson.fromJson("{\"bpm\":" + bpms[i] + ",\"timeStamp\":" + (start + i * 10_000L) + "}", PineappleHeartRate.class));
        }
        run.setStartDate(start);
        run.setWorkoutDuration(730_000);
        run.setLocationPointsArray(points);
        run.setUserActions(actions);
        run.setHeartRateSamplesArray(hr);
        run.setDistanceMeters(2600);
        run.setPaceMinKM((long) (730_000 / 2.6));
        run.setCaloriesBurned(180);
        return run;
    }

    private static PineappleHistoryData plainRun(long start, long meters, long durationMs) {
        PineappleHistoryData run = new PineappleHistoryData();
        run.setStartDate(start);
        run.setWorkoutDuration(durationMs);
        run.setDistanceMeters(meters);
        run.setPaceMinKM((long) (durationMs / (meters / 1000.0)));
        run.setCaloriesBurned(meters / 10.0);
        run.setUserEdited(true);
        return run;
    }

    private static String historyFile() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "history.json").toPath()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        PineappleUser.get().setUserWeight(70, System.currentTimeMillis());
        PineappleHistoryData march = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        DataManager.getInstance().addHistory(march);
        DataManager.getInstance().addHistory(plainRun(date(2024, Calendar.MARCH, 20, 18), 5000, 1_800_000));
        DataManager.getInstance().addHistory(plainRun(date(2024, Calendar.APRIL, 2, 7), 10000, 3_900_000));
        DataManager.getInstance().saveHistory();
        System.out.println("FILE: " + historyFile().substring(0, 300));
        DataManager.getInstance().initialLoad();

        ActivityController<PineappleMainActivityPineapple> main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup();
        main.get().goToHistory();
        idle();
        RecyclerView rv = main.get().findViewById(R.id.history_fragment_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        dump(main.get().getWindow().getDecorView(), "");

        // open the march gps run
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView date = rv.getChildAt(i).findViewById(R.id.history_row_tv_date);
            if (date != null && date.getText().toString().startsWith("10.03")) row = rv.getChildAt(i);
        }
        row.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        System.out.println("OPEN " + open + " " + open.getExtras());
        ActivityController<PineappleWorkoutsummaryActivityPineapple> summary = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, open).setup();
        for (int i = 0; i < 50 && !summary.get().splitsLoaded; i++) { Thread.sleep(20); idle(); }
        idle();
        System.out.println("splitsLoaded " + summary.get().splitsLoaded + " map " + summary.get().isMapAvailable + " mapLoaded " + summary.get().mapLoaded);
        RecyclerView srv = summary.get().findViewById(R.id.workout_entry_rv);
        srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        srv.layout(0, 0, 320, 4000);
        dump(srv, "");
        png(summary.get().getWindow().getDecorView(), "/tmp/hs_summary.png");
        png(main.get().getWindow().getDecorView(), "/tmp/hs_history.png");
        Field mk = com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleSummaryEntryMapView.class.getDeclaredField("markers");
        mk.setAccessible(true);
        System.out.println("markers " + ((java.util.List) mk.get(summary.get().mPineappleSummaryEntryMapView)).size() + " mapPoints " + summary.get().mPineappleSummaryEntryMapView.mapPoints.size());
        summary.get().findViewById(R.id.workout_entry_map_action).performClick();
        for (int i = 0; i < 30; i++) { Thread.sleep(20); org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
        png(summary.get().getWindow().getDecorView(), "/tmp/hs_summary_map.png");
        summary.get().onBackPressed();
        for (int i = 0; i < 30; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
        System.out.println("finishing after back with open map? " + summary.get().isFinishing());
        // edit
        srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        srv.layout(0, 0, 320, 4000);
        summary.get().findViewById(R.id.summary_view_holder_edit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(summary.get()).getNextStartedActivityForResult();
        System.out.println("EDIT " + edit.intent.getExtras() + " rc " + edit.requestCode);
        ActivityController<PineappleOptionsActivityPineapple> options = Robolectric.buildActivity(PineappleOptionsActivityPineapple.class, edit.intent).setup();
        dump(options.get().getWindow().getDecorView(), "");
        options.get().findViewById(R.id.ll_edit_summary_distance).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump(d.getWindow().getDecorView(), "D ");
        ((android.widget.EditText) d.findViewById(R.id.dialog_edit_distance_edit_text)).setText("2");
        d.findViewById(R.id.dialog_edit_distance_set).performClick();
        idle();
        dump(options.get().findViewById(R.id.extra_options_summary_view), "E ");
        options.get().onBackPressed();
        System.out.println("result " + shadowOf(options.get()).getResultCode() + " " + shadowOf(options.get()).getResultIntent().getExtras());
        System.out.println("FILE after edit: " + historyFile().replaceAll("\\{\"time[^}]*\\},?", ""));
        shadowOf(summary.get()).receiveResult(edit.intent, shadowOf(options.get()).getResultCode(), shadowOf(options.get()).getResultIntent());
        idle();
        srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        srv.layout(0, 0, 320, 4000);
        dump(srv.getChildAt(1), "S ");
    }

    @Test
    public void explore2() throws Exception {
        PineappleUser.get().setUserWeight(70, System.currentTimeMillis());
        DataManager.getInstance().addHistory(gpsRun(date(2024, Calendar.MARCH, 10, 8)));
        DataManager.getInstance().addHistory(plainRun(date(2024, Calendar.MARCH, 20, 18), 5000, 1_800_000));
        DataManager.getInstance().addHistory(plainRun(date(2024, Calendar.APRIL, 2, 7), 10000, 3_900_000));
        DataManager.getInstance().saveHistory();
        ActivityController<PineappleMainActivityPineapple> main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup();
        main.get().goToHistory();
        idle();
        RecyclerView rv = main.get().findViewById(R.id.history_fragment_rv);
        // long press on April run (only run of April)
        View row = rv.getChildAt(2);
        System.out.println("row date " + ((TextView) row.findViewById(R.id.history_row_tv_date)).getText());
        row.performLongClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 2000);
        dump(rv, "");
        System.out.println("FILE after delete: " + historyFile().replaceAll("\\{\"time[^}]*\\},?", "").replaceAll("\\{\"bpm[^}]*\\},?", ""));
        // add
        main.get().findViewById(R.id.toolbar_right_buttons_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(main.get()).getNextStartedActivityForResult();
        System.out.println("ADD " + add.intent.getExtras() + " rc " + add.requestCode);
        ActivityController<PineappleOptionsActivityPineapple> options = Robolectric.buildActivity(PineappleOptionsActivityPineapple.class, add.intent).setup();
        dump(options.get().getWindow().getDecorView(), "");
        options.get().findViewById(R.id.ll_edit_summary_distance).performClick();
        android.app.Dialog dd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dd.findViewById(R.id.dialog_edit_distance_edit_text)).setText("4");
        dd.findViewById(R.id.dialog_edit_distance_set).performClick();
        options.get().findViewById(R.id.ll_edit_summary_duration).performClick();
        android.app.Dialog dur = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dur.findViewById(R.id.dialog_edit_duration_np_min)).setValue(40);
        dur.findViewById(R.id.dialog_edit_duration_set).performClick();
        options.get().findViewById(R.id.ll_edit_summary_calories).performClick();
        android.app.Dialog cal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump(cal.getWindow().getDecorView(), "C ");
        ((android.widget.EditText) cal.findViewById(R.id.dialog_edit_distance_edit_text)).setText("420");
        cal.findViewById(R.id.dialog_edit_distance_set).performClick();
        options.get().findViewById(R.id.ll_edit_summary_date).performClick();
        android.app.DatePickerDialog dp = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dp.updateDate(2024, Calendar.APRIL, 3);
        dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        android.app.TimePickerDialog tp = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tp.updateTime(6, 30);
        tp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dump(options.get().findViewById(R.id.extra_options_summary_view), "E ");
        png(options.get().getWindow().getDecorView(), "/tmp/hs_add.png");
        options.get().findViewById(R.id.toolbar_right_buttons_container).performClick();
        System.out.println("add result " + shadowOf(options.get()).getResultCode() + " finishing " + options.get().isFinishing());
        System.out.println("FILE after add: " + historyFile().replaceAll("\\{\"time[^}]*\\},?", "").replaceAll("\\{\"bpm[^}]*\\},?", ""));
        shadowOf(main.get()).receiveResult(add.intent, shadowOf(options.get()).getResultCode(), shadowOf(options.get()).getResultIntent());
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 2000);
        dump(rv, "A ");
    }

    @Test
    public void explore3() throws Exception {
        PineappleUser.get().setUserWeight(0, System.currentTimeMillis());
        PineappleHistoryData run = gpsRun(date(2024, Calendar.MARCH, 10, 8));
        run.setCaloriesBurned(0);
        DataManager.getInstance().addHistory(run);
        DataManager.getInstance().saveHistory();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PineappleWorkoutsummaryActivityPineapple.class);
        intent.putExtra("workout.entry.mode", 0);
        intent.putExtra("workout.entry.history.data.id", run.getHistoryID());
        ActivityController<PineappleWorkoutsummaryActivityPineapple> summary = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, intent).setup();
        for (int i = 0; i < 50 && !summary.get().splitsLoaded; i++) { Thread.sleep(20); idle(); }
        RecyclerView srv = summary.get().findViewById(R.id.workout_entry_rv);
        srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        srv.layout(0, 0, 320, 4000);
        dump(summary.get().findViewById(R.id.toolbar_workout_entry), "T ");
        dump(srv.getChildAt(1), "S ");
        dump(srv.getChildAt(3), "G ");
        summary.get().findViewById(R.id.summary_view_calories_cell).performClick();
        android.app.Dialog w = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + w.getClass().getSimpleName());
        ((android.widget.NumberPicker) w.findViewById(R.id.dialog_weight_np_whole)).setValue(72);
        w.findViewById(R.id.dialog_weight_btn_set).performClick();
        idle();
        dump(srv.getChildAt(1), "S2 ");
        System.out.println("weight " + PineappleUser.get().getUserWeight() + " FILE: " + historyFile().replaceAll("\\{\"time[^}]*\\},?", "").replaceAll("\\{\"bpm[^}]*\\},?", ""));
        for (int id : new int[]{R.id.workout_entry_split_1, R.id.workout_entry_split_2, R.id.workout_entry_split_3, R.id.workout_entry_split_4}) {
            srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            srv.layout(0, 0, 320, 4000);
            srv.findViewById(id).performClick();
            idle();
            srv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            srv.layout(0, 0, 320, 4000);
            StringBuilder b = new StringBuilder();
            for (int c = 0; c < srv.getChildCount(); c++) {
                TextView t = srv.getChildAt(c).findViewById(R.id.split_row_distance);
                if (t != null) b.append(t.getText()).append(' ');
            }
            System.out.println("split " + id + ": " + b + " setting " + com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleAppSettings.getSplit());
        }
        summary.get().findViewById(R.id.toolbar_workout_entry_tv_share).performClick();
        System.out.println("share -> " + shadowOf(summary.get()).getNextStartedActivity());
        summary.get().findViewById(R.id.toolbar_workout_entry_back).performClick();
        System.out.println("back -> " + shadowOf(summary.get()).getNextStartedActivity() + " finishing " + summary.get().isFinishing());
        ActivityController<PineappleWorkoutsummaryActivityPineapple> again = Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, intent).setup();
        again.get().onBackPressed();
        System.out.println("back2 -> " + shadowOf(again.get()).getNextStartedActivity() + " finishing " + again.get().isFinishing());
    }

    private static void png(View v, String file) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
    }
}
