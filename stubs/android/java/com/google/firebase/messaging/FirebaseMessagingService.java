// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging).
// Firebase Cloud Messaging is a sign-in/push service that is not rebuilt here. A push is delivered
// by starting the app's subclass of this service with the action com.google.firebase.MESSAGING_EVENT
// and the message's data as string extras; the message is then handed to onMessageReceived, on
// the thread that started the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each message delivered to this service.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
