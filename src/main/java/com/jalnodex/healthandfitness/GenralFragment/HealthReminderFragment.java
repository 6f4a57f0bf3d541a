/*
 * Inflates a container layout and, on first creation only, places the running section's reminder
 * fragment in it as a child fragment.
 */
package com.jalnodex.healthandfitness.GenralFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement.PineappleAdvanceReminderFragment;
import com.jalnodex.healthandfitness.R;

/**
 * Reminders tab: hosts the running section's per-weekday reminder settings, the same fragment the
 * settings reminders screen shows, so both sections share one set of alarms.
 */
public class HealthReminderFragment extends Fragment {

    /**
     * Both arguments are unused; every caller passes empty strings.
     */
    public static HealthReminderFragment newInstance(String param1, String param2) {
        // Returns a plain instance with no arguments bundle.
        return new HealthReminderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment manager attaches the view, so attachToRoot stays false.
        return inflater.inflate(R.layout.fragment_health_reminder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A restored child fragment is brought back by the child fragment manager itself.
        if (savedInstanceState == null) {
            // State 2, as on the settings reminders screen.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.health_reminder_container, PineappleAdvanceReminderFragment.newInstance(2)).commit();
        }
    }
}
