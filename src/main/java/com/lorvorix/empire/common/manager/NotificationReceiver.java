/*
 * Turns a broadcast carrying afk=true into a notification that opens EmpireActivity when tapped;
 * all other broadcasts are ignored.
 */
package com.lorvorix.empire.common.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvorix.empire.R;
import com.lorvorix.empire.main.EmpireActivity;

/**
 * Shows the away reminder that finishGame sets: a notification asking the player back.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "afk";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("afk", false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26 and later need a notification channel; creating it again with the same id does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Android 12 and later require a mutability flag, and FLAG_IMMUTABLE keeps the intent from
        // being altered by whoever fires it.
        PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, EmpireActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once the player taps it.
        builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.afk_notification)).setContentIntent(openGame)
                .setAutoCancel(true);
        // The day number is the notification id, so a reminder for the same day replaces the one
        // shown and another day adds a new one; without the extra the id is 1.
        manager.notify(intent.getIntExtra("afk_day", 1), builder.build());
    }
}
