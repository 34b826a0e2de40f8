// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging): a Service that binds and receives tokens and messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    private final Binder m_Binder = new Binder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_Binder;
    }

    public void onNewToken(String token)
    {
    }

    public void onMessageReceived(RemoteMessage message)
    {
    }
}
