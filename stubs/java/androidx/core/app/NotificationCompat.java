// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core): its Builder hands each call on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder m_Builder;

        public Builder(Context context, String channelId)
        {
            // This uses the platform builder's channel constructor, which exists only from API 26,
            // whereas NotificationCompat also runs on older versions and ignores the channel
            // there.
            m_Builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title)
        {
            m_Builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text)
        {
            m_Builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel)
        {
            m_Builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent)
        {
            m_Builder.setContentIntent(intent);
            return this;
        }

        public Builder setContentInfo(CharSequence info)
        {
            m_Builder.setContentInfo(info);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon)
        {
            m_Builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon)
        {
            m_Builder.setSmallIcon(icon);
            return this;
        }

        public Builder setWhen(long when)
        {
            m_Builder.setWhen(when);
            return this;
        }

        public Builder setTicker(CharSequence tickerText)
        {
            m_Builder.setTicker(tickerText);
            return this;
        }

        public Builder setColor(int argb)
        {
            m_Builder.setColor(argb);
            return this;
        }

        public Notification build()
        {
            return m_Builder.build();
        }
    }
}
