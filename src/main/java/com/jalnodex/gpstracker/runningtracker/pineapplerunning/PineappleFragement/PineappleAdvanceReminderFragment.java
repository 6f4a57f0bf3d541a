/*
 * Lists the seven weekdays, each with a switch that turns that day's reminder on or off and a time
 * button that opens a picker to change the reminder time. getCellsData builds the row state once
 * from PineappleRunReminders, and each switch toggle or picked time is written straight back
 * through setDayAlarm or setDayOff before the row is restyled. A time button responds only while
 * reminders are on overall and that day is enabled. The fragmentState passed to newInstance
 * decides whether edits mark reminderWasSet, and only the value 2 does.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack.PineappleRunReminders;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunReminderTimePickerDialogPineapple;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The advanced fragment
 */

public class PineappleAdvanceReminderFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores fragmentState and onCreateView reads it back.
     */
    private final static String FRAGMENT_STATE = "advanced_reminder_fragment_state";

    /**
     * Copied from the arguments in onCreateView; when it is 2, any toggle or time change sets
     * reminderWasSet.
     */
    public int fragmentState;

    /**
     * Set to true by a switch toggle or a picked time while fragmentState is 2, and cleared again
     * in onDestroy.
     */
    public boolean reminderWasSet;

    public static PineappleAdvanceReminderFragment newInstance(int fragmentState) {
        // The state travels in the arguments Bundle, which the framework restores along with the
        // fragment.
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_STATE, fragmentState);
        PineappleAdvanceReminderFragment fragment = new PineappleAdvanceReminderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, fragmentState keeps its default of 0, so edits never set
        // reminderWasSet.
        if (getArguments() != null) {
            fragmentState = getArguments().getInt(FRAGMENT_STATE);
        }

        View view = inflater.inflate(R.layout.pineapple_fragment_advanced_reminder, container, false);
        RecyclerView mRecycler = view.findViewById(R.id.fragment_advanced_reminder_rv);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycler.setAdapter(new PNReminderAdapter());

        return view;
    }

    @Override
    public void onDestroy() {
        if (reminderWasSet) {
            reminderWasSet = !reminderWasSet;
        }
        super.onDestroy();
    }

    /**
     * Splits milliseconds into whole hours and the minutes left over, with seconds dropped. For
     * example, 5,400,000 ms gives 1 hour, 1,800,000 ms remaining, 30 minutes, and the label
     * "01:30".
     */
    public String getTimeLabelString(long time) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time - TimeUnit.HOURS.toMillis(hours));
        return String.format("%02d:%02d", hours, minutes);
    }

    private class PNReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Built once when the adapter is created; switch toggles change the enabled flags in this
         * list directly.
         */
        public ArrayList<PNReminderCellData> mList;

        PNReminderAdapter() {
            mList = getCellsData();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PNItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pineapple_advance_reminder_fragment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PNReminderCellData data = mList.get(position);
            PNItemViewHolder pnItemViewHolder = (PNItemViewHolder) holder;
            pnItemViewHolder.rowTitle.setText(mList.get(position).title);
            // The switch shows the stored on/off state of the day, while styleRow uses the enabled
            // flag held in the list.
            pnItemViewHolder.switchCompat.setChecked(PineappleRunReminders.isDayOn(data.dayOfWeek));
            // Runs after rowTitle.setText so that a recycled holder passes this day's name, not
            // the old one, as the picker title.
            pnItemViewHolder.setCenterButtonClickListener(data.dayOfWeek);

            styleRow((PNItemViewHolder)
                    holder, data);

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Each instance is tied to one day and one time label. It opens the picker with the stored
         * time and receives the chosen time back through updateTime.
         */
        private class PNCellClickListenerTrack implements View.OnClickListener, PineappleBCReminderFragment.TrackTimerPickerSetListener {

            private String title;
            private int dayOfWeek;
            private TextView textView;

            PNCellClickListenerTrack(String title, int dayOfWeek, TextView textView) {
                this.title = title;
                this.dayOfWeek = dayOfWeek;
                this.textView = textView;
            }

            @Override
            public void onClick(View view) {
                // Converts the stored milliseconds back into an hour and a minute to preset the
                // picker. For example, 25,500,000 ms gives hour 7, and the remaining 300,000 ms
                // gives minute 5.
                long time = PineappleRunReminders.getReminderTime(this.dayOfWeek);
                int hoursOfTime = (int) TimeUnit.MILLISECONDS.toHours(time);
                int minutesOfTime = (int) TimeUnit.MILLISECONDS.toMinutes(time - TimeUnit.HOURS.toMillis(hoursOfTime));

                RunReminderTimePickerDialogPineapple timePickerDialogPineapple = new RunReminderTimePickerDialogPineapple(getContext(), this, hoursOfTime, minutesOfTime);
                timePickerDialogPineapple.setTitle(title);
                timePickerDialogPineapple.show();
            }

            @Override
            public void updateTime(int hour, int minutes) {
                // Rebuilds milliseconds from the picked values, so 7:05 becomes 25,200,000 +
                // 300,000 = 25,500,000 ms and is shown as "07:05".
                long time = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes);
                textView.setText(getTimeLabelString(time));
                if (fragmentState == 2) {
                    reminderWasSet = true;
                }
                // Saves the new time for this day through setDayAlarm after the label has been
                // updated.
                PineappleRunReminders.setDayAlarm(getActivity(), dayOfWeek, time);

            }
        }

        /**
         * Builds one row per day, with dayOfWeek running from 1 for Sunday to 7 for Saturday. Each
         * enabled flag is a snapshot of isDayOn taken when the adapter is built.
         */
        private ArrayList<PNReminderCellData> getCellsData() {

            ArrayList<PNReminderCellData> mList = new ArrayList<>();

            PNReminderCellData reminderCellDataOne = new PNReminderCellData();
            reminderCellDataOne.title = getString(R.string.sunday);
            reminderCellDataOne.dayOfWeek = 1;
            reminderCellDataOne.enabled = PineappleRunReminders.isDayOn(1);
            mList.add(reminderCellDataOne);

            PNReminderCellData reminderCellDataTwo = new PNReminderCellData();
            reminderCellDataTwo.title = getString(R.string.monday);
            reminderCellDataTwo.dayOfWeek = 2;
            reminderCellDataTwo.enabled = PineappleRunReminders.isDayOn(2);
            mList.add(reminderCellDataTwo);

            PNReminderCellData advanceCellsThree = new PNReminderCellData();
            advanceCellsThree.title = getString(R.string.tuesday);
            advanceCellsThree.dayOfWeek = 3;
            advanceCellsThree.enabled = PineappleRunReminders.isDayOn(3);
            mList.add(advanceCellsThree);

            PNReminderCellData advanceCellsFour = new PNReminderCellData();
            advanceCellsFour.title = getString(R.string.wednesday);
            advanceCellsFour.dayOfWeek = 4;
            advanceCellsFour.enabled = PineappleRunReminders.isDayOn(4);
            mList.add(advanceCellsFour);

            PNReminderCellData advanceCellsFive = new PNReminderCellData();
            advanceCellsFive.title = getString(R.string.thursday);
            advanceCellsFive.dayOfWeek = 5;
            advanceCellsFive.enabled = PineappleRunReminders.isDayOn(5);
            mList.add(advanceCellsFive);

            PNReminderCellData advanceCellsSix = new PNReminderCellData();
            advanceCellsSix.title = getString(R.string.friday);
            advanceCellsSix.dayOfWeek = 6;
            advanceCellsSix.enabled = PineappleRunReminders.isDayOn(6);
            mList.add(advanceCellsSix);

            PNReminderCellData advanceCellsSeven = new PNReminderCellData();
            advanceCellsSeven.title = getString(R.string.saturday);
            advanceCellsSeven.dayOfWeek = 7;
            advanceCellsSeven.enabled = PineappleRunReminders.isDayOn(7);
            mList.add(advanceCellsSeven);

            return mList;
        }

        /**
         * Refreshes the time label from storage and gates the button. It is yellow and clickable
         * only when reminders are on overall and this day is enabled, and black and not clickable
         * otherwise.
         */
        public void styleRow(PNItemViewHolder pnItemViewHolder, PNReminderCellData data) {
            pnItemViewHolder.rowButton.setText(getTimeLabelString(PineappleRunReminders.getReminderTime(data.dayOfWeek)));

            pnItemViewHolder.rowButton.setTextColor(ContextCompat.getColor(pnItemViewHolder.rowButton.getContext(),
                    PineappleRunReminders.isOn() && data.enabled ? R.color.yellowcolor : R.color.black));
            pnItemViewHolder.rowButton.setPadding(0, OpenUtils.dpToPix(getContext(), 6), 0, OpenUtils.dpToPix(getContext(), 6));
            pnItemViewHolder.rowButton.setBackgroundResource(R.drawable.pn_set_single_btn);
            pnItemViewHolder.rowButton.setClickable(PineappleRunReminders.isOn() && data.enabled);

            // A disabled day dims both the title and the time to half opacity, whatever the
            // overall reminder setting is.
            pnItemViewHolder.rowButton.setAlpha(data.enabled ? 1 : 0.5f);
            pnItemViewHolder.rowTitle.setAlpha(data.enabled ? 1 : 0.5f);

        }

        /**
         * The holder is its own switch listener, attached once in the constructor, and finds its
         * row data by its current adapter position.
         */
        private class PNItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {


            public SwitchCompat switchCompat;
            public TextView rowTitle;
            public TextView rowButton;

            PNItemViewHolder(View view) {
                super(view);
                switchCompat = view.findViewById(R.id.advanced_reminder_row_switch);
                rowTitle = view.findViewById(R.id.advanced_reminder_row_tv_title);
                rowButton = view.findViewById(R.id.advanced_reminder_row_single_button);
                switchCompat.setOnCheckedChangeListener(this);
            }


            public void setCenterButtonClickListener(int dayOfWeek) {
                // A new click listener is created on each bind, so the title, day and label it
                // holds always match the row currently bound to this holder.
                PNCellClickListenerTrack pnCellClickListenerTrack = new PNCellClickListenerTrack(rowTitle.getText().toString(), dayOfWeek, rowButton);
                rowButton.setOnClickListener(pnCellClickListenerTrack);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getAdapterPosition can be NO_POSITION while a layout is pending, in which case
                // the change is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final PNReminderCellData data = mList.get(position);
                // The in-memory flag is updated first so that styleRow below uses the new state.
                data.enabled = isChecked;

                if (fragmentState == 2) {
                    reminderWasSet = true;
                }
                // Turning a day on reschedules it at its stored time, and turning it off cancels
                // it through setDayOff.
                if (isChecked) {
                    PineappleRunReminders.setDayAlarm(getActivity(), data.dayOfWeek,
                            PineappleRunReminders.getReminderTime(data.dayOfWeek));
                } else {
                    PineappleRunReminders.setDayOff(getActivity(), data.dayOfWeek);
                }
                styleRow(this, data);
            }

        }
    }

    /**
     * One weekday row: its day number, its displayed name and whether its reminder is enabled.
     */
    private class PNReminderCellData {
        public int dayOfWeek;
        public boolean enabled;
        public String title;
    }

}
