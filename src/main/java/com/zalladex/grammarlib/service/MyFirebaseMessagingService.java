/*
 * Hands each incoming push that has a notification part to NotificationFCMPromo, which builds and
 * shows the promo. Pushes without a notification part show nothing here.
 */
package com.zalladex.grammarlib.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.service.builder.NotificationFCMPromo;

/**
 * Receives Firebase Cloud Messaging pushes: a message with a notification part (title, body) is
 * shown as a promo notification; its data key "promo", if present, is stored by the builder.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // NotificationFCMPromo reads the title and body of the notification part.
        if (remoteMessage.getNotification() != null) {
            // A new builder is made for every message, passing this service as the context and the
            // whole message. Its create() call does the rest.
            new NotificationFCMPromo(this, remoteMessage).create();
        }
    }
}
