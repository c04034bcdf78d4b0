/*
 * Posts app notifications through a lazily created shared instance. getNotificationBuild fills a
 * NotificationCompat builder. showNotification checks that notifications are allowed for the app
 * and for the chosen channel, then registers the channel, sets the builder's channel id and posts.
 * The wakeScreen flag picks between a default-importance alert channel and a low-importance silent
 * channel, and neither channel has a sound. showNewLabourNotification chains these steps for new
 * jobs and plays the default notification tone itself. The managers and the last builder live in
 * static fields shared by every instance.
 */
package com.zalrorix.workshop.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.activity.TechnicianHomeTabActivity;

public class NotificationUtils {

    private static NotificationUtils instance = null;

    /**
     * Assigned by each constructor call, so a new instance replaces the value for all callers;
     * both managers receive the same system service.
     */
    public static NotificationManager notificationManager = null;
    public static NotificationManager connNotificationManager = null;
    /**
     * Holds the builder from the most recent getNotificationBuild call.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    public final int NOTIFICATION_NEW_JOB = -1212;
    public NotificationChannel silentChannel = null;
    public NotificationChannel alertChannel = null;
    public final String CHANNEL_ID_ALERT = "ApexWSAlertChannel";
    public final String CHANNEL_NAME_ALERT = "ApexWSAlertChannel";
    public final String CHANNEL_ID_SILENT = "ApexWSSilentChannel";
    public final String CHANNEL_NAME_SILENT = "ApexWSSilentChannel";

    public NotificationUtils(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        connNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

    }

    /**
     * Creates the instance on first use from PdaApp.context, so that context must be set
     * beforehand; synchronized so concurrent first calls build only one instance.
     */
    public static synchronized NotificationUtils GetInstance() {
        if (instance == null) {
            instance = new NotificationUtils(PdaApp.context);
        }
        return instance;
    }

    public NotificationCompat.Builder getNotificationBuild(int smallIcon, String contentText,
            String contentTitle, String tickerText, PendingIntent launchIntent, boolean onGoing) {
        // Starts on the alert channel; showNotification overrides the channel id before building.
        notificationBuilder = new NotificationCompat.Builder(PdaApp.context, CHANNEL_ID_ALERT);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setTicker(tickerText);
        notificationBuilder.setContentIntent(launchIntent);
        notificationBuilder.setOngoing(onGoing);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setSound(null);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setContentInfo("Info");
        return notificationBuilder;
    }

    public boolean showNotification(int id, NotificationCompat.Builder notificationBuilder,
            boolean wakeScreen, boolean vibrate) {

        boolean _canShowNotification = true;

        String _notificationChannel = wakeScreen ? CHANNEL_ID_ALERT : CHANNEL_ID_SILENT;

        // A disabled app or channel is logged and reported by returning false, not thrown.
        if (!isNotificationEnabled()) {

            _canShowNotification = false;
            PdaApp.logToLogFile("Failed to show notification. App Notification disabled!", false);
        } else if (!isNotificationChannelEnabled(_notificationChannel)) {

            _canShowNotification = false;
            PdaApp.logToLogFile("Failed to show notification. App Notification Channel[" + _notificationChannel + "] disabled!", false);
        }

        if (_canShowNotification) {

            NotificationChannel channel = getNotificationChannel(wakeScreen);
            // Registering before notify ensures the channel exists; re-creating an already
            // registered ID does not reset the user's settings for it.
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(wakeScreen ? CHANNEL_ID_ALERT : CHANNEL_ID_SILENT);

            Notification notification = notificationBuilder.build();

            // Assignment replaces the flags build() produced; the two constants are separate bits,
            // so XOR leaves both auto-cancel and insistent set.
            notification.flags = Notification.FLAG_AUTO_CANCEL ^ Notification.FLAG_INSISTENT;
            notificationManager.notify(id, notification);
        }

        return _canShowNotification;
    }

    public void showNewLabourNotification() {

        // Clears every notification this app has posted, so the new job alert stands alone.
        cancelAll();

        Intent notificationIntent = new Intent(PdaApp.context, TechnicianHomeTabActivity.class);

        // Brings an existing TechnicianHomeTabActivity to the top instead of stacking another
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notification =
                NotificationUtils.GetInstance().getNotificationBuild(R.drawable.job_notification, "Workshop Job",
                        "New Workshop Job(s) received",
                        "New Workshop Job(s) received", launchIntent, false);

        // Both channels have no sound, so the tone is played here, only when the notification was
        // posted and the device has a notification sound.
        if (!NotificationUtils.GetInstance().showNotification(NOTIFICATION_NEW_JOB, notification, true, true)) {
            return;
        }
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Ringtone ringtone = RingtoneManager.getRingtone(PdaApp.context, notificationUri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(PdaApp.context).areNotificationsEnabled();
    }

    public boolean isNotificationChannelEnabled(String channelId) {

        NotificationManager manager = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the channel live from the system, so changes the user makes in settings are seen;
        // IMPORTANCE_NONE is how a blocked channel appears.
        NotificationChannel channel = manager.getNotificationChannel(channelId);

        // a channel that does not exist yet counts as enabled
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;

    }

    /**
     * Builds both channel objects once per instance, caches them in fields and returns the one
     * matching doWakeScreen; it registers nothing with the system by itself.
     */
    public NotificationChannel getNotificationChannel(boolean doWakeScreen) {

        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (alertChannel == null) {
            alertChannel = new NotificationChannel(CHANNEL_ID_ALERT, CHANNEL_NAME_ALERT, NotificationManager.IMPORTANCE_DEFAULT);
            alertChannel.setShowBadge(false);

            alertChannel.setSound(null, null);

            // Shows full content on the lock screen.
            alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }

        if (silentChannel == null) {
            // Low importance shows the notification without sound or heads-up display.
            silentChannel = new NotificationChannel(CHANNEL_ID_SILENT, CHANNEL_NAME_SILENT, NotificationManager.IMPORTANCE_LOW);
            silentChannel.setShowBadge(false);

            silentChannel.setSound(null, null);
        }

        return doWakeScreen ? alertChannel : silentChannel;
    }
}
