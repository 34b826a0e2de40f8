/*
 * Static bridge between Java and the jnilib native library. The static initializer loads the
 * library before any native method is bound, Java callers push lifecycle, surface, touch, key,
 * motion, orientation and sensor events through the native methods, and plain static helpers
 * supply storage paths and the stored activity and context. setActivity and setContext must run
 * before the context-dependent helpers, which otherwise dereference null. ActivityBase sets both
 * to itself in onCreate, and they stay in static fields afterwards.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.Surface;

import java.io.File;

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class PxJniLib
{
    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    static
    {
        // Runs once when the class is first used, so the native methods resolve even if
        // ActivityBase has not loaded the library yet; loading the same library again has no
        // further effect.
        System.loadLibrary("jnilib");
    }

    /**
     * Returns the app-specific external files directory, or an empty string when external storage
     * is not mounted or the directory is unavailable; the no-argument overload does the same with
     * the stored context.
     */
    public static String getExternalStoragePath(Context context)
    {
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File file = context.getExternalFilesDir(null);
            if (file != null) path = file.getAbsolutePath();
        }
        return path;
    }

    public static void setActivity(Activity activity)
    {
        m_activity = activity;
    }

    public static Activity getActivity()
    {
        return m_activity;
    }

    public static void setContext(Context context)
    {
        m_context = context;
    }

    public static Context getContext()
    {
        return m_context;
    }

    public static String getExternalStoragePath()
    {
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File file = m_context.getExternalFilesDir(null);
            if (file != null) path = file.getAbsolutePath();
        }
        return path;
    }

    public static String getInternalStoragePath()
    {
        File file = m_context.getFilesDir();
        if (file != null) return file.getAbsolutePath();

        return "";
    }

    public static long getInternalStorageFreeSpace()
    {
        StatFs fs = new StatFs(getInternalStoragePath());
        // The cast to long before multiplying keeps large volumes from overflowing int; the result
        // is in KiB, so 1000 free blocks of 4096 bytes give 4096000 / 1024 = 4000.
        return ((long) (fs.getAvailableBlocks()) * fs.getBlockSize()) / 1024;
    }

    public static native void initialize();

    public static native void shutdown();

    public static native boolean activity_isLeia();

    public static native boolean activity_isGoogleVr();

    public static native void activity_setNativeGoogleVrContext(long context);

    public static native void activity_create(Activity activity, AssetManager assetManager, Object[] intentExtras);

    public static native void surfaceCreated(Surface surface);

    public static native void surfaceDestroyed(Surface surface);

    public static native void surfaceChanged(Surface surface, int format, int width, int height);

    public static native void onPause();

    public static native void onResume();

    /**
     * View.onTouchEvent brackets each event between touchLock and touchUnlock, calling
     * touchRemoveAll and then touchAdd for each current pointer.
     */
    public static native void touchLock();

    public static native void touchAdd(int id, float x, float y, float z);

    public static native void touchRemoveAll();

    public static native void touchUnlock();

    public static native boolean onKeyDown(int keyCode);

    public static native boolean onKeyUp(int keyCode);

    /**
     * The first argument is a controller type code chosen by View from the device name, followed
     * by the axis values of one joystick move event.
     */
    public static native boolean onMotion(int id, float leftTrigger, float rightTrigger, float hatX, float hatY,
                                          float axisX, float axisY, float axisZ, float axisRx,
                                          float axisRy, float axisRz, float gas, float brake);

    public static native void orientation(int orientation);

    public static native void accelerometer(float x, float y, float z);

    public static native void setGamepadAvailable(boolean gamepadAvailable, String gamepadDeviceType);

    /**
     * Insets in pixels, in top, left, right, bottom order; View sends them on surface creation, on
     * every surface change and when cutout insets arrive.
     */
    public static native void setSafeFrame(int top, int left, int right, int bottom);

    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal
    private static Activity m_activity = null;
    private static Context m_context = null;
}
