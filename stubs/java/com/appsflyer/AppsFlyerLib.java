// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK): logs and keeps in-app events; deep-link data is the starting Uri's query parameters.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
    private static final String TAG = "AppsFlyer";

    // An event as logEvent received it (test hook: see getLoggedEvents).
    public static final class LoggedEvent
    {
        private final String m_Name;
        private final Map<String, Object> m_Values;

        LoggedEvent(String name, Map<String, Object> values)
        {
            m_Name = name;
            m_Values = values;
        }

        public String getName()
        {
            return m_Name;
        }

        public Map<String, Object> getValues()
        {
            return m_Values;
        }
    }

    private static final AppsFlyerLib m_Instance = new AppsFlyerLib();

    private String m_DevKey;
    private AppsFlyerConversionListener m_ConversionListener;
    private final List<LoggedEvent> m_LoggedEvents = new ArrayList<LoggedEvent>();

    public static AppsFlyerLib getInstance()
    {
        return m_Instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context)
    {
        Log.d(TAG, "init(" + devKey + ")");
        m_DevKey = devKey;
        m_ConversionListener = conversionListener;
        return this;
    }

    public void start(Context context)
    {
        if (m_DevKey == null || m_DevKey.isEmpty())
        {
            Log.e(TAG, "start: init was not called with a dev key");
            return;
        }
        Log.d(TAG, "start(" + context + ")");
        if (!(context instanceof Activity))
            return;
        Intent intent = ((Activity)context).getIntent();
        final Uri uri = (intent != null) ? intent.getData() : null;
        if (uri == null || !uri.isHierarchical())
            return;

        final Map<String, String> data = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames())
            data.put(name, uri.getQueryParameter(name));
        final AppsFlyerConversionListener listener = m_ConversionListener;
        if (listener == null)
            return;
        // Only onAppOpenAttribution is ever called, and only for a launch Uri; the AppsFlyer SDK
        // also reports install conversion data through onConversionDataSuccess or
        // onConversionDataFail after start.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "onAppOpenAttribution(" + data + ") from " + uri);
                listener.onAppOpenAttribution(data);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        Map<String, Object> values = new HashMap<String, Object>();
        if (eventValues != null)
            values.putAll(eventValues);
        Log.i(TAG, "logEvent(" + eventName + ", " + values + ")");
        synchronized (m_LoggedEvents)
        {
            m_LoggedEvents.add(new LoggedEvent(eventName, Collections.unmodifiableMap(values)));
        }
    }

    // Test hook: the events logged so far, oldest first.
    public static List<LoggedEvent> getLoggedEvents()
    {
        synchronized (m_Instance.m_LoggedEvents)
        {
            return new ArrayList<LoggedEvent>(m_Instance.m_LoggedEvents);
        }
    }

    // Test hook: forget the dev key, the listener and the logged events.
    public static void reset()
    {
        m_Instance.m_DevKey = null;
        m_Instance.m_ConversionListener = null;
        synchronized (m_Instance.m_LoggedEvents)
        {
            m_Instance.m_LoggedEvents.clear();
        }
    }
}
