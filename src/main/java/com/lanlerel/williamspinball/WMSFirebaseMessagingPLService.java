/*
 * Connects native code to a messaging service. In onStart it binds to WMSFirebaseMessagingService,
 * registers itself as that service's callback target once connected, and forwards push tokens to
 * native code through Native.onCallback. It also keeps the int "WMSPushEnabled" in the "ZEN_WMS"
 * preferences: 0 after onStart and onResume, and 1 after onPause, onStop and onDestroy. Local
 * pushes are scheduled through WMSLocalPushWorker and cancelled through WorkManager by unique name
 * or by tag. Token callbacks fire only after native code sets a callback id other than -1 through
 * SetCallbackIDs.
 */
package com.lanlerel.williamspinball;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;

public class WMSFirebaseMessagingPLService extends PlatformLibService implements WMSFirebaseMessagingService.MessagingServiceCallbacks
{
    @Override
    public String getInterfaceName()
    {
        return "WMSNotificationService";
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Intent intent = new Intent(m_Activity, WMSFirebaseMessagingService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection is reported
        // asynchronously through m_ServiceConnection.
        m_Activity.bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);

        // reset pushEnabled flag;
        SharedPreferences pref = m_Activity.getSharedPreferences( "ZEN_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(WMS_PUSH_ENABLED, 0);
        // commit writes synchronously, so the 0 is stored before onStart returns.
        edit.commit();
    }

    @Override
    public void onPause()
    {
        // enable localPush notification
        SharedPreferences pref = m_Activity.getSharedPreferences( "ZEN_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(WMS_PUSH_ENABLED, 1);
        // The flag is written before super.onPause runs.
        edit.commit();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // reset pushEnabled flag;
        SharedPreferences pref = m_Activity.getSharedPreferences( "ZEN_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(WMS_PUSH_ENABLED, 0);
        edit.commit();

        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(m_Bound)
        {
            if(m_Service != null)
            {
                // Callbacks are cleared before unbinding, so the service no longer calls into this
                // object once it is stopped.
                m_Service.setCallbacks(null); //undo callbacks
            }

            m_Service = null;
            m_Bound = false;
        }
        m_Activity.unbindService(m_ServiceConnection);

        // enable localPush notification
        {
            SharedPreferences pref = m_Activity.getSharedPreferences( "ZEN_WMS", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(WMS_PUSH_ENABLED, 1);
            edit.commit();
        }
    }

    @Override
    public void onDestroy()
    {
        // enable localPush notification
        {
            SharedPreferences pref = m_Activity.getSharedPreferences( "ZEN_WMS", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(WMS_PUSH_ENABLED, 1);
            // Sets the flag to 1 with the same key and file used by the other lifecycle methods.
            edit.commit();
        }
    }

    //==============================================================================================
    // Service Connection Callbacks
    //==============================================================================================
    private ServiceConnection m_ServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d(TAG,"service connected");
            // The service instance comes from the static m_Instance, not from the IBinder
            // argument. If m_Instance is null, m_Bound stays false and GetToken takes its error
            // branch.
            m_Service = WMSFirebaseMessagingService.m_Instance;
            if(m_Service != null)
            {
                m_Bound = true;
                // From here on, onNewToken and onMessageReceived on this object are the targets of
                // the service's callbacks.
                m_Service.setCallbacks(WMSFirebaseMessagingPLService.this); //register
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Log.d(TAG,"service disconnected");
            if(m_Service != null)
            {
                m_Service.setCallbacks(null); //undo callbacks
            }
            m_Service = null;
            m_Bound = false;
        }
    };

    //==============================================================================================
    // Notification Callbacks
    //==============================================================================================
    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG,"new Token received");
        // The token is cached so a later GetToken can answer at once without querying Firebase.
        m_Token = token;

        if(m_TokenCallbackID != -1)
        {
            // A new token is pushed to native code only when a token callback id has been set.
            Native.onCallback(m_TokenCallbackID, 0, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage msg)
    {
        //do nothing as the service takes care

    }

    //==============================================================================================
    // Native Callbacks
    //==============================================================================================

    public void SetCallbackIDs ( int iTokenCallback, int iPushCallback)
    {
        m_TokenCallbackID = iTokenCallback;
        m_MessageCallbackID = iPushCallback;
    }

    /**
     * Three outcomes. A cached non-empty token is returned immediately with code 0. Otherwise,
     * while bound, Firebase is queried asynchronously. When not bound, code -1 with null is
     * reported. Every outcome is suppressed while the token callback id is -1.
     */
    public void GetToken()
    {
        if (m_Token.length() > 0)
        {
            if (m_TokenCallbackID != -1)
            {
                Native.onCallback(m_TokenCallbackID, 0, m_Token);
            }
        }
        else if(m_Bound)
        {
            Log.d(TAG,"query for token");
            // The id is captured now, so the result goes to the id that was current at request
            // time even if SetCallbackIDs changes it before completion.
            final int callbackID = m_TokenCallbackID;
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>()
                    {
                        @Override
                        public void onComplete(Task<String> task)
                        {
                            if (task.isSuccessful())
                            {
                                m_Token = task.getResult();
                                if (callbackID != -1)
                                {
                                    Native.onCallback(callbackID, 0, m_Token);
                                }
                            }
                            else
                            {
                                if (callbackID != -1)
                                {
                                    // The task's exception is passed as the payload with code -1.
                                    Native.onCallback(callbackID, -1, task.getException());
                                }
                            }
                        }
                    });
        }
        else
        {
            if(m_TokenCallbackID != -1)
            {
                Native.onCallback(m_TokenCallbackID, -1, null);
            }
        }
    }

    public void SheduleLocalPush( String iUniquePush, String iTitle, int iTimeInSeconds, String iMessage, String iLargeIcon, String iSmallIcon, String iGroupTag )
    {
        // The arguments are reordered for Schedule: the group tag comes second and the delay in
        // seconds third. null is passed where iLargeIcon would go.
        WMSLocalPushWorker.Schedule(iUniquePush, iGroupTag, iTimeInSeconds, iTitle, iMessage, null, iSmallIcon);
    }

    public void CleanupLocalPush(String iUniquePush )
    {
        // Cancels the work registered under this unique name in WorkManager.
        WorkManager.getInstance().cancelUniqueWork(iUniquePush);
    }

    public void CleanupLocalPushGroup(String iGroupTag )
    {
        // Cancels every work item carrying this tag, which allows a whole group to be removed at
        // once.
        WorkManager.getInstance().cancelAllWorkByTag(iGroupTag);
    }

    //==============================================================================================
    // Local vars
    //==============================================================================================
    private static final String TAG = "WMSFBMessagingService";
    /**
     * Public key for the push flag written to the "ZEN_WMS" preferences.
     */
    public static final String WMS_PUSH_ENABLED = "WMSPushEnabled";

    /**
     * True only between a connection that found a service instance and the next onStop or
     * disconnect.
     */
    boolean m_Bound;

    /**
     * An empty string means no token has been received yet; GetToken tests its length.
     */
    String m_Token = "";
    /**
     * -1 means no native callback is registered, and calls that would report to it are skipped.
     */
    int m_TokenCallbackID = -1;
    int m_MessageCallbackID = -1;

    WMSFirebaseMessagingService m_Service = null;
}
