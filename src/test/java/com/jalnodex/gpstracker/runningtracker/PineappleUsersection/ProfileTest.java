/*
 * Exercises the running section's profile screen through Robolectric. It opens the screen from the
 * More tab, sets each of the four rows through its dialog, converts weight and height between
 * units, shows the age, takes a photo, and updates the calories of saved runs once a weight
 * exists. Helpers open the profile from the intent the tab builds, read a row's value text by list
 * position (0 gender, 1 birthday, 2 weight, 3 height) and drive the number-picker dialog. Every
 * test relies on freshUser having rebuilt the PineappleUser singleton for that test's own
 * application, and most tests drain the main looper after a tap so that posted updates are
 * visible.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView.HeightPickerDialog;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BottomNavigation.PineappleBottomNavigation;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineapplePineappleRunProfileFragment;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleHistoryData;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleUserAction;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleProfileActivityPineapple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The More tab of the running section and the profile screen it opens: gender, birthday, weight
 * and height (metric or imperial) kept in PineappleUser, the photo, and the calories of saved runs
 * filled in once a weight is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * PineappleUser is made once per process with the context and preferences of the first test's
     * application; each test starts it again on its own application, as the app does at launch.
     */
    @Before
    public void freshUser() throws Exception {
        // The static field is reached by reflection and cleared, and makeInstance then builds the
        // user on this test's application and preferences.
        Field instance = PineappleUser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PineappleUser.makeInstance(RuntimeEnvironment.getApplication(), PineappleRunTraclUtils.getSharedPreferences());
    }

    private static void idle() {
        // Runs every task already queued on the main looper; delayed tasks whose time has not come
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent the More tab's profile row builds.
     */
    private static Intent profileIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PineappleProfileActivityPineapple.class).putExtra("fragment_id", 102);
    }

    private static Activity openProfile(Intent intent) {
        Activity profile = Robolectric.buildActivity(PineappleProfileActivityPineapple.class, intent).setup().get();
        // The idle lets anything the screen posts while starting run before the caller reads its
        // views.
        idle();
        return profile;
    }

    private static TextView row(Activity profile, int position) {
        ListView list = profile.findViewById(R.id.profile_listView);
        // getChildAt counts only the rows that are laid out, so a position matches a list position
        // only while the list sits at the top with all four rows on screen.
        return list.getChildAt(position).findViewById(R.id.profile_row_set_tv);
    }

    /**
     * Taps the weight (2) or height (3) row and returns the picker it opens.
     */
    private static HeightPickerDialog picker(Activity profile, int position) {
        row(profile, position).performClick();
        // The cast throws ClassCastException if the tap opened any other dialog; the picker's
        // number pickers and unit radio buttons are then used directly as fields.
        return (HeightPickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(HeightPickerDialog picker) {
        // The idle after OK runs whatever the click queued, so the row texts and stored values
        // read next are up to date.
        picker.findViewById(R.id.picker_dialog_btn_ok).performClick();
        idle();
    }

    private static void installCameraApp() {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        // Registers an activity for the capture action so that a lookup for that action finds an
        // app; without it no activity resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    @Test
    public void moreTabOpensProfileMoreAppsAndRateUs() {
        Activity main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        PineappleBottomNavigation navigation = main.findViewById(R.id.main_activity_bottom_navigation);
        // Child 3 of the bottom navigation opens the More tab, and the idle lets its content
        // appear before the rows below are looked up by id.
        navigation.getChildAt(3).performClick();
        idle();
        ShadowActivity shadowMain = shadowOf(main);

        // Each click's intent is taken from the main activity's queue, which
        // getNextStartedActivity empties one entry at a time.
        main.findViewById(20002).performClick();
        Intent profileIntent = shadowMain.getNextStartedActivity();
        assertEquals(PineappleProfileActivityPineapple.class.getName(), profileIntent.getComponent().getClassName());
        assertEquals(102, profileIntent.getIntExtra("fragment_id", 0));
        Activity profile = openProfile(profileIntent);
        assertTrue(((PineappleProfileActivityPineapple) profile).getSupportFragmentManager()
                .findFragmentById(R.id.lib_fragment_container) instanceof PineapplePineappleRunProfileFragment);
        assertEquals("Profile", ((TextView) profile.findViewById(R.id.tv_toolbar_title)).getText().toString());

        main.findViewById(20004).performClick();
        assertEquals("market://search?q=pub:Sample+Studio", shadowMain.getNextStartedActivity().getDataString());

        main.findViewById(20006).performClick();
        // Unlike the two rows before it, the rate row's intent is queued only after the looper has
        // run.
        idle();
        assertEquals("market://details?id=com.jalnodex.gpstracker.runningtracker", shadowMain.getNextStartedActivity().getDataString());
    }

    @Test
    public void profileKeepsGenderAgeWeightHeightAndPhoto() throws Exception {
        Activity profile = openProfile(profileIntent());
        for (int i = 0; i < 4; i++) {
            // All four rows read Set while nothing is stored, since this test starts with a user
            // made on fresh preferences.
            assertEquals("Set", row(profile, i).getText().toString());
        }

        row(profile, 0).performClick();
        // Item 1 of the gender list is the one later shown as Female and stored as f.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Calendar today = Calendar.getInstance();
        row(profile, 1).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Exactly thirty years before today, so the age shown afterwards is 30 whole years.
        datePicker.getDatePicker().updateDate(today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HeightPickerDialog weight = picker(profile, 2);
        // npRight counts halves, so left 72 and right 1 give 72.5 kg.
        weight.npLeft.setValue(72);
        weight.npRight.setValue(1);
        ok(weight);

        HeightPickerDialog height = picker(profile, 3);
        height.radioEnglish.performClick();
        // In imperial mode left 2 stands for 5 ft and right 10 for 10 in, so 5 × 30.48 + 10 × 2.54
        // = 177.8 cm is stored.
        height.npLeft.setValue(2);
        height.npRight.setValue(10);
        ok(height);

        // the photo from the camera app, which writes where the screen asked it to
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        installCameraApp();
        profile.findViewById(R.id.profile_fragment_iv_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs; the test writes an 800 × 600 JPEG into the cache file the capture was
        // asked to fill.
        try (FileOutputStream out = new FileOutputStream(new File(profile.getCacheDir(), "profile_photo_temp.jpg"))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, so the screen has to take the picture from the written file and
        // not from the result.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        // leave by the toolbar and come back
        profile.findViewById(R.id.toolbar_clickable_area).performClick();
        assertTrue(profile.isFinishing());
        // A new activity instance holds nothing from the first one, so every value below is read
        // back from PineappleUser and the files directory.
        Activity again = openProfile(profileIntent());

        assertEquals("Female", row(again, 0).getText().toString());
        assertEquals("30", row(again, 1).getText().toString());
        assertEquals("72.5 kg", row(again, 2).getText().toString());
        assertEquals("5 ft 10 in", row(again, 3).getText().toString());
        assertEquals("f", PineappleUser.get().getUserGender());
        // An exact match works because 72.5 is exactly representable; the height needs a small
        // tolerance because 152.4 + 25.4 is a double sum.
        assertEquals(72.5, PineappleUser.get().getUserWeight(), 0);
        assertEquals(177.8, PineappleUser.get().getUserHeight(), 1e-9);
        assertTrue(new File(again.getFilesDir(), "profile_user_image.jpg").exists());
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.profile_fragment_iv_photo)).getDrawable()).getBitmap();
        // The 800 × 600 photo comes back as a 480 square, so the screen resizes the image and
        // makes it square.
        assertEquals(480, shown.getWidth());
        assertEquals(480, shown.getHeight());
    }

    @Test
    public void weightAndHeightConvertBetweenMetricAndImperial() {
        Activity profile = openProfile(profileIntent());

        // pounds are stored as kilograms and shown again in pounds, to the half pound
        HeightPickerDialog weight = picker(profile, 2);
        weight.radioEnglish.performClick();
        // 80 kg / 0.453592 ≈ 176.4 lb, shown as 176 on the left picker.
        assertEquals(176, weight.npLeft.getValue());   // the 80 kg the picker opened on
        weight.npLeft.setValue(160);
        weight.npRight.setValue(1);
        ok(weight);
        // 160.5 lb × 0.453592 ≈ 72.80 kg is what gets stored, while the unit flag records that
        // pounds were chosen.
        assertEquals(160.5 * 0.453592, PineappleUser.get().getUserWeight(), 1e-9);
        assertTrue(!PineappleUser.get().isMetricWeight());
        assertEquals("160.5 lbs", row(profile, 2).getText().toString());
        // the next picker opens in pounds on the stored weight, and back in kilograms to the half kg
        weight = picker(profile, 2);
        assertTrue(weight.radioEnglish.isChecked());
        // 72.80 kg / 0.453592 gives back 160.5 lb, so the left picker shows 160 and the right
        // picker shows 1 for the half.
        assertEquals(160, weight.npLeft.getValue());
        assertEquals(1, weight.npRight.getValue());
        weight.findViewById(R.id.picker_dialog_radio_button_metric).performClick();
        // 72.80 kg rounded to the half kilogram is 73.0, so left 73 and right 0.
        assertEquals(73, weight.npLeft.getValue());
        assertEquals(0, weight.npRight.getValue());
        ok(weight);
        assertEquals("73.0 kg", row(profile, 2).getText().toString());

        // centimetres to feet and inches (rounded to the inch) and back (to the half centimetre)
        HeightPickerDialog height = picker(profile, 3);
        height.npLeft.setValue(180);
        height.npRight.setValue(1);
        ok(height);
        assertEquals("180.5 cm", row(profile, 3).getText().toString());
        height = picker(profile, 3);
        height.radioEnglish.performClick();
        assertEquals(2, height.npLeft.getValue());     // 5 ft
        // 180.5 cm / 2.54 ≈ 71.06 in, rounded to 71 in, which is 5 ft 11 in.
        assertEquals(11, height.npRight.getValue());   // 71 in
        height.findViewById(R.id.picker_dialog_radio_button_metric).performClick();
        assertEquals(180, height.npLeft.getValue());   // 5 ft 11 in = 180.34 cm, to the half: 180.5
        assertEquals(1, height.npRight.getValue());
        height.radioEnglish.performClick();
        // OK is pressed while imperial is selected, so the stored height is the exact 5 ft 11 in,
        // 180.34 cm, not the 180.5 the metric view showed.
        ok(height);
        assertEquals(5 * 30.48 + 11 * 2.54, PineappleUser.get().getUserHeight(), 1e-9);
        assertEquals("5 ft 11 in", row(profile, 3).getText().toString());
        // feet shown are capped at 8
        assertTrue(Arrays.equals(new int[]{8, 0}, UserManagerUtils.calculateCmToFoot(275)));
    }

    @Test
    public void ageCountsWholeYearsFromTheBirthday() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals("30", UserManagerUtils.getDisplayedAgeFromTimestamp(birthday.getTimeInMillis()));
        // One day later the thirtieth birthday is still tomorrow, so only 29 whole years have
        // passed.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", UserManagerUtils.getDisplayedAgeFromTimestamp(birthday.getTimeInMillis()));
        birthday.add(Calendar.YEAR, 40);
        // The birthday now lies about ten years in the future, and the age comes out as 0, not
        // negative.
        assertEquals("0", UserManagerUtils.getDisplayedAgeFromTimestamp(birthday.getTimeInMillis()));

        // a birthday less than a year ago gives age 0, which the profile shows as not set
        Calendar baby = Calendar.getInstance();
        baby.add(Calendar.MONTH, -3);
        // Stored directly on the user before the profile opens, so the screen starts with an age
        // of 0.
        PineappleUser.get().setUserBirthDate(baby.getTimeInMillis());
        Activity profile = openProfile(profileIntent());
        assertEquals("Set", row(profile, 1).getText().toString());
        row(profile, 1).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar shown = Calendar.getInstance();
        // With age 0 the date picker is expected to open on this fixed instant, not on the stored
        // birthday three months back; year and month are compared in the default time zone.
        shown.setTimeInMillis(315576000000L);
        assertEquals(shown.get(Calendar.YEAR), datePicker.getDatePicker().getYear());
        assertEquals(shown.get(Calendar.MONTH), datePicker.getDatePicker().getMonth());
    }

    /**
     * A run every 5 s for 10 minutes at 4 m/s (14.4 km/h), recorded by the app's own calculation
     * while no weight was set, so with 0 calories.
     */
    private static PineappleHistoryData runRecordedWithoutWeight() {
        PineappleHistoryData run = new PineappleHistoryData();
        long start = System.currentTimeMillis() - 3600000;
        // Steps of 5 from 0 to 600 give 121 points, 5 s apart, with the last one at the 10-minute
        // mark.
        for (int second = 0; second <= 600; second += 5) {
            PineappleMapLocationPoint point = new PineappleMapLocationPoint();
            point.setTime(start + second * 1000L);
            // Latitude grows in proportion to the elapsed seconds while longitude stays fixed, so
            // the route runs straight north.
            point.setLatitude(52 + 4 * second / 111195.08);
            point.setLongitude(13);
            point.setSpeed(4);
            point.setPointMode(2);
            run.getLocationPointsArray().add(point);
        }
        // The two user actions sit at the start and 600000 ms later, bracketing the same length
        // that setWorkoutDuration sets.
        run.setUserActions(new ArrayList<>(Arrays.asList(new PineappleUserAction(1, start), new PineappleUserAction(2, start + 600000))));
        run.setStartDate(start);
        run.setWorkoutDuration(600000);
        // calculate derives the run's figures from the points; with no weight on the fresh user,
        // the calories come out as 0, as checked by the caller.
        return PineappleHistoryData.calculate(run);
    }

    @Test
    public void settingTheWeightFillsInTheCaloriesOfSavedRuns() {
        DataManager dataManager = DataManager.getInstance();
        // initialLoad brings the stored history into the singleton before the two runs are added
        // and saved.
        dataManager.initialLoad();
        PineappleHistoryData withoutCalories = runRecordedWithoutWeight();
        assertEquals(0, withoutCalories.getCaloriesBurned(), 0);
        PineappleHistoryData withCalories = runRecordedWithoutWeight();
        // The second run already has calories, so it shows that a stored nonzero value is left as
        // it was.
        withCalories.setCaloriesBurned(321);
        dataManager.addHistory(withoutCalories);
        dataManager.addHistory(withCalories);
        // Both runs are saved before the weight changes, so any calories they get afterwards come
        // from the weight update.
        dataManager.saveHistory();

        Activity profile = openProfile(profileIntent());
        HeightPickerDialog weight = picker(profile, 2);
        weight.npLeft.setValue(72);
        weight.npRight.setValue(1);
        ok(weight);

        // 14.4 km/h for 1/6 h: (14.4 * 70.625 - 11.875) / 6, scaled by 1 + (72.5 - 68) / 70
        double expected = (14.4 * 70.625 - 11.875) / 6 * (1 + 4.5 / 70);
        // initialLoad runs again before the checks, so they read whatever it loads after the
        // weight change.
        dataManager.initialLoad();
        assertEquals(expected, dataManager.getHistoryDataWithID(withoutCalories.getHistoryID()).getCaloriesBurned(), 0.5);
        assertEquals(321, dataManager.getHistoryDataWithID(withCalories.getHistoryID()).getCaloriesBurned(), 0);
    }

    @Test
    public void cameraDeniedShowsTheMessageAndTakesNoPhoto() {
        installCameraApp();
        Activity profile = openProfile(profileIntent());
        profile.findViewById(R.id.profile_fragment_iv_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        // Nothing was granted, so the camera choice must have asked for permissions, and the
        // request is read back from the shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Robolectric does not answer the request on its own, so the denial is delivered by
        // calling the callback with every permission denied.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();

        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_title);
        assertEquals(profile.getString(R.string.cam_permission_denied_dialog_title), title.getText().toString());
        ShadowActivity.IntentForResult started;
        // Drains every activity started for result and checks that none of them was a capture.
        while ((started = shadowOf(profile).getNextStartedActivityForResult()) != null) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        assertFalse(new File(profile.getFilesDir(), "profile_user_image.jpg").exists());
    }
}
