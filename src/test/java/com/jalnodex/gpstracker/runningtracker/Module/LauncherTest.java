/*
 * Drives the launcher activity in Robolectric: it taps the two section images and follows each
 * started intent by building the next activity from it, then works through the exit dialog that
 * back opens. The tap helper clicks a view, drains the main looper so posted work runs, and
 * returns the next queued start, which it removes from the shadow's queue. exitStatusOf lets a
 * test see a call to System.exit by swapping in a SecurityManager for the length of one action.
 */
package com.jalnodex.gpstracker.runningtracker.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleBoardingActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleWelcome;
import com.jalnodex.healthandfitness.UI.HealthMainActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * The launcher: its two sections and its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, so a caller that reads getComponent fails right
        // there.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity launcher() {
        // setup runs create, start and resume, and each call makes a new launcher instance.
        return Robolectric.buildActivity(PineappleCategories.class).setup().get();
    }

    @Test
    public void sectionsOpenFromTheLauncher() {
        // First time: running leads to the welcome screen, which leads on to the questionnaire.
        Activity launcher = launcher();
        Intent welcome = tap(launcher, R.id.running_img);
        assertEquals(PineappleWelcome.class.getName(), welcome.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        Activity welcomeScreen = Robolectric.buildActivity(PineappleWelcome.class, welcome).setup().get();
        Intent boarding = tap(welcomeScreen, R.id.welcome_start_btn);
        // The next tap depends on this step: the running image leads to the main screen only after
        // this questionnaire activity has been set up within the same test.
        Robolectric.buildActivity(PineappleBoardingActivityPineapple.class, boarding).setup();

        // Once the questionnaire was shown, running opens the running main screen.
        Intent main = tap(launcher(), R.id.running_img);
        assertEquals(PineappleMainActivityPineapple.class.getName(), main.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(PineappleMainActivityPineapple.class, main).setup().get()
                .findViewById(R.id.main_fragment_rv));

        launcher = launcher();
        Intent workout = tap(launcher, R.id.workout_img);
        assertEquals(HealthMainActivity.class.getName(), workout.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        Robolectric.buildActivity(HealthMainActivity.class, workout).setup();
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity launcher = launcher();
        launcher.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.GifImageView)).getDrawable());

        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        // No only dismisses the dialog, and the launcher keeps running.
        assertFalse(launcher.isFinishing());

        // Rate: the store app's page, or the web page where no store app is installed.
        String id = "id=" + RuntimeEnvironment.getApplication().getPackageName();
        launcher.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnrate).performClick();
        // Activity resolution is not checked yet, so the store-app intent is recorded as started
        // even though nothing could handle it.
        assertEquals(Uri.parse("market://details?" + id), shadowOf(launcher).getNextStartedActivity().getData());
        // From here startActivity throws when no activity matches, so the store-app intent fails
        // and the screen must fall back to the web address; the browser entry registered below is
        // what lets that second intent resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // The same latest dialog is clicked again, and back is not pressed a second time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnrate).performClick();
        assertEquals(web.getData(), shadowOf(launcher).getNextStartedActivity().getData());

        // Yes closes the launcher and ends the process.
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(Integer.valueOf(1), exitStatusOf(() -> last.findViewById(R.id.btnyes).performClick()));
        assertFalse(last.isShowing());
        assertTrue(launcher.isFinishing());
    }

    /** Runs the action with System.exit turned into an exception, and gives the status it asked for. */
    @SuppressWarnings("removal")
    private static Integer exitStatusOf(Runnable action) {
        // A one-element array lets the anonymous SecurityManager write the status that the
        // enclosing method returns.
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        try {
            System.setSecurityManager(new SecurityManager() {
                // Both permission checks allow everything, so only exit is blocked and the rest of
                // the action runs as it would without a manager.
                @Override public void checkPermission(Permission perm) { }
                @Override public void checkPermission(Permission perm, Object context) { }
                @Override public void checkExit(int code) {
                    status[0] = code;
                    // Throwing here stops the exit before the process ends; the exception travels
                    // out of performClick to the catch below.
                    throw new SecurityException("exit " + code);
                }
            });
        } catch (UnsupportedOperationException e) {
            // Newer JDKs refuse to install a SecurityManager unless started to allow it, and in
            // that case the test is marked skipped instead of failed.
            Assume.assumeNoException("this JDK cannot stop System.exit", e);
        }
        try {
            action.run();
        } catch (SecurityException expected) {
            // the exit asked for
        } finally {
            // Restored in finally so that later tests run with whatever manager was there before.
            System.setSecurityManager(previous);
        }
        // Stays null if the action never called exit, which makes the caller's assertEquals fail.
        return status[0];
    }
}
