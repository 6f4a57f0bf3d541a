/*
 * Stores weekly run reminders per weekday in shared preferences and keeps one exact, one-shot
 * alarm for each enabled day, each firing PineappleRunReminderReceiver. Each day has an on flag
 * and a time of day in milliseconds since midnight, keyed by its Calendar day number. setDayAlarm
 * writes both values and setDayOff clears the flag. Because the alarms do not repeat, the receiver
 * calls rescheduleDayAlarms after each firing to arm the next occurrence of every enabled day. The
 * class also keeps first-time prompt flags and, on app launch, a flag marking whether today's
 * reminder window is still open.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class PineappleRunReminders {

    private static final String PREFS_PREFIX_REMINDER_DAY = "running_reminder_day_";
    private static final String PREFS_PREFIX_REMINDER_TIME = "running_reminder_time_";
    private static final String PREFS_FIRST_TIME_SHOWN = "running_first_time_shown";
    public static final String PREF_IS_REMINDER_SESSION = "pref_is_reminder_session";
    private static final String PREFS_FIRST_TIME_SHOWN_END_WORKOUT = "running_first_time_shown_end_workout";

    /**
     * 18:30 as milliseconds from midnight: 18 h plus 30 min is 66,600,000 ms. Used whenever a day
     * has no stored time.
     */
    public static final long DEFAULT_REMINDER_TIME = TimeUnit.HOURS.toMillis(18) + TimeUnit.MINUTES.toMillis(30);
    /**
     * One week, 604,800,000 ms, added when this week's slot has already passed.
     */
    private static final long REPEAT_INTERVAL = AlarmManager.INTERVAL_DAY * 7;

    /**
     * Calendar.SUNDAY through SATURDAY are 1 to 7, so the request codes built from them run from
     * 124 to 130, one per day.
     */
    private static final int DAYS[] = new int[]{Calendar.SUNDAY, Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
            Calendar.SATURDAY};

    @SuppressWarnings("WeakerAccess")
    public PineappleRunReminders() {

    }

    /**
     * Base request code. Adding the day number gives each weekday its own PendingIntent, so
     * cancelling one day leaves the others armed.
     */
    private static int request_code = 123;

    /**
     * timeMillis is a time of day measured from midnight. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent with the same code, so calling this again for a day moves its alarm rather
     * than adding a second one.
     */
    public static void setDayAlarm(Context context, int day, long timeMillis) {
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(),
                request_code + day, new Intent(context.getApplicationContext(),
                        PineappleRunReminderReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);

        Date date = new Date();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        // setup in java calendar
        int realHour = (int) TimeUnit.MILLISECONDS.toHours(timeMillis);
        // Splits the time of day into hour and minute: 66,600,000 ms gives 18 h, leaving 1,800,000
        // ms, which is 30 minutes.
        long timeMillisLeft = timeMillis - TimeUnit.HOURS.toMillis(realHour);
        int realMinute = (int) TimeUnit.MILLISECONDS.toMinutes(timeMillisLeft);
        int realHour24 = realHour;
        // Moves the calendar to the given weekday within the current week, which may fall before
        // today.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, realHour24);
        calendar.set(Calendar.MINUTE, realMinute);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // contains a past date. need to setup for next week
        if (startTime <= System.currentTimeMillis()) {
            // For example, on a Wednesday a Monday 18:30 slot lands two days back and becomes next
            // Monday. A slot for today whose time has already passed also moves a week ahead.
            startTime += REPEAT_INTERVAL;
        }

        // create alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Exact and allowed while idle, so the reminder fires at the set minute. It fires once
            // and relies on the receiver to re-arm it.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pi);
        }

        // enable day
        PineappleRunTraclUtils.writeToPreference(PREFS_PREFIX_REMINDER_DAY + String.valueOf(day), true);
        // store day time
        PineappleRunTraclUtils.writeToPreference(PREFS_PREFIX_REMINDER_TIME + String.valueOf(day), timeMillis);
    }

    /**
     * Walks all seven days, re-arming enabled ones with their stored time and cancelling the rest,
     * so the armed alarms match the preferences.
     */
    public static void rescheduleDayAlarms(Context context) {
        // set next alarm
        for (int day : DAYS) {
            if (isDayOn(day)) {
                setDayAlarm(context, day, getReminderTime(day));
            } else {
                setDayOff(context, day);
            }
        }
    }

    public static long getReminderTime(int day) {
        SharedPreferences prefs = PineappleRunTraclUtils.getSharedPreferences();
        return prefs.getLong(PREFS_PREFIX_REMINDER_TIME + String.valueOf(day), DEFAULT_REMINDER_TIME);
    }

    /**
     * Turns every day off and resets its stored time to 18:30, so a day enabled later starts from
     * the default.
     */
    public static void cancelAlarms(Context context) {
        for (int day : DAYS) {
            setDayOff(context, day);
            PineappleRunTraclUtils.writeToPreference(PREFS_PREFIX_REMINDER_TIME + String.valueOf(day),
                    DEFAULT_REMINDER_TIME);
        }
    }

    /**
     * Builds a PendingIntent with the same request code and component that setDayAlarm used, so
     * AlarmManager.cancel matches that alarm. The stored time is kept.
     */
    public static void setDayOff(Context context, int day) {
        PendingIntent pi = PendingIntent.getBroadcast(context, request_code + day,
                new Intent(context, PineappleRunReminderReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        pi.cancel();
        PineappleRunTraclUtils.writeToPreference(PREFS_PREFIX_REMINDER_DAY + String.valueOf(day), false);
    }

    public static boolean isDayOn(int day) {
        SharedPreferences prefs = PineappleRunTraclUtils.getSharedPreferences();
        return prefs.getBoolean(PREFS_PREFIX_REMINDER_DAY + String.valueOf(day), false);
    }

    /**
     * True when at least one weekday is enabled.
     */
    public static boolean isOn() {
        for (int day : DAYS) {
            if (isDayOn(day)) return true;
        }
        return false;
    }

    public static boolean wasShownFirstTime() {
        SharedPreferences prefs = PineappleRunTraclUtils.getSharedPreferences();
        return prefs.getBoolean(PREFS_FIRST_TIME_SHOWN, false);
    }

    public static void setWasShownFirstTime(boolean seen) {
        PineappleRunTraclUtils.writeToPreference(PREFS_FIRST_TIME_SHOWN, seen);
    }

    /**
     * True only while no day is enabled and setDontShowAtEndWorkout has not yet been called.
     */
    public static boolean shouldShowAtEndWorkout() {
        return !isOn() && !PineappleRunTraclUtils.getSharedPreferences().getBoolean(PREFS_FIRST_TIME_SHOWN_END_WORKOUT, false);
    }

    public static void setDontShowAtEndWorkout() {
        PineappleRunTraclUtils.writeToPreference(PREFS_FIRST_TIME_SHOWN_END_WORKOUT,
                true);
    }

    /**
     * Sets PREF_IS_REMINDER_SESSION for today. It is true when today is enabled and now is no
     * later than one hour after today's reminder time, which includes any time before the
     * reminder. With an 18:30 reminder, launching at 10:00 or at 19:15 gives true, and at 19:45
     * gives false.
     */
    public static void onAppLaunch() {
        // is it today with pending reminder?
        boolean reminderSession = false;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        if (isDayOn(today)) {
            long timeReminder = getReminderTime(today);

            // setup in java calendar
            int realHour = (int) TimeUnit.MILLISECONDS.toHours(timeReminder);
            long timeMillisLeft = timeReminder - TimeUnit.HOURS.toMillis(realHour);
            int realMinute = (int) TimeUnit.MILLISECONDS.toMinutes(timeMillisLeft);
            int realHour24 = realHour;
            calendar.set(Calendar.DAY_OF_WEEK, today);
            calendar.set(Calendar.HOUR_OF_DAY, realHour24);
            calendar.set(Calendar.MINUTE, realMinute);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTimeInMillis();

            // is present or past time with size of workout interval?
            long endTime = startTime + TimeUnit.HOURS.toMillis(1);
            long nowTime = System.currentTimeMillis();
            reminderSession = (endTime >= nowTime);
        }
        PineappleRunTraclUtils.writeToPreference(PREF_IS_REMINDER_SESSION, reminderSession);
    }
}
