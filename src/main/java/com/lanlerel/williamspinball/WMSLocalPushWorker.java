/*
 * Schedules and later shows a local notification that opens the app. Schedule packs the title,
 * message, action and small-icon key into WorkManager input data and enqueues a delayed one-time
 * unique job. When the job runs, doWork checks a push-enabled flag in the "ZEN_WMS" preferences,
 * and only if it is set does CreateNotification build the notification from that same input data.
 * Tapping the notification launches MainActivity, carrying the action string as an extra.
 */
package com.lanlerel.williamspinball;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class WMSLocalPushWorker extends Worker {
  public WMSLocalPushWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) { super(appContext, workerParams); }

  /**
   * Enqueues a job that fires after delayInSeconds; the tag allows a group of these jobs to be
   * found or cancelled together.
   */
  public static void Schedule (String workName, String tag, int delayInSeconds, String title, String msg, String action, String smallIcon) {
    Data.Builder data = new Data.Builder();
    data.putString("Title", title);
    data.putString("Msg", msg);
    data.putString("SmallIcon", smallIcon);
    data.putString("Action", action);

    OneTimeWorkRequest notifWork = new OneTimeWorkRequest.Builder(WMSLocalPushWorker.class).setInitialDelay(delayInSeconds, TimeUnit.SECONDS).setInputData(data.build()).addTag(tag).build();
    // With REPLACE, scheduling again under the same workName cancels any job still pending under
    // that name, so each name has at most one queued notification.
    WorkManager.getInstance().enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, notifWork);
  }

  @NonNull
  @Override
  public Result doWork() {
    SharedPreferences prefs = getApplicationContext().getSharedPreferences("ZEN_WMS", Context.MODE_PRIVATE);

    // A missing flag reads as 0, so nothing is shown until the flag has been stored as nonzero.
    if (prefs.getInt(WMSFirebaseMessagingPLService.WMS_PUSH_ENABLED, 0) != 0) CreateNotification(getInputData());

    Data.Builder builder = new Data.Builder();
    // The job reports success even when the notification is skipped, so WorkManager does not retry
    // it.
    return Result.success(builder.build());
  }

  private void CreateNotification (Data data) {
    String channelId = getApplicationContext().getString(R.string.default_notification_channel_id);

    String title = data.getString("Title");
    if (title == null) title = "";

    String msg = data.getString("Msg");
    // A null title becomes empty, but without a message no notification is built at all.
    if (msg == null) return;

    Bitmap largeIcon = null;
    String largeIconURL = data.getString("LargeIcon");
    // The large icon is fetched over the network only when the input holds a non-empty "LargeIcon"
    // URL; a download or URL error is printed and leaves largeIcon null.
    if (largeIconURL != null && largeIconURL.length() > 0) {
      try {
        URL url = new URL(largeIconURL);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setDoInput(true);
        httpConnection.connect();
        try (InputStream inputStream = httpConnection.getInputStream()) {
          largeIcon = BitmapFactory.decodeStream(inputStream);
        } finally {
          httpConnection.disconnect();
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Falls back to the launcher icon when there was no URL, the fetch failed, or decodeStream
    // could not decode the bytes.
    if (largeIcon == null) {
      largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
    }

    int icon = R.drawable.notification_icon;
    String smallIcon = data.getString("SmallIcon");
    // Keys are matched exactly and case-sensitively; an unknown key keeps the default
    // notification_icon.
    if (smallIcon != null && smallIcon.length() > 0) {
      if (smallIcon.equals("Challenge"))
        icon = R.drawable.notification_challenge_reset;
      else if (smallIcon.equals("Event"))
        icon = R.drawable.notification_challenge_event_start;
      else if (smallIcon.equals("Matchup"))
        icon = R.drawable.notification_season_ended_leagueplay;
      else if (smallIcon.equals("NewContent"))
        icon = R.drawable.notification_table_released;
    }

    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    String action = data.getString("Action");
    if (action != null && action.length() > 0) {
      intent.putExtra("WMS_StartupAction", action);
    }

    // A random request code keeps this PendingIntent from matching an earlier one, so each
    // notification carries its own extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(getApplicationContext(), channelId)
            .setContentTitle(title)
            .setContentText(msg)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setContentInfo(title)
            .setLargeIcon(largeIcon)
            .setSmallIcon(icon);

    NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Every notification uses id 0, so a new one replaces any still shown from this worker.
    notificationManager.notify(0, notificationBuilder.build());
  }
}
