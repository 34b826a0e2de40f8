/*
 * Static one-line wrappers for newer platform APIs: building a NotificationChannel, setting the
 * display cutout layout mode on window attributes, and an empty noOp.
 */
package com.lanlerel.px;

import android.app.NotificationChannel;
import android.view.WindowManager;

public final class ExternalApiHelper
{

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance)
    {
        return new NotificationChannel(channelId, name, importance);
    }

    public static void noOp()
    {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int value)
    {
        attributes.layoutInDisplayCutoutMode = value;
    }
}
