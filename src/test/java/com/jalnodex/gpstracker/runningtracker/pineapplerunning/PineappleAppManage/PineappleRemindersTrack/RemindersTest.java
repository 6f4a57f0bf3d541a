/*
 * Exercises run reminders end to end under Robolectric: the first-run reminder screen, the
 * reminders screen opened from settings, the AlarmManager alarms both screens schedule, and the
 * notification the receiver posts when an alarm fires. The helper alarms() turns the shadow alarm
 * list into a map from weekday to trigger time. On the way it asserts that every alarm is an
 * RTC_WAKEUP broadcast to PineappleRunReminderReceiver with a request code tied to its weekday.
 * Tests can then compare the scheduled days as a sorted key string such as "[1, 3, 5]". Time
 * pickers are driven through the latest dialog, and each tap is followed by a bounded looper idle
 * so posted UI work settles. Per-day on/off state is also written to shared preferences, which the
 * last test reads back.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineapplOBReminderActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleSplashActivityPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI.PineappleSettingsRemindersActivityPineapple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Run reminders: the screen shown after a first run (weekday buttons, one time, per-day times),
 * the reminders screen of the settings, the weekly exact alarms and the reminder notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Runs the main looper for 800 ms of simulated time rather than until it is empty; the tests
     * treat that span as enough for dialogs, fragments and list rows to settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Weekday (1 = Sunday) of each scheduled reminder alarm, with its trigger time. */
    private Map<Integer, Calendar> alarms() {
        // The TreeMap keeps weekdays in ascending order, so keySet().toString() gives a stable
        // string such as "[1, 2, 5]". A second alarm on the same weekday would overwrite the first
        // entry.
        Map<Integer, Calendar> days = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(PineappleRunReminderReceiver.class.getName(), intent.getComponent().getClassName());
            // The trigger is read in the default time zone, so DAY_OF_WEEK is the local weekday on
            // which the alarm fires.
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarm.getTriggerAtMs());
            // request code 123 + weekday
            assertEquals(123 + trigger.get(Calendar.DAY_OF_WEEK), shadowOf(alarm.operation).getRequestCode());
            days.put(trigger.get(Calendar.DAY_OF_WEEK), trigger);
        }
        return days;
    }

    private static String time(Calendar c) {
        // Zero-padded 24-hour time: hour 7 and minute 45 give "07:45", the same form the screens
        // display.
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static void setTimeInPicker(int hour, int minute) {
        // Acts on whichever dialog opened last, so the caller must have just tapped a control that
        // opens the time picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.dialog_time_picker_tp);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.dialog_time_picker_btn_set).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderScreenAfterAFirstRunSetsDaysAndTime() {
        // as the summary opens it when the first run is done
        Activity screen = Robolectric.buildActivity(PineapplOBReminderActivityPineapple.class, new Intent(app, PineapplOBReminderActivityPineapple.class)).setup().get();
        idle();
        ViewGroup days = screen.findViewById(R.id.basic_reminder_btn_container);
        // Sunday, Tuesday and Thursday at 18:30 to start with
        assertTrue(((CompoundButton) days.findViewById(0)).isChecked());
        assertEquals("18:30", text(screen.getWindow().getDecorView(), R.id.basic_reminder_tv_time));
        assertEquals("[1, 3, 5]", alarms().keySet().toString());

        // Id 1 turns Monday on and id 2 turns Tuesday off, so [1, 3, 5] becomes [1, 2, 5]. Each
        // tap reschedules immediately, without pressing Set.
        days.findViewById(1).performClick();
        days.findViewById(2).performClick();
        assertEquals("[1, 2, 5]", alarms().keySet().toString());

        screen.findViewById(R.id.basic_reminder_cell_set_time).performClick();
        setTimeInPicker(7, 45);
        assertEquals("07:45", text(screen.getWindow().getDecorView(), R.id.basic_reminder_tv_time));
        // The single time applies to every enabled day.
        for (Calendar trigger : alarms().values()) assertEquals("07:45", time(trigger));

        // "advanced": a row per weekday with its own time
        screen.findViewById(R.id.basic_reminder_cell_advanced_settings).performClick();
        idle();
        RecyclerView perDay = screen.findViewById(R.id.fragment_advanced_reminder_rv);
        // Rows run Sunday first, so position 1 is Monday, and position 2 is Tuesday, which was
        // switched off above.
        View monday = perDay.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Monday", text(monday, R.id.advanced_reminder_row_tv_title));
        assertEquals("07:45", text(monday, R.id.advanced_reminder_row_single_button));
        assertTrue(((CompoundButton) monday.findViewById(R.id.advanced_reminder_row_switch)).isChecked());
        assertFalse(((CompoundButton) perDay.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.advanced_reminder_row_switch)).isChecked());
        monday.findViewById(R.id.advanced_reminder_row_single_button).performClick();
        // A per-day time moves only that row's alarm: Monday goes to 06:15 while Sunday keeps
        // 07:45.
        setTimeInPicker(6, 15);
        assertEquals("06:15", text(monday, R.id.advanced_reminder_row_single_button));
        assertEquals("06:15", time(alarms().get(Calendar.MONDAY)));
        assertEquals("07:45", time(alarms().get(Calendar.SUNDAY)));

        // Set closes the screen without starting another one and keeps the alarms as they are;
        // wasShownFirstTime is true afterwards.
        screen.findViewById(R.id.reminder_activity_set).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("[1, 2, 5]", alarms().keySet().toString());
        assertTrue(PineappleRunReminders.wasShownFirstTime());
    }

    @Test
    public void skippingOrLeavingTheReminderScreenDropsTheReminders() {
        Activity skipped = Robolectric.buildActivity(PineapplOBReminderActivityPineapple.class, new Intent(app, PineapplOBReminderActivityPineapple.class)).setup().get();
        idle();
        // Opening the screen alone has already scheduled the three default days, before any tap.
        assertEquals(3, alarms().size());
        // Skip both finishes the screen and cancels every alarm, leaving reminders off.
        skipped.findViewById(R.id.reminder_activity_skip).performClick();
        assertTrue(skipped.isFinishing());
        assertTrue(alarms().isEmpty());
        assertFalse(PineappleRunReminders.isOn());

        // back asks to press again, a second press within two seconds leaves
        Activity left = Robolectric.buildActivity(PineapplOBReminderActivityPineapple.class, new Intent(app, PineapplOBReminderActivityPineapple.class)).setup().get();
        idle();
        // No clock time passes between the two presses, so the second lands inside the two-second
        // window.
        left.onBackPressed();
        assertEquals(app.getString(R.string.press_again_to_exit_reminder), ShadowToast.getTextOfLatestToast());
        assertFalse(left.isFinishing());
        left.onBackPressed();
        assertTrue(left.isFinishing());
        // Leaving by back drops the default alarms just as Skip does.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void remindersFromSettingsFireOnTheChosenDaysAndOpenTheApp() {
        PineappleMainActivityPineapple main = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        ((ViewGroup) main.findViewById(R.id.main_activity_bottom_navigation)).getChildAt(2).performClick();
        idle();
        RecyclerView settings = main.findViewById(R.id.rv_settings_list);
        settings.findViewHolderForAdapterPosition(13).itemView.performClick();
        // Robolectric only records startActivity, so the recorded intent is replayed into a new
        // activity controller.
        Activity reminders = Robolectric.buildActivity(PineappleSettingsRemindersActivityPineapple.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Reminder", text(reminders.getWindow().getDecorView(), R.id.tv_toolbar_title));
        // Unlike the first-run screen, the settings reminders screen schedules nothing when it
        // opens.
        assertTrue(alarms().isEmpty());

        // today at 00:00 (already past, so next week) and tomorrow at the default 18:30
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Next weekday with wrap-around: Saturday 7 gives 7 % 7 + 1 = 1 (Sunday), and Monday 2
        // gives 3.
        int tomorrow = today % 7 + 1;
        RecyclerView perDay = reminders.findViewById(R.id.fragment_advanced_reminder_rv);
        // Rows run Sunday first, so weekday n sits at adapter position n - 1.
        View todayRow = perDay.findViewHolderForAdapterPosition(today - 1).itemView;
        todayRow.findViewById(R.id.advanced_reminder_row_switch).performClick();
        perDay.findViewHolderForAdapterPosition(tomorrow - 1).itemView.findViewById(R.id.advanced_reminder_row_switch).performClick();
        todayRow.findViewById(R.id.advanced_reminder_row_single_button).performClick();
        // 00:00 today is always already past, so today's alarm is expected a week from today's
        // midnight.
        setTimeInPicker(0, 0);

        Calendar nextWeek = Calendar.getInstance();
        nextWeek.set(Calendar.HOUR_OF_DAY, 0);
        nextWeek.set(Calendar.MINUTE, 0);
        nextWeek.set(Calendar.SECOND, 0);
        // The expected trigger is today at 00:00:00 plus seven INTERVAL_DAY spans. Milliseconds
        // are left as they were, hence the one-second tolerance below.
        nextWeek.setTimeInMillis(nextWeek.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
        Map<Integer, Calendar> scheduled = alarms();
        assertEquals(2, scheduled.size());
        assertEquals(nextWeek.getTimeInMillis(), scheduled.get(today).getTimeInMillis(), 1000);
        assertEquals("18:30", time(scheduled.get(tomorrow)));
        // Tomorrow at 18:30 is less than two days away whatever the current time of day.
        assertTrue(scheduled.get(tomorrow).getTimeInMillis() - System.currentTimeMillis() < AlarmManager.INTERVAL_DAY * 2);

        // the alarm goes off: the receiver posts the reminder and sets the alarms again
        ScheduledAlarm first = shadowOf(alarmManager).peekNextScheduledAlarm();
        shadowOf(alarmManager).fireAlarm(first);
        // Firing removes that alarm from the shadow, so only today's alarm is left until the
        // receiver runs.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        idle();
        assertEquals(scheduled.keySet(), alarms().keySet());
        // After the receiver runs, both weekdays are scheduled again, and tomorrow's alarm has the
        // trigger it had before firing, within one second.
        assertEquals(first.getTriggerAtMs(), alarms().get(tomorrow).getTimeInMillis(), 1000);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts the reminder under notification id 1.
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertEquals("pineapple_reminder_channel_id_01", reminder.getChannelId());
        assertEquals("Time for a run", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.reminder_notification_free_run_message), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap opens the splash, which goes on to the running main screen
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(PineappleSplashActivityPineapple.class.getName(), open.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(PineappleSplashActivityPineapple.class, open).setup().get();
        idle();
        assertEquals(PineappleMainActivityPineapple.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a day turned off loses its alarm and the next firing does not bring it back
        perDay.findViewHolderForAdapterPosition(tomorrow - 1).itemView.findViewById(R.id.advanced_reminder_row_switch).performClick();
        assertEquals("[" + today + "]", alarms().keySet().toString());
        // The only alarm left is today's; firing it early still re-arms today alone.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        idle();
        assertEquals("[" + today + "]", alarms().keySet().toString());
        assertFalse(PineappleRunTraclUtils.getSharedPreferences().getBoolean("running_reminder_day_" + tomorrow, true));
    }
}
