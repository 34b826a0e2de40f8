/*
 * Handles a broadcast by showing a notification built from its title and message extras through
 * NotificationServiceBase.displayNotification.
 */
package com.lanlerel.platformlib.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlerel.platformlib.common.services.NotificationServiceBase;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context iContext, Intent iIntent) {
        String title = iIntent.getStringExtra("title");
        String message = iIntent.getStringExtra("message");

        // If either extra is missing, the broadcast is ignored and nothing is shown.
        if (title != null && message != null) {
            NotificationServiceBase.displayNotification(iContext, "", title, message);
        }
    }
}
