/*
 * Handles the reminder alarm set by PineappleRunReminders. On each broadcast it builds a
 * high-importance notification that opens the splash activity, posts it unless a workout service
 * is running, and then re-arms the day alarms. On Android O and later it first registers the
 * notification channel with a custom sound, green light and vibration. The builder names the same
 * channel id as a literal, so the two strings must stay equal.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRemindersTrack;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleSplashActivityPineapple;

public class PineappleRunReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = new Intent(context, PineappleSplashActivityPineapple.class);
        // Tapping the notification launches the splash activity through this intent, since it is
        // passed to setContentIntent below.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, target, 0);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "pineapple_reminder_channel_id_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Once a channel exists, creating it again does not change its sound or importance, so
            // edits to these settings reach users only on a fresh install or under a new channel
            // id.
            NotificationChannel mChannel = new NotificationChannel(channelId, context.getString(R.string.reminder_category_name), importance);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.pineapple_reminder_notification_human), att);
            mChannel.enableLights(true);
            mChannel.setShowBadge(false);
            mChannel.setLightColor(Color.GREEN);
            // The pattern is no delay, vibrate 300 ms, pause 200 ms, then vibrate 300 ms.
            mChannel.setVibrationPattern(new long[]{0, 300, 200, 300});

            mChannel.enableVibration(true);
            nManager.createNotificationChannel(mChannel);

        }
        // This must match channelId above. Versions before O ignore the channel and use the sound,
        // priority and visibility set on this builder.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "pineapple_reminder_channel_id_01")
                .setContentTitle(context.getString(R.string.reminder_notification_free_run_title))
                .setContentText(context.getString(R.string.reminder_notification_free_run_message))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.reminder_notification_free_run_message)))
                .setSmallIcon(R.drawable.pineapple_notification_icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setColor(ContextCompat.getColor(context, R.color.grey_24))
                .setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.pineapple_reminder_notification_human))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            nBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            nBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        // notify user only if workout service not running
        if (!PineappleRunTraclUtils.isWorkoutServiceRunning()) {
            // The fixed id 1 means a new reminder replaces any earlier one still on screen instead
            // of stacking. Rescheduling below runs even when nothing is posted, because each alarm
            // fires only once and would not recur otherwise.
            nManager.notify(1, nBuilder.build());
        }
        // reschedule next alarm
        PineappleRunReminders.rescheduleDayAlarms(context);
    }

}
