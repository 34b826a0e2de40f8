/*
 * Activity that hosts a list of PlatformLibService objects and forwards each lifecycle,
 * new-intent, activity-result and configuration callback to them in the order they were added.
 * Callers look a service up by its interface name through getInterface. It also measures how long
 * the activity stayed paused and tells the native side about each pause and resume.
 */
package com.lanlerel.platformlib.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.px.ActivityBase;

import java.util.ArrayList;

public class PlatformLibActivity extends ActivityBase
{
    /**
     * The add order is the dispatch order; a service added after a callback has run misses that
     * callback.
     */
    private ArrayList<PlatformLibService> m_Services = new ArrayList<PlatformLibService>();
    private long m_PauseTime = -1;
    private int m_TimeElapsedInPause = 0;

    public void addService(PlatformLibService iService)
    {
        m_Services.add(iService);
        // Gives the service its activity reference before any callback is forwarded to it.
        iService.registerService(this);
    }

    public Object getInterface(String iInterfaceName)
    {
        // Linear search: the first service with a matching name wins, so a duplicate name shadows
        // later services; null when none matches.
        for (PlatformLibService service : m_Services)
        {
            if (service.getInterfaceName().equals(iInterfaceName))
                return service;
        }
        return null;
    }

    // Seconds between the last pause and resume
    public int getTimeElapsedInPause()
    {
        // Whole seconds, 0 until the first resume after a pause; a pause at 10000 ms and a resume
        // at 12700 ms give 2.
        return m_TimeElapsedInPause;
    }

    public boolean isAmazonBuild()
    {
        try
        {
            // A missing key reads as false; a null metaData or an unknown package throws, and the
            // catch turns that into false.
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("AmazonBuild");
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Java.init(this);
        super.onCreate(savedInstanceState);
        for (PlatformLibService service : m_Services)
            service.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (PlatformLibService service : m_Services)
            service.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        for (PlatformLibService service : m_Services)
            service.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // -1 means no pause has happened yet, so the first resume keeps the value at 0.
        if (m_PauseTime >= 0)
            m_TimeElapsedInPause = (int) ((SystemClock.elapsedRealtime() - m_PauseTime) / 1000);
        for (PlatformLibService service : m_Services)
            service.onResume();
        Native.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // elapsedRealtime keeps counting during deep sleep, so time the device spends asleep
        // counts as paused time.
        m_PauseTime = SystemClock.elapsedRealtime();
        for (PlatformLibService service : m_Services)
            service.onPause();
        Native.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (PlatformLibService service : m_Services)
            service.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Services are torn down before super.onDestroy, the reverse of the other callbacks, which
        // call super first.
        for (PlatformLibService service : m_Services)
            service.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        for (PlatformLibService service : m_Services)
            service.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (PlatformLibService service : m_Services)
            service.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        for (PlatformLibService service : m_Services)
            service.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        for (PlatformLibService service : m_Services)
        {
            // The first service that returns true consumes the key; later services and the base
            // activity never see it.
            if (service.onKeyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
