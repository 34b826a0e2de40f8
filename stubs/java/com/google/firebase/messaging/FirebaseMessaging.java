// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): a random token made once per install, kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging
{
    private static final String PREFS = "FirebaseMessagingStandIn";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging m_Instance = new FirebaseMessaging();

    private FirebaseMessaging()
    {
    }

    /**
     * No FirebaseApp is needed here; Firebase's getInstance throws IllegalStateException when the
     * default app was never initialized.
     */
    public static FirebaseMessaging getInstance()
    {
        return m_Instance;
    }

    public Task<String> getToken()
    {
        Context application;
        try
        {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            return Tasks.forException(e);
        }
        if (application == null)
            return Tasks.forException(new IllegalStateException("FirebaseMessaging: no application"));

        synchronized (this)
        {
            SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null)
            {
                byte[] bytes = new byte[48];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}
