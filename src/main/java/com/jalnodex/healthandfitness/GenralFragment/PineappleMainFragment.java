/*
 * Inflates the home layout and wires its start button to mark the workouts tab in the activity's
 * bottom navigation and load a new workouts fragment through the activity.
 */
package com.jalnodex.healthandfitness.GenralFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.jalnodex.healthandfitness.R;
import com.jalnodex.healthandfitness.UI.HealthMainActivity;

/**
 * Home tab: a short intro and a button that opens the workouts tab.
 */
public class PineappleMainFragment extends Fragment {

    /**
     * Not saved in any state; after recreation newInstance is not called, so it is null until
     * onCreateView fills it from getActivity.
     */
    private HealthMainActivity activity;

    /**
     * The two strings are unused; every caller passes empty strings. The activity is kept to load
     * the workouts fragment into its container.
     */
    public static PineappleMainFragment newInstance(String param1, String param2, HealthMainActivity activity) {
        PineappleMainFragment fragment = new PineappleMainFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (activity == null) {
            // The cast throws ClassCastException if the host is not a HealthMainActivity.
            activity = (HealthMainActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_health_home, container, false);
        view.findViewById(R.id.health_home_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the workouts tab (id 1) as the shown one, as a tap on it would.
                ((MeowBottomNavigation) activity.findViewById(R.id.bottom_navigation)).show(1, true);
                // Each tap loads a new workouts fragment.
                activity.loadFragmentworkout(PineappleWorkoutFragment.newInstance("", ""));
            }
        });
        return view;
    }
}
