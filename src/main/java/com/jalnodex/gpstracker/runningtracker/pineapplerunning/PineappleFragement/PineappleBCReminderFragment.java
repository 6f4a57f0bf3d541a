/*
 * Builds a run-reminder screen with a time row, an advanced-settings row and seven day toggles,
 * starting from the time stored in PineappleRunReminders. The time is kept in reminderTime as
 * milliseconds since midnight, shown as HH:MM, and changed through a time-picker dialog. Each
 * toggle change sets or cancels that one day's alarm. Each time change re-sends every day, using
 * the on/off state held in the days list. Advanced-settings clicks go to the host activity, but
 * only when it implements OnPNFragmentInteractionListener.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack.PineappleRunReminders;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog.RunReminderTimePickerDialogPineapple;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lives for one view hierarchy. The days list and the checkbox ids are created together in
 * setupDaysButtons, so they only stay aligned if that method runs once per view.
 */
public class PineappleBCReminderFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One wrapper per button, in button order, so a checkbox id doubles as its index here.
     */
    private ArrayList<PNDayWrapper> days;
    private LinearLayout daysContainer;
    public TextView timeLabel;
    /**
     * Milliseconds from midnight, for example 27,900,000 for 07:45.
     */
    public long reminderTime;

    private OnPNFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pineapple_fragment_basic_reminder, container, false);
        view.findViewById(R.id.basic_reminder_cell_set_time).setOnClickListener(this);
        TextView subtitle = view.findViewById(R.id.basic_reminder_subtitle);
        if (PineappleRunReminders.wasShownFirstTime()) {
            subtitle.setText(R.string.reminder_will_include);
        }
        daysContainer = view.findViewById(R.id.basic_reminder_btn_container);
        timeLabel = view.findViewById(R.id.basic_reminder_tv_time);
        view.findViewById(R.id.basic_reminder_cell_advanced_settings).setOnClickListener(this);
        reminderTime = PineappleRunReminders.getReminderTime(0);
        // Splits the stored milliseconds into whole hours and leftover minutes. With 27,900,000,
        // hrs is 7, 25,200,000 is taken off, and 2,700,000 gives 45 minutes.
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(reminderTime);
        int min = (int)TimeUnit.MILLISECONDS.toMinutes(reminderTime - TimeUnit.HOURS.toMillis(hrs));
        timeLabel.setText(getTimeLabelString(hrs, min));
        // Must follow the reminderTime read, because building the buttons ends by applying that
        // time to every day.
        setupDaysButtons(getActivity(), daysContainer);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without the interface are accepted, and the advanced-settings click then does
        // nothing.
        if (context instanceof OnPNFragmentInteractionListener) {
            mListener = (OnPNFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so a detached activity isn't called back.
        mListener = null;
    }

    private void setupDaysButtons(Context context, LinearLayout daysContainer) {
        days = new ArrayList<>();
        // Sunday, Tuesday and Thursday start on, and the matching alarms are scheduled once the
        // loop finishes.
        days.add(new PNDayWrapper("S", 1, true));
        days.add(new PNDayWrapper("M", 2, false));
        days.add(new PNDayWrapper("T", 3, true));
        days.add(new PNDayWrapper("W", 4, false));
        days.add(new PNDayWrapper("T", 5, true));
        days.add(new PNDayWrapper("F", 6, false));
        days.add(new PNDayWrapper("S", 7, false));
        for (int i = 0; i < days.size(); i++) {
            final PNDayWrapper day = days.get(i);
            final AppCompatCheckBox b = new AppCompatCheckBox(context);
            // The id is the index into days, which updateCheckbox uses to find the wrapper.
            b.setId(i);
            b.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.reminder_day_btn_size), context.getResources().getDimensionPixelSize(R.dimen.reminder_day_btn_size)));
            b.setGravity(Gravity.CENTER);
            b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            b.setTypeface(ResourcesCompat.getFont(context, R.font.pineapple_ubuntu_medium));
            b.setText(day.name);
            b.setAllCaps(true);
            b.setTextColor(ContextCompat.getColor(context, day.isOn ? R.color.grey_35 : R.color.grey_87));
            b.setButtonDrawable(R.drawable.pineapple_reminder_day_btn);
            b.setBackgroundResource(R.drawable.pineapple_reminder_day_btn);
            // Set before the listener is attached, so this initial state doesn't trigger
            // updateCheckbox and its alarm calls.
            b.setChecked(day.isOn);
            b.setOnCheckedChangeListener(this);

            daysContainer.addView(b);
            // A weight-1 spacer goes only between buttons, so the leftover width is shared evenly
            // in the six gaps and none is added after the last button.
            if (i != days.size() - 1) {
                Space s = new Space(context);
                s.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                daysContainer.addView(s);
            }
        }
        // This runs right after the buttons are built. It applies the time read into reminderTime
        // to every day that starts on and turns off the others.
        updateTimeForAll(reminderTime);
    }

    private void updateCheckbox(Context context, int id, boolean checked) {
        // Searches only daysContainer. The id is a small index, so a wider search could match
        // another view.
        CheckBox cb = daysContainer.findViewById(id);

        cb.setTextColor(ContextCompat.getColor(context, checked ? R.color.grey_35 : R.color.grey_87));

        PNDayWrapper day = days.get(id);
        if (day != null) {
            // Stores the new state so later calls to updateTimeForAll treat this day the same way.
            day.isOn = checked;
            if (checked) {
                // Uses the current reminderTime, so a newly enabled day gets the time already
                // shown in the label.
                PineappleRunReminders.setDayAlarm(getActivity(), day.dayOfWeek, reminderTime);
            } else {
                PineappleRunReminders.setDayOff(getActivity(), day.dayOfWeek);
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        updateCheckbox(getActivity(), compoundButton.getId(), checked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.basic_reminder_cell_set_time) {
            openTimerPickerDialog();
        }
        if (view.getId() == R.id.basic_reminder_cell_advanced_settings) {
            if (mListener != null) {
                mListener.advancedClicked();
            }
        }
    }

    /**
     * Does nothing until setupDaysButtons has built the list. It is public, so it may be called
     * before the view exists.
     */
    public void updateTimeForAll(long reminderTime) {
        if (days != null) {
            for (PNDayWrapper day : days) {
                if (day.isOn) {
                    PineappleRunReminders.setDayAlarm(getActivity(), day.dayOfWeek, reminderTime);
                } else {
                    PineappleRunReminders.setDayOff(getActivity(), day.dayOfWeek);
                }
            }
        }
    }

    private void openTimerPickerDialog() {

        // Converts the stored time back to hours and minutes so the dialog opens on the current
        // value.
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(reminderTime);
        int min = (int)TimeUnit.MILLISECONDS.toMinutes(reminderTime - TimeUnit.HOURS.toMillis(hrs));
        RunReminderTimePickerDialogPineapple timerPicker = new RunReminderTimePickerDialogPineapple(this.getActivity(), new TrackTimerPickerSetListener() {
            @Override
            public void updateTime(int hrs, int min) {
                // For example, 6 and 30 give 21,600,000 plus 1,800,000, which is 23,400,000 ms.
                // The label and all alarms are then updated to match.
                reminderTime = TimeUnit.HOURS.toMillis(hrs) + TimeUnit.MINUTES.toMillis(min);
                timeLabel.setText(getTimeLabelString(hrs, min));
                updateTimeForAll(reminderTime);
            }
        }, hrs, min);
        timerPicker.setTitle(R.string.reminder_set_time);
        timerPicker.show();
    }

    public interface TrackTimerPickerSetListener {
        void updateTime(int hours, int minuts);
    }

    public interface OnPNFragmentInteractionListener {
        void advancedClicked();
    }

    private class PNDayWrapper {
        String name;
        int dayOfWeek;
        boolean isOn;

        PNDayWrapper(String name, int dayOfWeek, boolean isOn) {
            this.name = name;
            this.dayOfWeek = dayOfWeek;
            this.isOn = isOn;
        }
    }

    public String getTimeLabelString(int hr, int min){
        // Zero-pads both parts, so 7 and 5 become "07:05".
        return String.format("%02d:%02d",hr,min);
    }
}
