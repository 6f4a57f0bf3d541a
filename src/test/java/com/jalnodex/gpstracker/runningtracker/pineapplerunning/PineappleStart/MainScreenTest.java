/*
 * Drives the running main screen end to end under Robolectric, clearing the app's static
 * singletons before each test and registering the GPS service's binder, so every test starts as a
 * new process would. Helpers write runs to history.json through DataManager and then drop the
 * singleton, so the screen under test must read them back from storage. openFromLauncher marks the
 * onboarding as seen and follows the launcher's own intent to the main screen. Later clicks are
 * checked through the intents and dialogs they produce, with idle() run after each one so posted
 * work and fragment switches have landed.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.LocationGPSManagerBindHelper;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleLocationGPSManagerService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleMainManagerInitializer;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.CenterHeartRateIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.LocationGPSSignalIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleGOButton;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.PineappleWorkoutSummaryView;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineAppleRunProfilejoinDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunGPSSignalDialogPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleMoreFrag;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleRunMainFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleSettingsFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleUserHistoryFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleHeartRateDeviceActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineapplePnWorkoutActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleWorkoutsummaryActivityPineapple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The running main screen with its tabs and its home tab, opened as the app opens it: from the
 * launcher, or from the splash screen of the run reminder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class MainScreenTest {

    /**
     * The Robolectric application, fetched again in setUp for each test; permissions, bound
     * services, system features and the files dir used by the tests all go through it.
     */
    private Application app;

    /**
     * Static fields live as long as the test JVM rather than one test, so they are cleared by
     * reflection here before each test.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: nothing loaded, the GPS manager service not bound yet.
        setStatic(DataManager.class, "instance", null);
        // Reset together with the DataManager instance so that neither keeps state from an earlier
        // test.
        setStatic(PineappleMainManagerInitializer.class, "isInitialized", false);
        setStatic(LocationGPSManagerBindHelper.class, "instance", null);
        // The real service is built and started, and its onBind(null) binder is registered for its
        // component, so a bindService call from the app connects to this instance instead of
        // getting no connection.
        PineappleLocationGPSManagerService gps = Robolectric.buildService(PineappleLocationGPSManagerService.class)
                .create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PineappleLocationGPSManagerService.class), gps.onBind(null));
        // GPS is on by default; the GO test switches it off to reach the location-settings dialog.
        gpsEnabled(true);
    }

    /**
     * Writes a static field by name; null is the receiver that static fields take, and a renamed
     * field throws NoSuchFieldException, which fails setUp.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs every task queued on the paused main looper; clicks and fragment transactions that post
     * work only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the provider flag on the shadow LocationManager, which is the one the app gets through
     * getSystemService.
     */
    private void gpsEnabled(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Writes history.json through the app's storage, then forgets it again, as a new process would. */
    private static void writeHistory(PineappleHistoryData... runs) throws Exception {
        DataManager.getInstance().initialLoad();
        for (PineappleHistoryData run : runs) DataManager.getInstance().addHistory(run);
        DataManager.getInstance().saveHistory();
        // After this the next getInstance starts without these runs in memory, so whatever the
        // screen shows must come back from the file.
        setStatic(DataManager.class, "instance", null);
    }

    /**
     * Builds a run that starts day days after a fixed base time in ms, so a higher day is a newer
     * run. Pace is ms per km: day 0 with 3000 m in 1,200,000 ms gives 1,200,000 * 1000 / 3000 =
     * 400,000. A meters value of zero throws ArithmeticException from the long division.
     */
    private static PineappleHistoryData run(int day, long meters, long durationMs) {
        PineappleHistoryData run = new PineappleHistoryData();
        run.setStartDate(1700000000000L + day * 86_400_000L);
        run.setDistanceMeters(meters);
        run.setWorkoutDuration(durationMs);
        run.setPaceMinKM(durationMs * 1000 / meters);
        return run;
    }

    /** The onboarding was done once; the launcher's running section then opens the main screen. */
    private static PineappleMainActivityPineapple openFromLauncher() {
        // Creating the onboarding screen is enough to count it as shown (OnboardingTest checks
        // this), so the launcher's running tap then goes to the main screen instead of the
        // welcome.
        Robolectric.buildActivity(PineappleBoardingActivityPineapple.class).create();
        Activity launcher = Robolectric.buildActivity(PineappleCategories.class).setup().get();
        launcher.findViewById(R.id.running_img).performClick();
        // The launcher only records the intent; the main screen is built from that same intent so
        // it sees whatever extras the launcher set.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class, intent).setup().get();
        idle();
        return main;
    }

    private static Fragment shownTab(PineappleMainActivityPineapple main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    private static RecyclerView list(PineappleMainActivityPineapple main) {
        return main.findViewById(R.id.main_fragment_rv);
    }

    /**
     * Depth-first search that returns root itself if it matches, otherwise the first match among
     * the children in child order, or null when none exists; callers dereference the result, so a
     * missing view fails as a NullPointerException.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An id that is missing or not a TextView fails with an exception rather than returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickGo(PineappleMainActivityPineapple main) {
        // Clicks startBtn of the first GO button found in the list, then idles so a posted start
        // or dialog is in place before the caller checks it.
        find(list(main), PineappleGOButton.class).startBtn.performClick();
        idle();
    }

    @Test
    public void tabsSwitchAndBackLeavesForTheLauncher() {
        // Starts on the run tab with the GPS indicator first in the toolbar, then taps each bar
        // item in turn and checks the tab, the title and the indicators.
        PineappleMainActivityPineapple main = openFromLauncher();
        ViewGroup bar = main.findViewById(R.id.main_activity_bottom_navigation);
        ViewGroup indicators = main.findViewById(R.id.toolbar_indicators_container);
        assertTrue(shownTab(main) instanceof PineappleRunMainFragment);
        assertTrue(indicators.getChildAt(0) instanceof LocationGPSSignalIndicator);

        Class<?>[] tabs = {PineappleUserHistoryFragment.class, PineappleSettingsFragment.class, PineappleMoreFrag.class, PineappleRunMainFragment.class};
        String[] titles = {"History", "Settings", "More", "Running Tracker"};
        for (int i = 0; i < 4; i++) {
            // Index (i + 1) % 4 taps items 1, 2, 3 and then 0, so tabs[i] and titles[i] give the
            // expected screen for each tap and the last tap returns to the run tab.
            bar.getChildAt((i + 1) % 4).performClick();
            idle();
            assertEquals(tabs[i], shownTab(main).getClass());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
            // Only the run tab puts its GPS and heart-rate indicators into the toolbar.
            assertEquals(i == 3 ? 2 : 0, indicators.getChildCount());
        }

        // Back from the main screen starts the launcher explicitly and finishes this activity.
        main.onBackPressed();
        assertEquals(PineappleCategories.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabShowsTotalsAndTheLastRuns() throws Exception {
        ArrayList<PineappleHistoryData> runs = new ArrayList<>();
        // Seven runs, one per day, growing by 500 m from 3000 to 6000 m and by one minute from 20
        // to 26 minutes.
        for (int day = 0; day < 7; day++) runs.add(run(day, 3000 + day * 500, 1_200_000 + day * 60_000));
        writeHistory(runs.toArray(new PineappleHistoryData[0]));
        PineappleMainActivityPineapple main = openFromLauncher();

        RecyclerView list = list(main);
        PineappleWorkoutSummaryView totals = find(list, PineappleWorkoutSummaryView.class);
        // The seven distances add up to 31,500 m, and 31.5 / 1.609344 rounds to 19.57 with two
        // decimals.
        assertEquals("19.57", text(totals, R.id.summary_view_distance_value)); // 31.5 km in miles
        // 7 x 1,200,000 + (0+1+...+6) x 60,000 = 9,660,000 ms, which is 2 h 41 min 0 s.
        assertEquals("2:41:00", text(totals, R.id.summary_view_duration_value));
        // The third cell counts workouts, one for each run written.
        assertEquals("7", text(totals, R.id.summary_view_third_value));

        // The five newest runs, newest first, after the GO button, the totals and the list header.
        String[] distances = {"3.73", "3.42", "3.11", "2.80", "2.49"};
        // Children 0 to 2 are the GO button, the totals and the header, so row i is child 3 + i;
        // reaching all rows and the see-more row at child 8 relies on the tall h1400dp screen
        // laying every child out.
        for (int i = 0; i < 5; i++) {
            assertEquals(distances[i], text(list.getChildAt(3 + i), R.id.history_row_tv_distance_value));
        }
        list.getChildAt(3).performClick();
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(PineappleWorkoutsummaryActivityPineapple.class.getName(), summary.getComponent().getClassName());
        // The top row opens the summary in mode 1 with the id of runs.get(6), the newest run.
        assertEquals(1, summary.getIntExtra("workout.entry.mode", 0));
        assertEquals(runs.get(6).getHistoryID(), summary.getStringExtra("workout.entry.history.data.id"));
        // The summary screen must also open from that intent without throwing.
        Robolectric.buildActivity(PineappleWorkoutsummaryActivityPineapple.class, summary).setup();

        // More than five runs: "see more" opens the history tab.
        View seeMore = list.getChildAt(8);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        seeMore.performClick();
        idle();
        assertTrue(shownTab(main) instanceof PineappleUserHistoryFragment);
    }

    @Test
    public void goWithLocationPermissionOpensTheRunScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PineappleMainActivityPineapple main = openFromLauncher();
        clickGo(main);
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(PineapplePnWorkoutActivityPineapple.class.getName(), run.getComponent().getClassName());
        // A start from the home tab passes -1 as current_workout_id.
        assertEquals(-1, run.getIntExtra("current_workout_id", 0));
        // The button's place on screen, for the run screen's opening animation.
        float buttonY = main.getActionBarToolbar().getHeight() + find(list(main), PineappleGOButton.class).getTop();
        // Compared with a delta of zero: the extra must equal the toolbar height plus the button's
        // top inside the list.
        assertEquals(buttonY, run.getFloatExtra("green_btn_center_y", 0), 0);
        // The run screen binds the workout service as it opens.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PineappleRunTrackTimebasedManagerPineapple.class),
                Robolectric.buildService(PineappleRunTrackTimebasedManagerPineapple.class).create().get().onBind(null));
        Robolectric.buildActivity(PineapplePnWorkoutActivityPineapple.class, run).setup();

        // GPS off: a dialog offers the location settings, or to go on without GPS.
        gpsEnabled(false);
        clickGo(main);
        // With GPS off nothing is started; the dialog is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        PineappleRunGeneralDialogPineapple dialog = (PineappleRunGeneralDialogPineapple) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.general_dialog_main_button).performClick();
        // The dialog's main button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // A second tap with GPS still off, after which the dialog's bottom button starts the run
        // screen without GPS.
        clickGo(main);
        dialog.findViewById(R.id.general_dialog_bottom_button).performClick();
        assertEquals(PineapplePnWorkoutActivityPineapple.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goWithoutLocationPermissionAsksForIt() {
        PineappleMainActivityPineapple main = openFromLauncher();
        clickGo(main);
        // Robolectric records requestPermissions as a started activity with this action, so this
        // read also drains it from the started-activity queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Refused: a dialog tells why the app needs it.
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The results are passed back for the same request code and permissions, with every entry
        // denied.
        main.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied instanceof PineappleRunGeneralDialogPineapple && denied.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Granted: the run starts.
        clickGo(main);
        // Drains the permission request started by this tap, so the next started activity read is
        // the run screen.
        shadowOf(main).getNextStartedActivity();
        // Granted in the shadow before the result arrives, so any permission check the activity
        // makes while handling the result sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PineapplePnWorkoutActivityPineapple.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarIndicatorsCaloriesCellAndMusic() throws Exception {
        // A GPS run whose calories wait for the user's weight.
        PineappleHistoryData gpsRun = run(0, 900, 300_000);
        ArrayList<PineappleMapLocationPoint> points = new ArrayList<>();
        // A point every 5 s for 300 s, 61 in all; about 111195 m make one degree of latitude, so
        // 3.0 * s / 111195 degrees is 3 s metres north, reaching 900 m at s = 300 and matching the
        // run's distance and the 3 m/s speed.
        for (int s = 0; s <= 300; s += 5) {
            PineappleMapLocationPoint p = new PineappleMapLocationPoint();
            p.setTime(gpsRun.getStartDate() + s * 1000L);
            p.setLatitude(52 + 3.0 * s / 111195.0);
            p.setLongitude(13);
            p.setSpeed(3f);
            p.setAccuracy(5);
            p.setPointMode(2);
            points.add(p);
        }
        ArrayList<PineappleUserAction> actions = new ArrayList<>();
        actions.add(new PineappleUserAction(1, gpsRun.getStartDate()));
        // The second action is stamped at start + 300,000 ms, the run's full duration.
        actions.add(new PineappleUserAction(2, gpsRun.getStartDate() + 300_000));
        gpsRun.setLocationPointsArray(points);
        gpsRun.setUserActions(actions);
        writeHistory(gpsRun);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PineappleMainActivityPineapple main = openFromLauncher();

        find(main.getActionBarToolbar(), LocationGPSSignalIndicator.class).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RunGPSSignalDialogPineapple);

        // Heart rate: the device screen, or a message where the phone has no Bluetooth LE.
        CenterHeartRateIndicator heartRate = find(main.getActionBarToolbar(), CenterHeartRateIndicator.class);
        // Without Bluetooth LE the tap shows the general dialog and starts nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        heartRate.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PineappleRunGeneralDialogPineapple);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        heartRate.performClick();
        assertEquals(PineappleHeartRateDeviceActivityPineapple.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Calories: the weight dialog, then the run's calories from that weight, saved.
        PineappleWorkoutSummaryView totals = find(list(main), PineappleWorkoutSummaryView.class);
        // Until a weight is set the calories cell shows this prompt instead of a number.
        assertEquals("Add weight", text(totals, R.id.summary_view_calories_value));
        totals.findViewById(R.id.summary_view_calories_cell).performClick();
        PineAppleRunProfilejoinDialogPineapple weight = (PineAppleRunProfilejoinDialogPineapple) ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) weight.findViewById(R.id.dialog_weight_np_whole)).setValue(70);
        weight.findViewById(R.id.dialog_weight_btn_set).performClick();
        idle();
        assertEquals(70, PineappleUser.get().getUserWeight(), 0.001);
        // With 70 kg set, the total is recomputed from the GPS run, so it must be positive and
        // show as that exact number.
        long calories = DataManager.getInstance().getTotalCalories();
        assertTrue(calories > 0);
        assertEquals(String.valueOf(calories), text(find(list(main), PineappleWorkoutSummaryView.class), R.id.summary_view_calories_value));
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "history.json").toPath()));
        // The saved JSON must hold the same caloriesBurned as the run in memory, which shows the
        // new value reached history.json; the file text is the failure message.
        assertTrue(saved, saved.contains("\"caloriesBurned\":" + DataManager.getInstance().getHistoryArray().get(0).getCaloriesBurned()));

        // The music button beside GO opens the music player.
        PineappleGOButton go = find(list(main), PineappleGOButton.class);
        // The last child of the GO button layout is the music button.
        go.getChildAt(go.getChildCount() - 1).performClick();
        Intent music = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, music.getAction());
        // A main-launch intent whose selector has the app-music category, so the system resolves
        // it to the music app.
        assertTrue(music.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void splashOfTheReminderLoadsTheDataThenOpensTheMainScreen() throws Exception {
        writeHistory(run(0, 5000, 1_800_000), run(1, 8000, 2_700_000));
        // AsyncTasks now run inline on the calling thread, so the splash's data load finishes
        // without background threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity splash = Robolectric.buildActivity(PineappleSplashActivityPineapple.class,
                new Intent(app, PineappleSplashActivityPineapple.class)).setup().get();
        // Right after setup nothing has started; the main screen is launched from a delayed post.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Moves the main-looper clock forward 3 s so the delayed start of the main screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PineappleMainActivityPineapple.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Both runs written above were loaded from history.json during the splash.
        assertEquals(2, DataManager.getInstance().getNumberOfWorkouts());
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class, intent).setup().get();
        assertEquals("2", text(find(list(main), PineappleWorkoutSummaryView.class), R.id.summary_view_third_value));
    }
}
