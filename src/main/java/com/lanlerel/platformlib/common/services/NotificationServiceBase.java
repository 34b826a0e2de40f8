/*
 * Schedules local notifications through AlarmManager broadcasts, records incoming pushes in a
 * serialized cache file, reports push tokens and arrivals to native code through registered
 * callback ids, and shows system notifications. Most state is static, so the static entry points
 * setPushToken, onPushReceived and displayNotification work without an instance, while the
 * instance lifecycle updates the shared foreground flag and callback ids. onCreate stores the icon
 * setup in SharedPreferences so that displayNotification can read it back from any Context. A
 * tapped notification relaunches the app with its id as an extra, which onCreate or onNewIntent
 * stores for getStartedFromId.
 */
package com.lanlerel.platformlib.common.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.notification.CacheEntry;
import com.lanlerel.platformlib.common.notification.NotificationAlarmReceiver;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.NotificationInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class NotificationServiceBase extends PlatformLibService implements NotificationInterface
{
    public NotificationServiceBase(int iconResource)
    {
        // The same icon fills both icon slots, and a color of -1 tells displayNotification not to
        // call setColor.
        m_IconResourceInfo = new IconResourceInfo(iconResource, iconResource, -1);
        m_Enabled = true;
    }

    public NotificationServiceBase(int iconResourceForAll, int iconResourceForLollipop)
    {
        m_IconResourceInfo = new IconResourceInfo(iconResourceForAll, iconResourceForLollipop, -1);
        m_Enabled = true;
    }

    public NotificationServiceBase(int iconResourceForAll, int iconResourceForLollipop, int iconColorForLollipop)
    {
        m_IconResourceInfo = new IconResourceInfo(iconResourceForAll, iconResourceForLollipop, iconColorForLollipop);
        m_Enabled = true;
    }

    @Override
    public String getInterfaceName()
    {
        return FileUtils.getFileExtension(NotificationInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the app was opened by tapping a notification, the launch intent carries the id put
        // in by displayNotification. A missing extra gives "", and an intent with no extras leaves
        // m_StartedFromId null.
        Intent intent = m_Activity.getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                m_StartedFromId = bundle.getString(NOTIF_BUNDLE_ID, "");
            }
        }

        // Until this runs once, getIconResources finds nothing saved and returns -1 for every
        // field.
        saveIconResources(m_Activity, m_IconResourceInfo);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // onPushReceived reads this flag to drop disposable messages while the activity is
        // showing.
        m_IsInForeground = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        m_IsInForeground = true;
    }

    @Override
    public void onDestroy()
    {
        // With the static token cleared, setCallbacks on a later instance has nothing to replay
        // until setPushToken is called again.
        m_PushToken = null;

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // This covers an activity that is already running and brought forward by a
                // notification tap. The new id replaces the one kept from onCreate.
                m_StartedFromId = bundle.getString(NOTIF_BUNDLE_ID, "");
                Log.d(TAG, "Started from id: " + m_StartedFromId);
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Platform interface functions

    @Override
    public void setCallbacks(int tokenCallbackId, int notificationCallbackId)
    {
        // The ids are static, so the static setPushToken and onPushReceived use whatever ids the
        // last call stored, and -1 disables either callback.
        m_TokenCallbackId = tokenCallbackId;
        m_NotificationCallbackId = notificationCallbackId;
        // Send pushToken if it was acquired before callbacks setup.
        if (m_PushToken != null && tokenCallbackId != -1)
        {
            Native.onCallback(tokenCallbackId, 0, m_PushToken);
        }
    }

    @Override
    public void create(int id, String title, String message, int delaySeconds)
    {
        try
        {
            Intent alarmIntent = new Intent(m_Activity, NotificationAlarmReceiver.class);
            alarmIntent.putExtra("title", title);
            alarmIntent.putExtra("message", message);
            // The notification id is the request code. A second create with the same id updates
            // the extras of the existing PendingIntent, and setExact then reschedules it. Example:
            // delaySeconds 30 gives startTime = now + 30000 ms, and the 1000L keeps the product in
            // long arithmetic.
            PendingIntent pIntent = PendingIntent.getBroadcast(m_Activity, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            long startTime = System.currentTimeMillis() + delaySeconds * 1000L;
            AlarmManager alarmManager = (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pIntent);
        }
        catch(Exception ex)
        {
            // Any failure is only logged, and nothing is scheduled.
            Log.d(TAG, "Failed to queue notification: " + ex);
        }
    }

    @Override
    public void cancel(int id)
    {
        try
        {
            AlarmManager alarmManager = (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);
            Intent alarmManagerIntent = new Intent(m_Activity, NotificationAlarmReceiver.class);
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Intent extras take no part in PendingIntent matching, so an intent with only the
            // receiver component and the same request code finds the alarm made by create.
            PendingIntent pi = PendingIntent.getBroadcast(m_Activity, id, alarmManagerIntent, flags);
            alarmManager.cancel(pi);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Cancel failed: " + e);
        }
    }

    @Override
    public void cancelAll()
    {
    }

    @Override
    public void setBadgeNumber(int count)
    {
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // When false, onPushReceived returns before caching, calling back or displaying. Alarms
        // from create are not affected.
        m_Enabled = enabled;
    }

    @Override
    public String getStartedFromId()
    {
        return m_StartedFromId;
    }

    @Override
    public CacheEntry[] loadCache()
    {
        return loadCacheInternal(m_Activity);
    }

    @Override
    public void saveCache(CacheEntry[] cacheEntries)
    {
        saveCacheInternal(m_Activity, cacheEntries);
    }

    //-----------------------------------------------------------------------------
    // Internal logic functions

    public static CacheEntry[] loadCacheInternal(Context context)
    {
        CacheEntry[] cache;
        try
        {
            // Any exception, including a missing file on first run, makes the method return an
            // empty array.
            FileInputStream fis = context.openFileInput(CACHE_FILE_NAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            cache = (CacheEntry[])is.readObject();
            is.close();
            fis.close();
        }
        catch (Exception ex)
        {
            cache = new CacheEntry[0];
            Log.d(TAG, "Failed to load cache: " + ex);
        }
        return cache;
    }

    public static void saveCacheInternal(Context context, CacheEntry[] cache)
    {
        try
        {
            // MODE_PRIVATE truncates the file, so every call replaces the whole cache. Failures
            // are only logged.
            FileOutputStream fos = context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(cache);
            os.close();
            fos.close();
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Failed to save cache: " + ex);
        }
    }

    public static void setPushToken(String pushToken)
    {
        // The token may arrive before setCallbacks. It is kept statically and sent then, with
        // status 0.
        m_PushToken = pushToken;
        // Invoke callback only when token is not null and notification service was initialized already.
        if (m_PushToken != null && m_TokenCallbackId != -1)
        {
            Native.onCallback(m_TokenCallbackId, 0, pushToken);
        }
    }

    public static void onPushReceived(Context context, String id, String title, String message, String argsJson, boolean isDisposable)
    {
        Log.d(TAG, String.format("Notification received. Id: %s, Payload: %s", id, argsJson));
        // The checks run in this order: disabled, then disposable while in the foreground, then
        // duplicate id. Any of them stops the push before the cache is touched.
        if (!m_Enabled)
            return;
        if (isDisposable && m_IsInForeground)
        {
            Log.d(TAG, "Message ignored, because it was disposable, and the app is running");
            return;
        }

        // Add notification to cache.
        ArrayList<CacheEntry> cache = new ArrayList<>(Arrays.asList(loadCacheInternal(context)));
        // Pushes are deduplicated by id against every cached entry. Example: with "a" and "b"
        // cached, a push with id "b" is dropped, and a push with id "c" makes three entries.
        for (CacheEntry entry : cache)
        {
            if (entry.m_Id.equals(id))
            {
                Log.d(TAG, "Message ignored, already has one in the cache with the same id");
                return;
            }
        }
        cache.add(new CacheEntry(id, argsJson));
        // The cache only grows here. Entries leave it only through a saveCache call with fewer
        // entries.
        saveCacheInternal(context, cache.toArray(new CacheEntry[cache.size()]));

        // Call native callback.
        if (m_NotificationCallbackId != -1)
        {
            // Native code gets only a signal with null data. The payload is available through
            // loadCache.
            Native.onCallback(m_NotificationCallbackId, 0, null);
        }

        // Display android notification.
        displayNotification(context, id, title, message);
    }

    public static void displayNotification(Context context, String id, String title, String message)
    {
        try
        {
            Context appContext = context.getApplicationContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "channel1");

            // Setup on click action.
            NotificationManager nManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The launch intent carries the id back into onCreate or onNewIntent through
            // NOTIF_BUNDLE_ID.
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            intent.putExtra(NOTIF_BUNDLE_ID, id);
            // The request code is fixed, and FLAG_UPDATE_CURRENT is set. Every notification
            // therefore shares one PendingIntent, and the latest id replaces the extra seen when
            // tapping an older notification still on screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            IconResourceInfo iconResourceInfo = getIconResources(appContext);

            // Use application name if title is empty.
            String titleToDisplay = title.isEmpty() ? appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString() : title;

            // Setup needed notification params.
            builder.setContentTitle(titleToDisplay)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(message)
                    .setTicker(titleToDisplay)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // Setup icon resources.
            builder.setSmallIcon(iconResourceInfo.m_LollipopIconResource);
            // -1 is the no-color value, and it is also what getIconResources returns when nothing
            // has been saved.
            if (iconResourceInfo.m_LollipopIconColor != -1)
                builder.setColor(iconResourceInfo.m_LollipopIconColor);

            // Check notification permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            {
                // On API 33 and later, a missing POST_NOTIFICATIONS grant skips only the display.
                // The cache write and the callback in onPushReceived have already happened.
                Log.d(TAG, "Failed to show notification");
                return;
            }

            // Notify!
            nManager.notify(0, builder.build());
            // notify always uses id 0, so each new notification replaces the previous one instead
            // of stacking.
            Log.d(TAG, "Notification displayed");
        }
        catch (Exception ex)
        {
            Log.d(TAG, "Failed to show notification: " + ex);
        }
    }

    /**
     * Holds drawable resource ids and an ARGB color, where -1 means no color. It is copied to and
     * from SharedPreferences by the two helpers below.
     */
    static class IconResourceInfo
    {
        public IconResourceInfo(int iconResource, int lollipopIconResource, int lollipopIconColor)
        {
            m_IconResource = iconResource;
            m_LollipopIconResource = lollipopIconResource;
            m_LollipopIconColor = lollipopIconColor;
        }

        public int m_IconResource;

        public int m_LollipopIconResource;
        public int m_LollipopIconColor;
    }

    private static void saveIconResources(Context context, IconResourceInfo iconResourceInfo)
    {
        // Preferences file and keys must match getIconResources exactly, or displayNotification
        // reads -1 defaults.
        SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("IconResource", iconResourceInfo.m_IconResource);
        editor.putInt("LollipopIconResource", iconResourceInfo.m_LollipopIconResource);
        editor.putInt("LollipopIconColor", iconResourceInfo.m_LollipopIconColor);
        editor.apply();
    }

    private static IconResourceInfo getIconResources(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationService", Context.MODE_PRIVATE);
        // Each value falls back to -1 when onCreate has never saved icon info in this app's
        // storage.
        int iconResource = sharedPreferences.getInt("IconResource", -1);
        int lollipopIconResource = sharedPreferences.getInt("LollipopIconResource", -1);
        int lollipopIconColor = sharedPreferences.getInt("LollipopIconColor", -1);
        return new IconResourceInfo(iconResource, lollipopIconResource, lollipopIconColor);
    }

    //-----------------------------------------------------------------------------
    // Members

    private static boolean m_Enabled = false;
    /**
     * Null until an intent with extras arrives, and "" when the extras lack NOTIF_BUNDLE_ID.
     */
    private String m_StartedFromId;
    /**
     * Static so a token delivered before any instance exists survives until setCallbacks sends it.
     */
    private static String m_PushToken;

    /**
     * -1 means no callback has been registered.
     */
    private static int m_TokenCallbackId = -1;
    private static int m_NotificationCallbackId = -1;

    /**
     * Static so the static onPushReceived can see the state of whichever instance last paused or
     * resumed.
     */
    private static boolean m_IsInForeground = false;

    private IconResourceInfo m_IconResourceInfo;

    /**
     * Extra key written by displayNotification and read in onCreate and onNewIntent.
     */
    private static final String NOTIF_BUNDLE_ID = "pl_notif_id";

    /**
     * Stored under the app's private files directory through openFileInput and openFileOutput.
     */
    private static final String CACHE_FILE_NAME = ".pushCache";

    /**
     * Taken once at class initialization, so every notification tap uses this one request code.
     */
    private static final int REQUEST_CODE_NOTIFICATION = RequestCodeGenerator.getId();

    protected static final String TAG = "NotificationService";
}
