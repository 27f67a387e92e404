/*
 * Wraps a Context, registers two notification channels and builds notifications on the first of
 * them. The constructor creates channel "default" at default importance with a green light and
 * private lock-screen visibility. It also creates channel "second" at high importance with a blue
 * light and public visibility. createNotification returns a builder tied to "default", so callers
 * can add settings before posting it.
 */
package com.norritec.misc;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.norritec.nmeapaserpro.R;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    /**
     * Notification channels and the channel-id Builder exist only from API 26, so construct this
     * only on Android O or later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);

        NotificationChannel def_channel = new NotificationChannel("default", getString(R.string.noti_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
        def_channel.setLightColor(Color.GREEN);
        def_channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Creating a channel whose id already exists is allowed, so building this helper more than
        // once does not fail.
        getNotificationManager().createNotificationChannel(def_channel);

        NotificationChannel ch2_channel = new NotificationChannel("second", getString(R.string.noti_channel_second), NotificationManager.IMPORTANCE_HIGH);
        ch2_channel.setLightColor(Color.BLUE);
        ch2_channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(ch2_channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder createNotification(String title, String message) {
        // setAutoCancel(true) removes the notification when the user taps it.
        return new Notification.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getSmallIconResId())
                .setAutoCancel(true);
    }

    private int getSmallIconResId() {
        return android.R.drawable.stat_notify_chat;
    }

    /**
     * Fetches the system service on first use, which happens inside the constructor, and then
     * reuses the cached manager.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
