/*
 * Drives the app, device-info, storage and message-box services the way the engine reaches them:
 * by name through Java.getInterface, after startGame has run the activity. Each test then checks
 * what a service returns or starts. Robolectric shadows provide the device state: build fields,
 * display dpi, secure settings, connectivity, StatFs, and the alarm and activity queues. Tests set
 * that state before or after startup and read it back. Message boxes answer through the engine's
 * onCallback, and callback(id) reads the reply back as {id, result, value}. The default time zone
 * is process-wide, so it is saved when the instance is built and restored after each test.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.services.AppService;
import com.lanlerel.platformlib.common.services.DeviceInfoService;
import com.lanlerel.platformlib.common.services.MessageBoxService;
import com.lanlerel.platformlib.common.services.StorageInfoService;
import com.lanlerel.px.PxJniLib;

import java.time.Duration;
import java.util.TimeZone;

import jnilib.Engine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

// App, device and storage info and the message box, as the engine calls them through Java.getInterface
public class PlatformServicesTest extends GameTestBase
{
    private static final String PACKAGE = "com.lanlerel.williamspinball";
    /**
     * Captured when JUnit builds the instance, before any test changes the zone, so deviceInfo's
     * GMT+05:30 cannot leak into later tests once restoreTimeZone puts this back.
     */
    private final TimeZone m_Zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone()
    {
        TimeZone.setDefault(m_Zone);
    }

    // The build settings as the package manager hands them out (the manifest's meta-data)
    private Bundle metaData()
    {
        // Returns the package's meta-data Bundle that the shadow package manager keeps mutable.
        // Puts on it after startup change what the services read on their next call, with no
        // restart.
        return shadowOf(m_Activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData;
    }

    @Test
    public void appInfo()
    {
        startGame();
        AppService app = (AppService) Java.getInterface("AppInterface");
        assertEquals("Williams Pinball", app.getApplicationName());
        assertEquals(PACKAGE, app.getPackageName());
        assertEquals("1.0", app.getVersionString());
        assertEquals(1, app.getVersionCode());
        assertFalse(app.isAmazonBuild());

        // Nothing has been paused yet, so the pause time starts at zero.
        assertEquals(0, app.getTimeElapsedInPause());
        m_Controller.pause();
        // 42900 ms pass while paused and 42 comes back, so the service reports whole seconds and
        // drops the 0.9 s rather than rounding it up.
        ShadowSystemClock.advanceBy(Duration.ofMillis(42900));
        m_Controller.resume();
        assertEquals(42, app.getTimeElapsedInPause());

        app.rateApp();
        assertEquals("market://details?id=" + PACKAGE, shadowOf(m_Activity).getNextStartedActivity().getDataString());

        app.restartGame();
        // restartGame does not start the activity directly. It sets an AlarmManager alarm whose
        // PendingIntent holds an intent for MainActivity, and the current process is killed.
        Intent restart = shadowOf(shadowOf(m_Activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceInfo()
    {
        ShadowBuild.setManufacturer("Lanlerel");
        ShadowBuild.setModel("Pin 1");
        // Qualifiers set the language and region before the activity exists, so getCountryCode and
        // getLocale later answer AT and de.
        RuntimeEnvironment.setQualifiers("de-rAT");
        startGame();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The dpi values are set after startGame, so these assertions hold only if the service
        // reads the display when called.
        display.setXdpi(300);
        display.setYdpi(320);
        Settings.Secure.putString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfoService device = (DeviceInfoService) Java.getInterface("DeviceInfoInterface");
        assertEquals("Lanlerel Pin 1", device.getDeviceName());
        assertEquals("15", device.getOsVersion());
        assertEquals(300, device.getDisplayDpiX());
        assertEquals(320, device.getDisplayDpiY());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // The offset is in seconds and taken from the default zone at call time: 5 × 3600 + 30 ×
        // 60 = 19800.
        assertEquals(19800, device.getTimeZoneOffset());
        assertEquals("a1b2c3", device.getAndroidId());
        assertEquals("AT", device.getCountryCode());
        assertEquals("de", device.getLocale());
    }

    @Test
    public void networkTypeMapping()
    {
        startGame();
        // ACCESS_NETWORK_STATE is granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        DeviceInfoService device = (DeviceInfoService) Java.getInterface("DeviceInfoInterface");
        // type, subtype, network type the engine gets
        int[][] cases = {{ConnectivityManager.TYPE_ETHERNET, 0, 1}, {ConnectivityManager.TYPE_WIFI, 0, 2},
                {ConnectivityManager.TYPE_MOBILE, 1, 3}, {ConnectivityManager.TYPE_MOBILE, 3, 4}, {ConnectivityManager.TYPE_MOBILE, 13, 5},
                {ConnectivityManager.TYPE_MOBILE, 0, 255}, {ConnectivityManager.TYPE_BLUETOOTH, 0, 255}};
        ShadowConnectivityManager network = shadowOf(m_Activity.getSystemService(ConnectivityManager.class));
        // Each row installs a connected NetworkInfo with that type and subtype. Ethernet answers 1
        // and Wi-Fi 2. Mobile subtypes 1, 3 and 13 answer 3, 4 and 5, while mobile subtype 0 and
        // Bluetooth answer 255.
        for (int[] c : cases)
        {
            network.setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], device.getNetworkType());
        }
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Without the permission the service answers 0 rather than failing.
        assertEquals(0, device.getNetworkType());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With the permission back but no active network, the answer is also 0.
        network.setActiveNetworkInfo(null);
        assertEquals(0, device.getNetworkType());
    }

    @Test
    public void storage()
    {
        // External storage must be mounted before startup, because Android's getExternalFilesDir
        // gives null when external storage is unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startGame();
        StorageInfoService storage = (StorageInfoService) Java.getInterface("StorageInterface");
        String internal = m_Activity.getFilesDir().getAbsolutePath();
        String external = m_Activity.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(internal, storage.getInternalStoragePath());
        // PxJniLib's static getters must give the same paths as the service.
        assertEquals(internal, PxJniLib.getInternalStoragePath());
        assertEquals(external, storage.getExternalStoragePath());
        assertEquals(external, PxJniLib.getExternalStoragePath());
        assertTrue(storage.getInternalStorageFreeSpace() > 0);
        // Registers 100 total blocks, 50 free and 25 available. The expected value uses the
        // available count, 25 × BLOCK_SIZE / 1024, so free space is reported in KiB.
        ShadowStatFs.registerStats(internal, 100, 50, 25);
        assertEquals(25 * ShadowStatFs.BLOCK_SIZE / 1024, PxJniLib.getInternalStorageFreeSpace());

        // The folder is <external storage>/Android/obb/<package>/ with a trailing slash, and the
        // full-path main file name is appended to it.
        String obb = Environment.getExternalStorageDirectory() + "/Android/obb/" + PACKAGE + "/";
        assertEquals(obb, storage.getApkExpansionPath());
        // Names follow main.<n>.<package>.obb and patch.<n>.<package>.obb, with n equal to 1 when
        // no version is set in the meta-data. Passing true gives the full path and false the bare
        // name.
        assertEquals(obb + "main.1." + PACKAGE + ".obb", storage.getApkExpansionMainFilePath(true));
        assertEquals("patch.1." + PACKAGE + ".obb", storage.getApkExpansionPatchFilePath(false));
    }

    @Test
    public void expansionFilesAndStoreFollowTheBuildSettings()
    {
        startGame();
        // Set after startup: main takes its number from ContentVersion (7) and patch from
        // ConfigVersion (9).
        metaData().putInt("ContentVersion", 7);
        metaData().putInt("ConfigVersion", 9);
        StorageInfoService storage = (StorageInfoService) Java.getInterface("StorageInterface");
        assertEquals("main.7." + PACKAGE + ".obb", storage.getApkExpansionMainFilePath(false));
        assertEquals("patch.9." + PACKAGE + ".obb", storage.getApkExpansionPatchFilePath(false));

        metaData().putBoolean("AmazonBuild", true);
        AppService app = (AppService) Java.getInterface("AppInterface");
        assertTrue(app.isAmazonBuild());
        assertEquals("file.na", storage.getApkExpansionMainFilePath(true));
        app.rateApp();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE, shadowOf(m_Activity).getNextStartedActivity().getDataString());
    }

    /**
     * Shows a box with three buttons, then idles the main looper so the posted dialog is built.
     * The dialog returned is the latest one Robolectric recorded.
     */
    private AlertDialog showMessageBox(int cancelable, int callbackId)
    {
        MessageBoxService box = (MessageBoxService) Java.getInterface("MessageBoxInterface");
        box.show(cancelable, "Title", "Message", "Yes", "No", "Later", callbackId);
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void messageBox()
    {
        startGame();
        AlertDialog dialog = showMessageBox(0, 5);
        assertEquals("Title", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button answers result 0 with no value, under the callback id given to show.
        assertArrayEquals(new Object[] {5, 0, null}, callback(5));
    }

    @Test
    public void messageBoxButtonsAndCancelRule()
    {
        startGame();
        // Each box is answered before the next is shown. Negative gives 1, neutral gives 2, and
        // back on a box shown with 0 as the first argument gives 3.
        showMessageBox(0, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showMessageBox(0, 2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        showMessageBox(0, 3).onBackPressed();
        // With 1 as the first argument, back is ignored: the dialog stays showing and no
        // onCallback ever carries id 4.
        showMessageBox(1, 4).onBackPressed();
        idle();
        assertEquals(1, callback(1)[1]);
        assertEquals(2, callback(2)[1]);
        assertEquals(3, callback(3)[1]);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        for (Engine.Call call : calls("onCallback"))
            assertFalse(call.m_Args[0].equals(4));
    }
}
