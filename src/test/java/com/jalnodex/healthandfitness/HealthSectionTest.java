/*
 * Drives HealthMainActivity under Robolectric, checking its bottom tabs, its workout day list and
 * its back button. Each test builds the activity with setup(), acts on a view and reads the
 * outcome through shownFragment. shownFragment runs queued main-looper work first, so asynchronous
 * fragment commits have landed before the check.
 */
package com.jalnodex.healthandfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleAdvanceReminderFragment;
import com.jalnodex.healthandfitness.GenralFragment.HealthReminderFragment;
import com.jalnodex.healthandfitness.GenralFragment.PineappleMainFragment;
import com.jalnodex.healthandfitness.GenralFragment.PineappleWorkoutFragment;
import com.jalnodex.healthandfitness.UI.HealthMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HealthSectionTest {

    /**
     * Without the idle, a transaction committed by the last tap may still be queued, and
     * findFragmentById would return the earlier fragment or null.
     */
    private static Fragment shownFragment(HealthMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Clicks the child view at index of the bottom navigation layout. It does not idle, so callers
     * read the outcome through shownFragment.
     */
    private static void tapTab(HealthMainActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(index).performClick();
    }

    @Test
    public void tabsOpenTheirFragments() {
        // setup() takes the activity through create, start, resume and visible, so the nav host
        // has already been asked for its first fragment before the first check.
        HealthMainActivity activity = Robolectric.buildActivity(HealthMainActivity.class).setup().get();
        assertTrue(shownFragment(activity) instanceof PineappleMainFragment);

        tapTab(activity, 1);
        assertTrue(shownFragment(activity) instanceof PineappleWorkoutFragment);

        tapTab(activity, 2);
        Fragment reminders = shownFragment(activity);
        assertTrue(reminders instanceof HealthReminderFragment);
        // The reminder tab nests its content, so the inner fragment is found in the child fragment
        // manager, not the activity's.
        assertTrue(reminders.getChildFragmentManager().findFragmentById(R.id.health_reminder_container)
                instanceof PineappleAdvanceReminderFragment);

        tapTab(activity, 0);
        assertTrue(shownFragment(activity) instanceof PineappleMainFragment);
    }

    @Test
    public void dayShowsItsExercisesAsRows() {
        HealthMainActivity activity = Robolectric.buildActivity(HealthMainActivity.class).setup().get();
        // The start button, not a tab, leads here; requireView throws if the fragment it shows has
        // no view.
        activity.findViewById(R.id.health_home_start).performClick();
        View workouts = shownFragment(activity).requireView();

        ListView days = workouts.findViewById(R.id.health_days_list);
        // A null view and id 0 are enough to reach the list's item click listener for position 0,
        // the first day.
        days.performItemClick(null, 0, 0);
        RecyclerView rows = workouts.findViewById(R.id.health_day_exercises);
        // A RecyclerView only adds row views during layout, so it is measured and laid out by
        // hand. The 5000 px height leaves room for every row to be bound at once.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);

        assertEquals("Day 1", ((TextView) workouts.findViewById(R.id.health_workout_title)).getText().toString());
        assertEquals(6, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("JUMPING JACKS", ((TextView) first.findViewById(R.id.exerciseName)).getText().toString());
        assertEquals("x20", ((TextView) first.findViewById(R.id.rotation)).getText().toString());
        View plank = rows.getChildAt(4);
        assertEquals("PLANK", ((TextView) plank.findViewById(R.id.exerciseName)).getText().toString());
        assertEquals("30s", ((TextView) plank.findViewById(R.id.rotation)).getText().toString());
        // The row at index 5 is counted among the six, yet its card is hidden.
        assertEquals(View.GONE, rows.getChildAt(5).findViewById(R.id.cardViewInRecycler).getVisibility());

        // The first frame shows, and a second later the next one.
        GradientDrawable frame = (GradientDrawable) ((ImageView) first.findViewById(R.id.animation)).getDrawable();
        assertEquals(0xFFE53935, frame.getColor().getDefaultColor());
        // idleFor moves the looper clock on by 1000 ms and runs what was posted for that time. The
        // drawable is fetched again because the ImageView then holds a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        frame = (GradientDrawable) ((ImageView) first.findViewById(R.id.animation)).getDrawable();
        assertEquals(0xFF1E88E5, frame.getColor().getDefaultColor());
    }

    @Test
    public void backReturnsToTheLauncher() {
        HealthMainActivity activity = Robolectric.buildActivity(HealthMainActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(PineappleCategories.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
