/*
 * Registers the game's platform services on construction, then in onCreate sets up a default
 * notification channel, creates the age-signals manager, runs the base activity setup and starts
 * an age check. The age check is asynchronous and reports back to native code through
 * Native.onCallback with the caller's identifier, a status code and a payload. The remaining
 * lifecycle overrides only forward to the base class.
 */
package com.lanlerel.williamspinball;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.lanlerel.adprovider_ironsource.AdProviderIronSource;
import com.lanlerel.googleplayservices.GoogleLicenseCheckService;
import com.lanlerel.googleplayservices.GooglePlayLeaderboardService;
import com.lanlerel.googleplayservices.GooglePlayOnlineService;
import com.lanlerel.googleplayservices.GooglePlayStoreService;
import com.lanlerel.googleplayservices.GooglePlayTrophyService;
import com.lanlerel.googleplayservices.GoogleUserAccountService;
import com.lanlerel.platformlib.appsflyer.AppsFlyerService;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.AdService;
import com.lanlerel.platformlib.common.services.AppService;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;
import com.lanlerel.platformlib.common.services.DeviceInfoService;
import com.lanlerel.platformlib.common.services.FileDownloaderService;
import com.lanlerel.platformlib.common.services.MessageBoxService;
import com.lanlerel.platformlib.common.services.NetworkService;
import com.lanlerel.platformlib.common.services.StorageInfoService;

public class MainActivity extends PlatformLibActivity
{
    /**
     * Every service is added in the constructor, in the order listed, before any lifecycle method
     * runs. Each object is handed to the base activity through addService.
     */
    public MainActivity()
    {
        addService(new GoogleLicenseCheckService());
        addService(new GoogleUserAccountService());
        addService(new GooglePlayStoreService());
        addService(new GooglePlayOnlineService("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com"));

        addService(new AppsFlyerService());

        addService(new GooglePlayLeaderboardService());
        addService(new GooglePlayTrophyService());

        addService(new NetworkService());
        addService(new AppService());
        addService(new DeviceInfoService());
        addService(new StorageInfoService());
        addService(new MessageBoxService());
        addService(new FileDownloaderService());
        addService(new CustomVirtualKeyboardService());

        addService(new AdService());
        addService(new AdProviderIronSource("YOUR_IRONSOURCE_APP_KEY"));

        addService(new FirebaseAnalyticsService());

        addService(new WMSFirebaseMessagingPLService());

        // consent plugin
        addService(new WMSUsercentricsService());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Create channel to show notifications.
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // NotificationChannel exists only from API 26 (O) on. On older devices this block is
        // skipped and no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(getString(R.string.default_notification_channel_desc));
            notificationChannel.enableLights(true);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            notificationChannel.setLightColor(Color.RED);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not make a second channel, so
            // running this again on each onCreate is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The manager is assigned before super.onCreate and before the startup check. That way
        // doAgeCheck finds it non-null instead of reporting -1.
        this.m_ageSignalsManager = AgeSignalsManagerFactory.create(this);

        super.onCreate(savedInstanceState);

        // request age signals right at startup
        doAgeCheck(-1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * Returns at once; the outcome arrives later through Native.onCallback under
     * iCallbackIdentifier. Status 0 yields code 0 with false, status 1 yields code 0 with true,
     * and any other status yields -2 with null. A failed request yields -2 with the exception, and
     * a missing manager yields -1 with null. For example, the startup call doAgeCheck(-1) with
     * status 1 ends in Native.onCallback(-1, 0, true).
     */
    public void doAgeCheck(int iCallbackIdentifier)
    {
        if(m_ageSignalsManager != null)
        {
            AgeSignalsRequest request = AgeSignalsRequest.builder().build();
            m_ageSignalsManager
                    .checkAgeSignals(request)
                    .addOnSuccessListener(
                    result -> {
                        Log.d("PX/Signaling","doAgeCheck -> success");

                        // userStatus() is compared by equals against the boxed ints 0 and 1. Any
                        // value other than these two falls through to the -2 branch.
                        if(result.userStatus().equals(0))
                        {
                            //over 18
                            Native.onCallback(iCallbackIdentifier,0,false);
                        }
                        else if(result.userStatus().equals(1))
                        {
                            //under 18
                            Native.onCallback(iCallbackIdentifier,0,true);
                        }
                        else
                        {
                            //error
                            Native.onCallback(iCallbackIdentifier,-2,null);
                        }
                    })
                    .addOnFailureListener(
                    error -> {
                        Log.d("PX/Signaling", "doAgeCheck -> failed: " + error.toString());
                        // The exception object itself is passed as the payload, so native code
                        // receives the failure cause rather than null.
                        Native.onCallback(iCallbackIdentifier,-2,error);
                    });
        }
        else
        {
	    // This path reports synchronously on the calling thread. The success and failure paths
	    // report later from the task listeners.
	    Native.onCallback(iCallbackIdentifier,-1,null);
        }
    }


    /**
     * Starts as null from field initialisation at construction and is only set in onCreate.
     */
    private AgeSignalsManager m_ageSignalsManager = null;
}
