/*
 * Receives Firebase push messages; onMessageReceived has an empty body, so every incoming message
 * is ignored.
 */
package com.valrinor.speaknotes.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SNFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

}
