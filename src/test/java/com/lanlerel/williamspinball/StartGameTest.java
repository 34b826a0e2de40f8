/*
 * Runs MainActivity through startGame with a launch intent and checks the engine calls made along
 * the way. It then tears the activity down and checks the matching shutdown calls. Create receives
 * the activity and the intent's extras as key=value strings, and one resume reaches both onResume
 * and Native.onResume. After startup, each listed service must be registered, and its
 * getInterfaceName must give back the name it was looked up by. Pause, stop and destroy must give
 * exactly one onPause, one Native.onPause and one shutdown.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.lanlerel.platformlib.common.jni.Java;

import org.junit.Test;

public class StartGameTest extends GameTestBase
{
    @Test
    public void startRunsTheEngineThroughTheLifecycle()
    {
        // The age-signal status is seeded before startGame so that startup sees it.
        AgeSignalsManager.setUserStatus(1);
        startGame(new Intent(Intent.ACTION_MAIN).putExtra("WMS_StartupAction", "OpenTable"));

        Object[] create = calls("activity_create").get(0).m_Args;
        assertSame(m_Activity, create[0]);
        // Extras are flattened into an array of key=value strings in create's third argument.
        assertArrayEquals(new Object[] {"WMS_StartupAction=OpenTable"}, (Object[]) create[2]);
        assertEquals(1, calls("onResume").size());
        assertEquals(1, calls("Native.onResume").size());
        assertTrue(received(-1, 0, true));
        // Startup also creates the default notification channel under the id read from resources.
        assertNotNull(m_Activity.getSystemService(NotificationManager.class).getNotificationChannel(m_Activity.getString(R.string.default_notification_channel_id)));

        for (String name : new String[] {"LicenseCheckInterface", "UserAccountInterface", "StoreInterface", "OnlineInterface",
                "AppsFlyerInterface", "LeaderboardInterface", "TrophyInterface", "NetworkInterface", "AppInterface",
                "DeviceInfoInterface", "StorageInterface", "MessageBoxInterface", "FileDownloaderInterface",
                "VirtualKeyboardInterface", "AdInterface", "FirebaseAnalytics", "WMSNotificationService", "UsercentricsService"})
        {
            Object service = Java.getInterface(name);
            assertNotNull(name, service);
            assertEquals(name, ((com.lanlerel.platformlib.common.PlatformLibService) service).getInterfaceName());
        }

        m_Controller.pause().stop().destroy();
        assertEquals(1, calls("onPause").size());
        assertEquals(1, calls("Native.onPause").size());
        assertEquals(1, calls("shutdown").size());
    }
}
