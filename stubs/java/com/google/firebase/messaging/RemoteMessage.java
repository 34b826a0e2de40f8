// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push message's data and optional notification, built by whoever delivers it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    private final String m_To;
    private final Map<String, String> m_Data;
    private final Notification m_Notification;

    private RemoteMessage(Builder builder)
    {
        m_To = builder.m_To;
        m_Data = Collections.unmodifiableMap(new HashMap<>(builder.m_Data));
        m_Notification = builder.m_Notification;
    }

    public Map<String, String> getData()
    {
        return m_Data;
    }

    public Notification getNotification()
    {
        return m_Notification;
    }

    @Override
    public String toString()
    {
        return "RemoteMessage{to=" + m_To + ", data=" + m_Data + ", notification=" + m_Notification + "}";
    }

    public static final class Notification
    {
        private final String m_Title;
        private final String m_Body;

        private Notification(String title, String body)
        {
            m_Title = title;
            m_Body = body;
        }

        public String getTitle()
        {
            return m_Title;
        }

        public String getBody()
        {
            return m_Body;
        }

        @Override
        public String toString()
        {
            return "{title=" + m_Title + ", body=" + m_Body + "}";
        }
    }

    // For whoever delivers the message (a test): RemoteMessage.Builder(to).addData(k, v).setNotification(title, body).build()
    public static final class Builder
    {
        private final String m_To;
        private final Map<String, String> m_Data = new HashMap<>();
        private Notification m_Notification;

        /**
         * An empty or null recipient is accepted here; Firebase's RemoteMessage.Builder throws
         * IllegalArgumentException for an empty one.
         */
        public Builder(String to)
        {
            m_To = to;
        }

        public Builder addData(String key, String value)
        {
            m_Data.put(key, value);
            return this;
        }

        /**
         * Firebase's RemoteMessage.Builder has no such method; in this stub it is the only way to
         * give a message a notification.
         */
        public Builder setNotification(String title, String body)
        {
            m_Notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build()
        {
            return new RemoteMessage(this);
        }
    }
}
