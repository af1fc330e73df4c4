/*
 * Shows a Firebase Cloud Messaging push as a local notification, using the title and body of its
 * notification payload. When the data payload has a "promo" entry, that value is stored through
 * PromoManager and the launch intent is flagged so MainActivity can tell a promo arrived. Tapping
 * opens MainActivity alone. create() always reports true.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PromoManager;

import java.util.Map;

public class NotificationFCMPromo extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "EDUCTIFY_PROMO";
    private static final String CHANNEL_NAME = "EDUCTIFY_PROMO";

    private RemoteMessage remoteMessage;
    public NotificationFCMPromo(Context context, RemoteMessage remoteMessage) {
        super(context, NOTIFICATION_ID, CHANNEL_ID, context.getString(R.string.channel_push_notifications_name));
        this.remoteMessage = remoteMessage;
    }

    @Override
    public boolean create() {
        // getNotification() is null for data-only messages, so this path expects messages that
        // carry a notification payload.
        String title = this.remoteMessage.getNotification().getTitle();
        String body = this.remoteMessage.getNotification().getBody();

        Intent resultIntent = new Intent(context, MainActivity.class);
        Map<String, String> map = remoteMessage.getData();
        if(map != null && map.containsKey("promo")) {
            // Save the data
            PromoManager.getInstance().persist(map.get("promo"));
            resultIntent.putExtra(Constants.BUNDLE_WITH_PROMO, true);
        }

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(resultIntent);

        super.buildNotification(title, body, taskStackBuilder);

        return true;
    }
}
