// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): logs and keeps events, user properties and screens for tests.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics m_Instance = new FirebaseAnalytics();

    private static final List<LoggedEvent> m_Events = new ArrayList<>();
    private static final Map<String, String> m_UserProperties = new HashMap<>();
    private static final List<LoggedScreen> m_Screens = new ArrayList<>();

    public static final class Param
    {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static final class Event
    {
        public static final String PURCHASE = "purchase";
    }

    public static final class LoggedEvent
    {
        public final String m_Name;
        public final Bundle m_Params;

        LoggedEvent(String name, Bundle params)
        {
            m_Name = name;
            m_Params = params;
        }
    }

    public static final class LoggedScreen
    {
        public final String m_ScreenName;
        public final String m_ScreenClass;

        LoggedScreen(String screenName, String screenClass)
        {
            m_ScreenName = screenName;
            m_ScreenClass = screenClass;
        }
    }

    private FirebaseAnalytics()
    {
    }

    public static FirebaseAnalytics getInstance(Context context)
    {
        return m_Instance;
    }

    /**
     * Any name and parameters are recorded as given; Firebase Analytics rejects names over 40
     * characters or with reserved prefixes such as "firebase_".
     */
    public void logEvent(String name, Bundle params)
    {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.d(TAG, "logEvent " + name + " " + copy);
        synchronized (m_Events)
        {
            m_Events.add(new LoggedEvent(name, copy));
        }
    }

    // A null value removes the property
    public void setUserProperty(String name, String value)
    {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
        synchronized (m_UserProperties)
        {
            if (value == null)
                m_UserProperties.remove(name);
            else
                m_UserProperties.put(name, value);
        }
    }

    /**
     * Any thread may call this here; Firebase Analytics requires the main thread.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        Log.d(TAG, "setCurrentScreen " + screenName + " (" + screenClass + ")");
        synchronized (m_Screens)
        {
            m_Screens.add(new LoggedScreen(screenName, screenClass));
        }
    }

    // Test hooks: what was recorded, in order
    public static List<LoggedEvent> getLoggedEvents()
    {
        synchronized (m_Events)
        {
            return new ArrayList<>(m_Events);
        }
    }

    public static Map<String, String> getUserProperties()
    {
        synchronized (m_UserProperties)
        {
            return new HashMap<>(m_UserProperties);
        }
    }

    public static List<LoggedScreen> getScreens()
    {
        synchronized (m_Screens)
        {
            return new ArrayList<>(m_Screens);
        }
    }

    // Test hook: forgets everything recorded
    public static void reset()
    {
        synchronized (m_Events)
        {
            m_Events.clear();
        }
        synchronized (m_UserProperties)
        {
            m_UserProperties.clear();
        }
        synchronized (m_Screens)
        {
            m_Screens.clear();
        }
    }
}
