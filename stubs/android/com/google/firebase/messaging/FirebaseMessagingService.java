// Stand-in for Firebase Cloud Messaging's service: the messaging service is not rebuilt; whoever delivers
// a message or a new token (a test, in place of Firebase) calls onMessageReceived or onNewToken directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
