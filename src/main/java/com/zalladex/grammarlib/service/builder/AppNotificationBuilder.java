/*
 * Shared base for the app's local notifications. A subclass gives its notification ID and channel
 * through the constructor, decides in create() whether anything is shown, and calls
 * buildNotification with a title, an HTML body and a back stack of intents. buildNotification
 * makes sure the channel exists, returns quietly if the user has turned notifications off, and
 * posts under the fixed ID. A later post from the same subclass therefore replaces the earlier
 * one.
 */
package com.zalladex.grammarlib.service.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

public abstract class AppNotificationBuilder {

    private static final int SMALL_ICON = R.drawable.ic_notification;

    /**
     * Serves both as the notification ID and as the PendingIntent request code, so each subclass
     * needs its own value or their notifications and tap actions overwrite each other.
     */
    private int notificationId;
    protected Context context;
    private String channelId;
    private String channelName;

    public AppNotificationBuilder(Context context, int id, String channelId, String channelName) {

        this.notificationId = id;
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    private static int getAccentColor(Context context) {
        return ContextCompat.getColor(context, R.color.notification_accent);
    }

    public abstract boolean create();
    public void buildNotification(String title, String content, TaskStackBuilder taskStackBuilder) {

        // getNotificationManager runs first and registers the channel on API 26 and later, even
        // when the enabled check below then returns early.
        NotificationManager notificationManager = getNotificationManager();
        boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        if(!isNotificationEnabled) {
            return;
        }

        final int iconId = AppLib.APP_ID.getIconResource();
        final int notiIconId = AppLib.APP_ID.getIconNotificationResource();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        // The body goes through Html.fromHtml, so subclasses may pass markup such as bold tags in
        // their content text.
        builder.setContentTitle(title)
                .setAutoCancel(true)
                .setColor(getAccentColor(context))
                .setContentText(Html.fromHtml(content))
                .setSmallIcon(SMALL_ICON)
                .setLargeIcon(icon);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap opens the newest back stack. FLAG_IMMUTABLE is required when
        // targeting API 31 and later.
        final PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        try {
            notificationManager.notify(notificationId, builder.build());
        } catch (SecurityException e) {
        }
    }

    private NotificationManager getNotificationManager() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists makes no duplicate. The importance set
            // here only takes effect when the channel is first created, since the user can change
            // it afterwards.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationManager;
    }
}
