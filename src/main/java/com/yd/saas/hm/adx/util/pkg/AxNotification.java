/*
 * Builds and posts one download-progress notification under the fixed id in code. Each update
 * rebuilds it from scratch, so the same entry is replaced rather than stacked. The constructor
 * creates a low-importance channel on Android O and later before anything is posted.
 * sendNotification stores the title and shows an indeterminate "preparing" state, and
 * changeNotificationText then updates text and progress. changeNotificationFinish or
 * changeMsgByFailure posts a dismissable final state, and removeNotification cancels by the same
 * id. titleStr is shared by every build, so it should be set (via sendNotification or setTitle)
 * before the first update.
 */
package com.yd.saas.hm.adx.util.pkg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AxNotification {
    /**
     * Holds the most recently built notification; every update overwrites it.
     */
    private Notification notification;
    private Context context;
    private NotificationManager notificationManager;

    private String titleStr;
    /**
     * Notification id passed to every notify and to cancel, which is why all updates land on one
     * entry.
     */
    private int code;
    private PendingIntent contentIntent;

    /**
     * Every builder uses this channel id, so on O and later posts go to the channel created in the
     * constructor.
     */
    private static final String CHANNEL_ID = "velmera_download_channel";

    public AxNotification(Context context, PendingIntent contentIntent, int code) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.code = code;
        this.contentIntent = contentIntent;

        // Notification channels exist only from API 26, so older devices skip this and rely on the
        // builder's priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "应用下载", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("应用下载进度通知");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * If reading the application icon throws, the system download icon is used so the builder
     * still gets a small icon.
     */
    private int getAppIcon() {
        try {
            return context.getApplicationInfo().icon;
        } catch (Exception e) {
            return android.R.drawable.stat_sys_download;
        }
    }

    /**
     * Entry point of the sequence: the title is stored first because every later rebuild reads
     * titleStr.
     */
    public void sendNotification(final String title) {
        titleStr = title;

        changeNotificationText("准备下载");
    }

    public void changeNotificationText(String contentText) {
        // -1 is the marker for "no known progress" and selects the indeterminate bar below.
        changeNotificationText(contentText, -1);
    }

    public void changeNotificationText(String contentText, int progress) {
        // Ongoing true with auto-cancel false keeps the entry from being swiped away or cleared on
        // tap while the download runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(titleStr)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setSmallIcon(getAppIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // progress is read as a percentage of a fixed max of 100, so 40 shows a bar 40% full. Any
        // negative value switches to an indeterminate bar instead.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, true);
        }

        notification = builder.build();
        safeNotify(code, notification);
    }

    public void changeNotificationFinish(String contentText) {
        // Final state: no longer ongoing, cleared when tapped, and setProgress(0, 0, false)
        // removes the bar entirely.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(titleStr)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setSmallIcon(getAppIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notification = builder.build();
        safeNotify(code, notification);
    }

    public void changeMsgByFailure(String contentText) {
        // Failure state is built the same way as the finish state, so it is also dismissable, has
        // no bar, and differs only in the caller's text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(titleStr)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setSmallIcon(getAppIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setProgress(0, 0, false)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notification = builder.build();
        safeNotify(code, notification);
    }

    /**
     * A SecurityException from posting is caught and ignored, so the caller's download flow
     * continues and that update is simply not shown.
     */
    private void safeNotify(int notificationId, Notification notification) {
        try {
            notificationManager.notify(notificationId, notification);
        } catch (SecurityException e) {
        }
    }

    public void removeNotification() {
        // Cancels by the same code used for posting, removing whichever state was last shown.
        notificationManager.cancel(code);
    }

    public String getTitle() {
        return titleStr;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }
}
