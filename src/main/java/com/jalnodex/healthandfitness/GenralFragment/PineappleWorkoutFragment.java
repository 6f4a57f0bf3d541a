/*
 * Turns the static arrays into the screen's data: each row of DAY_CYCLES becomes one labelled day
 * in the list, and a tap hides the list, shows the RecyclerView and gives it a new adapter of
 * WorkoutItems built by getDayItems for that row.
 */
package com.jalnodex.healthandfitness.GenralFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.healthandfitness.GenralPineappleModel.WorkoutItem;
import com.jalnodex.healthandfitness.PineappleAdapters.SpecificDayAdapter;
import com.jalnodex.healthandfitness.R;

import java.util.ArrayList;

/**
 * Workouts tab: lists the workout days; tapping a day replaces the list with that day's exercises.
 */
public class PineappleWorkoutFragment extends Fragment {

    /**
     * Every day runs the same exercises, in this order; a plank count is seconds, the others are
     * repeats. Each row of DAY_CYCLES is one day.
     */
    private static final String[] EXERCISES = {"jumping_jacks", "squats", "push_ups", "crunches", "plank"};
    /**
     * Row i holds the two frames for EXERCISES[i], so the two arrays must stay in the same order
     * and length.
     */
    private static final int[][] FRAMES = {
            {R.drawable.exc_jumping_jacks_1, R.drawable.exc_jumping_jacks_2},
            {R.drawable.exc_squats_1, R.drawable.exc_squats_2},
            {R.drawable.exc_push_ups_1, R.drawable.exc_push_ups_2},
            {R.drawable.exc_crunches_1, R.drawable.exc_crunches_2},
            {R.drawable.exc_plank_1, R.drawable.exc_plank_2}};
    /**
     * The number of rows is the number of days listed; each row needs EXERCISES.length counts, or
     * getDayItems throws ArrayIndexOutOfBoundsException. For example, day 2 (row 1) gives 10
     * push-ups and a 40-second plank.
     */
    private static final int[][] DAY_CYCLES = {
            {20, 12, 8, 12, 30},
            {25, 15, 10, 15, 40},
            {30, 20, 12, 20, 60}};

    /**
     * Both arguments are unused; every caller passes empty strings.
     */
    public static PineappleWorkoutFragment newInstance(String param1, String param2) {
        return new PineappleWorkoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_workout, container, false);
        final TextView title = view.findViewById(R.id.health_workout_title);
        final ListView daysList = view.findViewById(R.id.health_days_list);
        final RecyclerView exercisesList = view.findViewById(R.id.health_day_exercises);

        final String[] days = new String[DAY_CYCLES.length];
        for (int i = 0; i < days.length; i++) {
            // Labels are 1-based while positions stay 0-based, so position 0 reads "Day 1" if the
            // format string puts the number there.
            days[i] = getString(R.string.health_day, i + 1);
        }
        daysList.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, days));
        daysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                title.setText(days[position]);
                daysList.setVisibility(View.GONE);
                exercisesList.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are set on every tap, replacing any earlier
                // day's content.
                exercisesList.setLayoutManager(new LinearLayoutManager(getContext()));
                exercisesList.setAdapter(new SpecificDayAdapter(getContext(), days[position], getDayItems(position),
                        getResources().getDisplayMetrics().widthPixels));
            }
        });
        return view;
    }

    private static ArrayList<WorkoutItem> getDayItems(int day) {
        ArrayList<WorkoutItem> items = new ArrayList<>();
        for (int i = 0; i < EXERCISES.length; i++) {
            // FRAMES[i] is passed as the same array object, so every day's item for an exercise
            // shares it.
            items.add(new WorkoutItem(EXERCISES[i], DAY_CYCLES[day][i], FRAMES[i]));
        }
        return items;
    }
}
