/*
 * Receives Firebase Cloud Messaging tokens and messages and forwards both to an optional callbacks
 * object. It also turns every incoming message into a one-time WorkManager job run by
 * WMSLocalPushWorker. The static m_Instance is set in onCreate and cleared in onDestroy, so other
 * code can reach the running service and register callbacks through setCallbacks. The callbacks
 * belong to each instance, so a service created anew starts with none. CreateNotification fills
 * the worker's input Data with a title and a message, and adds optional action and icon keys.
 */
package com.lanlerel.williamspinball;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class WMSFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Lets other code receive tokens and messages; both methods are called on whatever thread
     * Firebase uses to deliver them.
     */
    public interface MessagingServiceCallbacks
    {
        void onNewToken(String token);
        void onMessageReceived(RemoteMessage Msg);
    }
    //==============================================================================================
    // Global instance
    //==============================================================================================
    public static WMSFirebaseMessagingService m_Instance = null;

    //==============================================================================================
    // Called on Creation
    //==============================================================================================
    @Override
    public void onCreate()
    {
        // Set before the base class starts, so the instance is visible as soon as the service
        // exists.
        m_Instance = this;
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared after destruction so that callers do not reach a service that is no longer
        // running.
        m_Instance = null;
    }

    //==============================================================================================
    // Firebase Messages Callback/Handling
    //==============================================================================================

    /**
     * Called when a new messaging token is generated; forwards it to the registered callbacks.
     */
    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token received");
        // With no callbacks registered, the token is only logged.
        if(m_Callbacks != null)
        {
            m_Callbacks.onNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage Msg)
    {
        Log.d(TAG, "onMessageReceived: " + Msg.toString());

        if(m_Callbacks != null)
        {
            m_Callbacks.onMessageReceived(Msg);
        }

        // The job is queued for every message, whether or not callbacks exist, even when the
        // message carries no title or body.
        CreateNotification(Msg.getNotification(), Msg.getData());
    }

    private void CreateNotification(RemoteMessage.Notification iNotification, Map<String, String> iData)
    {
        Data.Builder builder = new Data.Builder();

        // When a notification payload exists, its title and body are used and the data keys for
        // them are ignored; the data keys serve only messages that carry data alone.
        if(iNotification != null)
        {
            builder.putString("Title", iNotification.getTitle());
        }
        else if(iData.containsKey("notification_title"))
        {
            builder.putString("Title", iData.get("notification_title"));
        }

        if(iNotification != null)
        {
            builder.putString("Msg", iNotification.getBody());
        }
        else if(iData.containsKey("notification_message"))
        {
            builder.putString("Msg", iData.get("notification_message"));
        }

        // Action and the icon keys are copied only when present, so the worker sees those keys as
        // missing rather than empty.
        if(iData.containsKey("Action"))
        {
            builder.putString("Action", iData.get("Action"));
        }

        if(iData.containsKey("LargeIcon"))
        {
            builder.putString("LargeIcon", iData.get("LargeIcon"));
        }

        if(iData.containsKey("SmallIcon"))
        {
            builder.putString("SmallIcon", iData.get("SmallIcon"));
        }

        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(WMSLocalPushWorker.class)
                .setInputData(builder.build())
                .addTag("WMS")
                .build();
        WorkManager.getInstance().enqueue(myWork);
    }


    //==============================================================================================
    // Core Service Logic
    //==============================================================================================

    public void setCallbacks(MessagingServiceCallbacks Callbacks)
    {
        // Replaces any earlier callbacks; passing null stops forwarding, while notifications are
        // still queued.
        m_Callbacks = Callbacks;
    }

    private MessagingServiceCallbacks m_Callbacks = null;

    //==============================================================================================
    // Local vars
    //==============================================================================================
    private static final String TAG = "WMSFBMessagingService";
}
