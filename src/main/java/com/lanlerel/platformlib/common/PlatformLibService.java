/*
 * Base class for services hosted by PlatformLibActivity; m_Activity stays null until
 * registerService runs, and every hook is an empty default that subclasses override as needed,
 * with onKeyDown returning false to pass the key on.
 */
package com.lanlerel.platformlib.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class PlatformLibService
{
    protected PlatformLibActivity m_Activity;

    public abstract String getInterfaceName();

    public void registerService(PlatformLibActivity iActivity)
    {
        m_Activity = iActivity;
    }

    public void onCreate(Bundle iSavedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent iIntent) {}
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iIntent) {}
    public void onConfigurationChanged(Configuration iConfig) {}

    public boolean onKeyDown(int iKeyCode, KeyEvent iEvent)
    {
        return false;
    }
}
