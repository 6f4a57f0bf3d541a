/*
 * Drives the settings tab of PineappleMainActivityPineapple and the screens it starts, under
 * Robolectric. Each test checks both what the screen shows and the shared-preference keys it
 * writes. Helpers find rows by adapter position, using the constants below. Radio buttons and the
 * music button are found by walking the view tree. A recorded startActivity is followed by
 * building the target class from its intent. Every tap is followed by a bounded looper idle so
 * dialogs, recycler rows and posted updates settle before the next read. Cue tests reach into
 * PineappleSoundManager by reflection to drive its TextToSpeech and capture what a cue says.
 * Run-screen tests bind a freshly created timer service so that screen can open.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleSoundManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMusic.PineappleMusicActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleHeartRateDeviceActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleOptionsActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineapplePnWorkoutActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleSettingsRemindersActivityPineapple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/**
 * The settings tab of the running main screen and the screens it opens: voice-feedback content,
 * the data boxes and the music app. The screen is tall enough for every settings row to be laid
 * out. Rows (without a chosen music app): 1 unit, 3 speed/pace, 5 sounds, 7 audio cues, 8 cue
 * every, 9 audio feedback, 11 customize, 13 reminders, 15 map, 17 heart rate, 19 rate us.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {

    /**
     * After a music app has been chosen, position 19 holds the "Music app" row, so RATE_US matches
     * the row map only before any choice.
     */
    private static final int UNIT = 1, SPEED_PACE = 3, SOUNDS = 5, CUES = 7, CUE_EVERY = 8, AUDIO_FEEDBACK = 9,
            CUSTOMIZE = 11, REMINDERS = 13, MAP = 15, HEART_RATE = 17, RATE_US = 19;

    private final Application app = RuntimeEnvironment.getApplication();

    // The home tab's GO button pulses for ever, so the looper is run for a while, not until empty.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static PineappleMainActivityPineapple openMain() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        return main;
    }

    /** Selects a tab through the bottom navigation: 0 run, 2 settings. */
    private static RecyclerView selectTab(Activity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.main_activity_bottom_navigation)).getChildAt(tab).performClick();
        idle();
        // Callers that select tab 0 discard the returned list; only the settings tab is read
        // through it.
        return main.findViewById(R.id.rv_settings_list);
    }

    private static View row(RecyclerView rv, int position) {
        // Only rows the RecyclerView has laid out have a view holder, and this lookup returns null
        // for any other. The tall screen qualifier keeps every row laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String buttonText(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.settings_row_single_button)).getText().toString();
    }

    /**
     * Depth-first search for the first RadioButton whose label equals text. It returns null when
     * none matches, so a wrong label fails at the caller.
     */
    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) return (RadioButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PineappleRunTraclUtils.getSharedPreferences();
    }

    private Activity startNext(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each recorded start
        // can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(classOf(next), next).setup().get();
        idle();
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks an entry of the number picker that the "cue every" button opens. */
    private static void pickCueInterval(RecyclerView rv, String label) {
        row(rv, CUE_EVERY).findViewById(R.id.settings_row_single_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.dialog_number_picker_np);
        // setValue is given the label's index among the displayed values, which matches only while
        // the picker's minimum is 0; a label not on the list gives -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.findViewById(R.id.dialog_number_picker_btn_set).performClick();
        idle();
    }

    /** Taps a row of the single-choice dialog that is showing. */
    private static void pickInDialog(int position) {
        // Idling first lets the dialog's list lay out its rows before one is looked up.
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selection_container);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The run screen as the GO button opens it for a free run, with its services bound. */
    private ActivityController<PineapplePnWorkoutActivityPineapple> openRunScreen() {
        // The service is created by hand and its binder registered for its component, so the run
        // screen's bindService connects to this instance.
        PineappleRunTrackTimebasedManagerPineapple service = Robolectric.buildService(PineappleRunTrackTimebasedManagerPineapple.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PineappleRunTrackTimebasedManagerPineapple.class), service.onBind(null));
        Intent intent = new Intent(app, PineapplePnWorkoutActivityPineapple.class);
        // -1 is the free-run workout id, the case where no plan workout is found.
        intent.putExtra("current_workout_id", -1);
        intent.putExtra("green_btn_center_y", 300f);
        ActivityController<PineapplePnWorkoutActivityPineapple> controller = Robolectric.buildActivity(PineapplePnWorkoutActivityPineapple.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void settingsTabKeepsEachChoiceAndShowsItAgain() {
        // The locale is set before the activity starts, so the defaults below are derived under
        // it.
        Locale.setDefault(Locale.UK);
        PineappleMainActivityPineapple main = openMain();
        RecyclerView rv = selectTab(main, 2);
        // the defaults of a British device, as of a US one: miles, pace, sounds on, cues by distance every mile
        assertTrue(radio(row(rv, UNIT), "mi").isChecked());
        assertTrue(radio(row(rv, SPEED_PACE), "Pace").isChecked());
        assertEquals("1 mi", buttonText(rv, CUE_EVERY));
        assertEquals("Standard", buttonText(rv, MAP));

        // Switching to km updates the speed/pace row and the cue interval label without the tab
        // being reopened.
        radio(row(rv, UNIT), "km").performClick();
        idle();
        // the unit shows at once in the speed/pace row and in the cue interval
        assertEquals("km/h", ((TextView) row(rv, SPEED_PACE).findViewById(R.id.settings_speed_pace_row_speed_unit)).getText().toString());
        assertEquals("1 km", buttonText(rv, CUE_EVERY));
        radio(row(rv, SPEED_PACE), "Speed").performClick();
        radio(row(rv, CUES), "Time").performClick();
        idle();
        // In time mode the interval button shows the stored time interval, 5 min until one is
        // picked.
        assertEquals("5 min", buttonText(rv, CUE_EVERY));

        row(rv, MAP).findViewById(R.id.settings_row_single_button).performClick();
        assertEquals("Choose a map type", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selection_tv_title)).getText().toString());
        // Position 2 of the map-type list is Satellite, and 2 is also the value map_type_param
        // stores.
        pickInDialog(2);
        assertEquals("Satellite", buttonText(rv, MAP));

        // with the sounds off the cue rows are greyed out
        radio(row(rv, SOUNDS), "Off").performClick();
        idle();
        assertFalse(radio(row(rv, CUES), "Time").isEnabled());
        // With sounds off the interval shows "-" and the audio-feedback row no longer takes taps.
        assertEquals("-", buttonText(rv, CUE_EVERY));
        assertFalse(row(rv, AUDIO_FEEDBACK).findViewById(R.id.settings_row_root).isClickable());

        // kept under the names the rest of the app reads
        assertTrue(prefs().getBoolean("unit_type", false));
        assertEquals(0, prefs().getInt("show_pace_or_speed", -1));
        assertEquals(2, prefs().getInt("audio_cue_param", -1));
        assertEquals(2, prefs().getInt("map_type_param", -1));
        assertFalse(prefs().getBoolean("settings_sounds", true));

        // Leaving and reselecting the tab rebuilds the rows, so these checks read the stored
        // values back.
        selectTab(main, 0);
        rv = selectTab(main, 2);
        assertTrue(radio(row(rv, UNIT), "km").isChecked());
        assertTrue(radio(row(rv, SPEED_PACE), "Speed").isChecked());
        assertTrue(radio(row(rv, SOUNDS), "Off").isChecked());
        assertTrue(radio(row(rv, CUES), "Time").isChecked());
        assertEquals("Satellite", buttonText(rv, MAP));

        radio(row(rv, SOUNDS), "On").performClick();
        idle();
        // The time interval survives the period with sounds off and shows again once they are on.
        assertEquals("5 min", buttonText(rv, CUE_EVERY));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        PineappleMainActivityPineapple main = openMain();
        RecyclerView rv = selectTab(main, 2);

        row(rv, AUDIO_FEEDBACK).performClick();
        Intent audio = shadowOf(main).getNextStartedActivity();
        assertEquals(PineappleOptionsActivityPineapple.class.getName(), audio.getComponent().getClassName());
        // Both rows open PineappleOptionsActivityPineapple: extra 1 gives the feedback-content
        // screen and 2 the customize-display screen.
        assertEquals(1, audio.getIntExtra("settings.extra.options", 0));
        row(rv, CUSTOMIZE).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("settings.extra.options", 0));
        row(rv, REMINDERS).performClick();
        assertEquals(PineappleSettingsRemindersActivityPineapple.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // no Bluetooth LE: a toast, no screen
        row(rv, HEART_RATE).performClick();
        // The shadow package manager reports no Bluetooth LE feature until it is added, so the
        // first tap shows only a toast.
        assertEquals(app.getString(R.string.bt_error_bt_low_energy_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        row(rv, HEART_RATE).performClick();
        assertEquals(PineappleHeartRateDeviceActivityPineapple.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row(rv, RATE_US).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Rate us starts an ACTION_VIEW intent for the app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalnodex.gpstracker.runningtracker", store.getDataString());
    }

    @Test
    public void cueIntervalIsStoredInTheUnitOfTheCueMode() {
        RecyclerView rv = selectTab(openMain(), 2);
        radio(row(rv, UNIT), "km").performClick();
        idle();

        // by distance: thousandths of the unit shown
        pickCueInterval(rv, "1.5 km");
        assertEquals(1500f, prefs().getFloat("audio_cue_every_x_km", 0), 0.001);
        assertEquals("1.5 km", buttonText(rv, CUE_EVERY));

        // by time: milliseconds; the distance stays as it was
        radio(row(rv, CUES), "Time").performClick();
        idle();
        pickCueInterval(rv, "10 min");
        // 10 min is stored as 10 * 60 * 1000 = 600000 ms under its own key, so the distance and
        // time modes each keep their interval.
        assertEquals(600000L, prefs().getLong("audio_cue_every_x_time", 0));
        assertEquals(1500f, prefs().getFloat("audio_cue_every_x_km", 0), 0.001);
        assertEquals("10 min", buttonText(rv, CUE_EVERY));

        // the distance is read in whichever unit is shown
        radio(row(rv, CUES), "Distance").performClick();
        // The stored 1500 is not converted when the unit changes, so the same value now reads as
        // 1.5 mi.
        radio(row(rv, UNIT), "mi").performClick();
        idle();
        assertEquals("1.5 mi", buttonText(rv, CUE_EVERY));
    }

    /** Taps a row of the feedback-content screen until its box shows the wanted state. */
    private static void setBox(Activity options, int rowId, int boxId, boolean on) {
        // Each row tap toggles its box, so the row is tapped only when the box differs from the
        // wanted state; the assertion then confirms the toggle.
        if (((CheckBox) options.findViewById(boxId)).isChecked() != on) options.findViewById(rowId).performClick();
        assertEquals(on, ((CheckBox) options.findViewById(boxId)).isChecked());
    }

    private static String speakCue() throws Exception {
        // PineappleSoundManager keeps its TextToSpeech in a private field, read by reflection so
        // the shadow can be driven.
        Field field = PineappleSoundManager.class.getDeclaredField("textToSpeech");
        field.setAccessible(true);
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) field.get(PineappleSoundManager.getInstance()));
        // the speech engine reports that it is ready
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Clearing the last text makes a cue that speaks nothing return null rather than an older
        // utterance.
        tts.clearLastSpokenText();
        // 1.61 km in 10 min, 150 bpm
        PineappleSoundManager.getInstance().playQue(1.61, 120, 600000, 372000, 9.7, 360000, 10, 150);
        idle();
        return tts.getLastSpokenText();
    }

    @Test
    public void voiceFeedbackContentIsWhatTheCuesSay() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        PineappleMainActivityPineapple main = openMain();
        row(selectTab(main, 2), AUDIO_FEEDBACK).performClick();
        Activity options = startNext(main);
        assertEquals("Feedback content", text(options, R.id.tv_toolbar_title));
        assertEquals("Average Pace", text(options, R.id.audio_feedback_tv_avg_pace));

        setBox(options, R.id.audio_feedback_ll_distance, R.id.audio_feedback_cb_distance, true);
        setBox(options, R.id.audio_feedback_ll_run_time, R.id.audio_feedback_cb_run_time, false);
        setBox(options, R.id.audio_feedback_ll_avg_pace, R.id.audio_feedback_cb_avg_pace, false);
        setBox(options, R.id.audio_feedback_ll_current_pace, R.id.audio_feedback_cb_current_pace, false);
        setBox(options, R.id.audio_feedback_ll_cal, R.id.audio_feedback_cb_cal, false);
        setBox(options, R.id.audio_feedback_ll_current_bpm, R.id.audio_feedback_cb_current_bpm, true);
        assertTrue(prefs().getBoolean("audio_cue_with_distance", false));
        assertFalse(prefs().getBoolean("audio_cue_with_run_time", false));
        assertTrue(prefs().getBoolean("audio_cue_with_current_bpm", false));
        // 1.61 km is about 1.0004 mi, spoken as "1 mile" under the default miles unit. The heart
        // rate is the last argument, 150.
        assertEquals("1 mile.\n  Heart rate 150 beats per minute", speakCue());

        setBox(options, R.id.audio_feedback_ll_distance, R.id.audio_feedback_cb_distance, false);
        setBox(options, R.id.audio_feedback_ll_run_time, R.id.audio_feedback_cb_run_time, true);
        // With only run time and heart rate checked, 600000 ms is spoken as 10 minutes.
        assertEquals("10 minutes.\n  Heart rate 150 beats per minute", speakCue());

        // the screen shows the stored choice when it opens again
        Activity again = Robolectric.buildActivity(PineappleOptionsActivityPineapple.class, options.getIntent()).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.audio_feedback_cb_distance)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.audio_feedback_cb_run_time)).isChecked());
    }

    @Test
    public void runScreenCustomizeSetsTheThreeBoxes() {
        ActivityController<PineapplePnWorkoutActivityPineapple> run = openRunScreen();
        assertEquals("Duration (min:sec)", text(run.get(), R.id.tv_workout_data_box_top_title));
        assertEquals("Distance (mi)", text(run.get(), R.id.tv_workout_data_box_bottom_right_title));

        run.get().findViewById(R.id.workout_customize_display_btn).performClick();
        Activity options = startNext(run.get());
        assertEquals("Customize display", text(options, R.id.tv_toolbar_title));

        options.findViewById(R.id.workout_data_box_bottom_right_container).performClick();
        assertEquals("Displays", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selection_tv_title)).getText().toString());
        // Dialog position 0 is calories, stored as 1, and position 5 is heart rate, stored as 6,
        // so the stored value is the list position plus one.
        pickInDialog(0);
        assertEquals("Calories (kcal)", text(options, R.id.tv_workout_data_box_bottom_right_title));
        // The customize screen fills its boxes with sample values, such as 320 kcal and 170 bpm.
        assertEquals("320", text(options, R.id.tv_workout_data_box_bottom_right_value));
        options.findViewById(R.id.workout_data_box_top_container).performClick();
        pickInDialog(5);
        assertEquals("Heart rate (bpm)", text(options, R.id.tv_workout_data_box_top_title));
        assertEquals("170", text(options, R.id.tv_workout_data_box_top_value));
        assertEquals(6, prefs().getInt("customize_display_top_value", 0));
        assertEquals(1, prefs().getInt("customize_display_right_value", 0));

        // back on the run screen the boxes show the new choice
        options.onBackPressed();
        // Cycling the run screen through pause, stop, restart, start and resume brings it back to
        // the front, where it shows the new choices.
        run.pause().stop().restart().start().resume();
        idle();
        assertEquals("Heart rate (bpm)", text(run.get(), R.id.tv_workout_data_box_top_title));
        assertEquals("Calories (kcal)", text(run.get(), R.id.tv_workout_data_box_bottom_right_title));
    }

    @Test
    public void unitChangeShowsInTheBoxes() {
        PineappleMainActivityPineapple main = openMain();
        RecyclerView rv = selectTab(main, 2);
        radio(row(rv, UNIT), "km").performClick();
        idle();
        row(rv, CUSTOMIZE).performClick();
        Activity metric = startNext(main);
        assertEquals("km", text(metric, R.id.tv_workout_data_box_bottom_right_title));
        assertEquals("5.00", text(metric, R.id.tv_workout_data_box_bottom_right_value));
        assertEquals("Current pace (min/km)", text(metric, R.id.tv_workout_data_box_bottom_left_title));

        radio(row(rv, UNIT), "mi").performClick();
        radio(row(rv, SPEED_PACE), "Speed").performClick();
        idle();
        row(rv, CUSTOMIZE).performClick();
        Activity miles = startNext(main);
        assertEquals("mi", text(miles, R.id.tv_workout_data_box_bottom_right_title));
        // The sample distance 5.00 km becomes 5 / 1.609 ≈ 3.11 when shown in miles.
        assertEquals("3.11", text(miles, R.id.tv_workout_data_box_bottom_right_value));
        assertEquals("Current speed (mph)", text(miles, R.id.tv_workout_data_box_bottom_left_title));
    }

    private void addLaunchableApp(String pkg, String label) {
        // Registers a launcher entry only with the shadow package manager, so the chooser can list
        // it under the given label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private static View musicButton(View view) {
        // The music button has no id to search by, so it is recognised by the drawable resource
        // its image was created from.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.select_music_option) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = musicButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String launched(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns the package of the next started activity, or null when nothing was started.
        return next == null ? null : next.getComponent().getPackageName();
    }

    @Test
    public void musicAppIsChosenOnceAndLaunchedFromHomeAndRunScreen() {
        // No music player: the home tab's music button opens the chooser, which then launches
        // the pick. (The apps are added after the tap: Robolectric would resolve the system
        // music selector with any launchable app.)
        shadowOf(app).checkActivities(true);
        PineappleMainActivityPineapple main = openMain();
        musicButton(main.getWindow().getDecorView()).performClick();
        idle();
        shadowOf(app).checkActivities(false);
        addLaunchableApp("com.example.beats", "Beats");
        addLaunchableApp("com.example.alpha", "Alpha player");
        Activity chooser = startNext(main);
        assertTrue(chooser instanceof PineappleMusicActivity);
        RecyclerView grid = chooser.findViewById(R.id.chooser_list);
        // Two apps give three entries: something else sits at position 0, and the apps follow
        // sorted by label, so Alpha comes before Beats even though it was added second.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Alpha player", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.label)).getText().toString());
        assertEquals("Beats", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.label)).getText().toString());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("com.example.beats", launched(chooser));
        assertTrue(chooser.isFinishing());
        // The pick is kept under music_app_package, which the home and run screens use from then
        // on.
        assertEquals("com.example.beats", prefs().getString("music_app_package", null));

        // from now on the button launches the chosen app
        musicButton(main.getWindow().getDecorView()).performClick();
        assertEquals("com.example.beats", launched(main));

        // settings get a row to change it; choosing there does not launch
        RecyclerView rv = selectTab(main, 2);
        assertEquals("Music app", ((TextView) row(rv, 19).findViewById(R.id.settings_row_tv_title)).getText().toString());
        row(rv, 19).performClick();
        chooser = startNext(main);
        // Opened from settings, the chooser lacks the launch extra, so the pick below is saved
        // without starting the app.
        assertFalse(chooser.getIntent().hasExtra("launch_music_app_ones_selected"));
        ((RecyclerView) chooser.findViewById(R.id.chooser_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals("com.example.alpha", prefs().getString("music_app_package", null));

        // The run screen's music icon launches the package now stored, the one picked in settings.
        ActivityController<PineapplePnWorkoutActivityPineapple> run = openRunScreen();
        run.get().findViewById(R.id.iv_workout_show_music_view).performClick();
        assertEquals("com.example.alpha", launched(run.get()));
    }
}
