/*
 * Tests the running section's first launch and its onboarding questionnaire under Robolectric,
 * checking which screens get started and what is written to the app's SharedPreferences. Helpers
 * take the same path as a user: tapRunning returns the intent the launcher starts, and
 * openFromWelcome follows it through the welcome screen into the questionnaire. Each test then
 * drives the questionnaire and checks the next started activity, whether the screen finishes, the
 * stored answers, or the offline dialog.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineAppleUserActivityManager;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.PineappleRunGeneralDialogPineapple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The running section's first launch: categories -> welcome -> onboarding questionnaire -> main
 * screen, the answers it keeps, the offline popup and its back / close handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Preference keys of the five questionnaire answers in question order; index 0 holds the first
     * answer, the only one the start button stores.
     */
    private static final String[] ANSWER_KEYS = {
            PineAppleUserActivityManager.PREFS_KEY_OB_HOW_MUCH_CAN_YOU_RUN_TODAY,
            PineAppleUserActivityManager.PREFS_KEY_OB_WHAT_IS_THE_REASON,
            PineAppleUserActivityManager.PREFS_KEY_OB_WHICH_WOULD_YOU_LIKE_TO_ACHIEVE,
            PineAppleUserActivityManager.PREFS_KEY_OB_WHICH_WORKOUT_YOU_PREFER,
            PineAppleUserActivityManager.PREFS_KEY_OB_HOW_LONG_YOU_WANT_TO_RUN};

    /**
     * The same SharedPreferences the app reads and writes through its utility, so the tests see
     * the app's own answers.
     */
    private static SharedPreferences prefs() {
        return PineappleRunTraclUtils.getSharedPreferences();
    }

    /** Taps "running" on the launcher and returns the screen it opens. */
    private static Intent tapRunning() {
        Activity categories = Robolectric.buildActivity(PineappleCategories.class).setup().get();
        categories.findViewById(R.id.running_img).performClick();
        return shadowOf(categories).getNextStartedActivity();
    }

    private static PineappleBoardingActivityPineapple openFromWelcome() {
        // The welcome is only started while onboarding has not been shown in the current test;
        // after that the same tap goes straight to the main screen, as the first test checks.
        Intent welcomeIntent = tapRunning();
        assertEquals(PineappleWelcome.class.getName(), welcomeIntent.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(PineappleWelcome.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.welcome_start_btn).performClick();
        return Robolectric.buildActivity(PineappleBoardingActivityPineapple.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /**
     * A null active network makes the app see no connection.
     */
    private static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void firstLaunchGoesThroughTheQuestionnaireToTheMainScreenAndTheNextLaunchSkipsTheWelcome() {
        // Opened from the welcome, the questionnaire starts on the profile summary step with the
        // close button hidden.
        PineappleBoardingActivityPineapple boarding = openFromWelcome();
        assertEquals(boarding.getString(R.string.p_profile_summary),
                ((TextView) boarding.findViewById(R.id.ob_step_title)).getText().toString());
        assertEquals(View.GONE, boarding.findViewById(R.id.ob_close_btn).getVisibility());

        // The start button opens the main screen and finishes the questionnaire.
        boarding.findViewById(R.id.p_start_run).performClick();
        Intent next = shadowOf(boarding).getNextStartedActivity();
        assertEquals(PineappleMainActivityPineapple.class.getName(), next.getComponent().getClassName());
        assertTrue(boarding.isFinishing());
        Robolectric.buildActivity(PineappleMainActivityPineapple.class, next).setup();

        // A second tap on running skips the welcome once onboarding has been opened.
        assertEquals(PineappleMainActivityPineapple.class.getName(), tapRunning().getComponent().getClassName());
    }

    @Test
    public void openingClearsOldAnswersAndTheStartButtonKeepsTheFirstAnswerOnly() {
        // Every answer key is filled first, so the checks below can show that opening the
        // questionnaire removed them.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : ANSWER_KEYS) editor.putString(key, "old answer");
        editor.apply();

        PineappleBoardingActivityPineapple boarding = openFromWelcome();
        for (String key : ANSWER_KEYS) assertNull(key, prefs().getString(key, null));
        // Opening from the welcome stores "Welcome Screen" as the origin under this preference
        // key.
        assertEquals("Welcome Screen", prefs().getString(
                "com.jalnodex.gpstracker.runningtracker.managers.UserActivityManager.PREF_KEY_LATEST_OB_ORIGIN", null));
        // Opening it counts as shown, so leaving part way also skips the welcome next time.
        assertFalse(PineappleWelcome.shouldShowOnAppLaunch());

        boarding.findViewById(R.id.p_start_run).performClick();
        // The start button stores the p_5 string as the first answer and leaves the other four
        // unset.
        assertEquals(boarding.getString(R.string.p_5), prefs().getString(ANSWER_KEYS[0], null));
        for (int i = 1; i < ANSWER_KEYS.length; i++) assertNull(ANSWER_KEYS[i], prefs().getString(ANSWER_KEYS[i], null));
    }

    @Test
    public void offlineShowsTheNoInternetPopupRecordsNothingAndBackLeavesToTheLauncher() {
        PineappleBoardingActivityPineapple boarding = openFromWelcome();
        goOffline(boarding);

        // Offline, the start button shows the no-internet dialog and does not move on.
        boarding.findViewById(R.id.p_start_run).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PineappleRunGeneralDialogPineapple && dialog.isShowing());
        assertEquals(boarding.getString(R.string.p_no_inteenet_title),
                ((TextView) dialog.findViewById(R.id.general_dialog_title)).getText().toString());
        assertEquals(boarding.getString(R.string.p_no_internet),
                ((TextView) dialog.findViewById(R.id.general_dialog_message)).getText().toString());
        assertNull(shadowOf(boarding).getNextStartedActivity());
        dialog.dismiss();

        // Offline the answer is not recorded, so the first back leaves.
        assertNull(prefs().getString(ANSWER_KEYS[0], null));
        // With nothing recorded, one back press finishes the questionnaire and starts the
        // launcher.
        boarding.onBackPressed();
        assertTrue(boarding.isFinishing());
        assertEquals(PineappleCategories.class.getName(),
                shadowOf(boarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedFromElsewhereItShowsCloseAndBothCloseAndBackJustLeave() {
        // Any origin other than the welcome, here Settings, makes the close button visible.
        Intent intent = new Intent().putExtra("com.jalnodex.gpstracker.runningtracker.EXTRA_SCREEN_ORIGIN", "Settings");
        PineappleBoardingActivityPineapple boarding = Robolectric.buildActivity(PineappleBoardingActivityPineapple.class, intent).setup().get();
        View close = boarding.findViewById(R.id.ob_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(boarding.isFinishing());
        // Close finishes without starting the launcher or any other screen.
        assertNull(shadowOf(boarding).getNextStartedActivity());

        // A new instance is needed because the first one has already finished.
        boarding = Robolectric.buildActivity(PineappleBoardingActivityPineapple.class, intent).setup().get();
        boarding.onBackPressed();
        assertTrue(boarding.isFinishing());
        assertNull(shadowOf(boarding).getNextStartedActivity());
    }
}
