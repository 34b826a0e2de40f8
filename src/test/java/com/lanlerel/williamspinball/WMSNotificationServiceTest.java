/*
 * Checks the push service from both sides: the game-facing interface registered as
 * "WMSNotificationService", which hands out the token on a callback id and schedules or cancels
 * local pushes, and the Android WMSFirebaseMessagingService that Robolectric builds to receive
 * remote messages and new tokens. Shown notifications are read from the shadow
 * NotificationManager, and time is moved on with the main looper's clock. The game's place in its
 * lifecycle decides what appears: while the controller is still resumed no push is shown, while
 * after pause, or pause and stop, remote and local pushes become notifications with the title,
 * text, small icon and start intent the assertions list.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lanlerel.platformlib.common.jni.Java;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WMSNotificationServiceTest extends GameTestBase
{
    /**
     * Re-read before each test, since each test runs in a new application.
     */
    private Application m_App;

    // The messaging service's static instance outlives a test's application
    @Before
    @After
    public void forgetMessagingService()
    {
        // Running this both before and after each test means no test in this class starts or ends
        // with an instance left over from another.
        WMSFirebaseMessagingService.m_Instance = null;
        m_App = RuntimeEnvironment.getApplication();
    }

    private WMSFirebaseMessagingPLService push()
    {
        return (WMSFirebaseMessagingPLService) Java.getInterface("WMSNotificationService");
    }

    // Android's part: the messaging service is created and the game's bindService reaches it
    private WMSFirebaseMessagingService createMessagingService()
    {
        WMSFirebaseMessagingService service = Robolectric.buildService(WMSFirebaseMessagingService.class).create().get();
        // Hands the service's binder to any bindService for this intent;
        // tokenWithoutTheBoundServiceFails leaves this out and expects status -1.
        shadowOf(m_App).setComponentNameAndServiceForBindServiceForIntent(new Intent(m_App, WMSFirebaseMessagingService.class),
                new ComponentName(m_App, WMSFirebaseMessagingService.class), service.onBind(null));
        return service;
    }

    private List<Notification> notifications()
    {
        return shadowOf(m_App.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void passSeconds(int seconds)
    {
        // Moves the main looper's clock on, running every posted task that falls due within the
        // span, which the 59-second and then 1-second steps below rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tokenGoesToTheTokenCallback()
    {
        WMSFirebaseMessagingService service = createMessagingService();
        startGame();
        // The token arrives on callback id 5; id 6 is not checked here.
        push().SetCallbackIDs(5, 6);

        push().GetToken();
        idle();
        assertEquals(0, callback(5)[1]);
        assertFalse(((String) callback(5)[2]).isEmpty());

        // No idle follows, so the assert passes only if the new token reaches callback 5 during
        // onNewToken itself.
        service.onNewToken("fresh-token");
        assertEquals("fresh-token", callback(5)[2]);
    }

    @Test
    public void tokenWithoutTheBoundServiceFails()
    {
        startGame();
        push().SetCallbackIDs(5, 6);
        push().GetToken();
        idle();
        assertEquals(-1, callback(5)[1]);
    }

    @Test
    public void remotePushIsShownInTheBackground()
    {
        startGame();
        // Pausing and stopping the game's activity puts it in the background before the message
        // arrives.
        m_Controller.pause().stop();
        WMSFirebaseMessagingService service = Robolectric.buildService(WMSFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("game").setNotification("New table", "Try it now")
                .addData("SmallIcon", "NewContent").build());
        idle();

        Notification notification = notifications().get(0);
        assertEquals("New table", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_table_released, notification.getSmallIcon().getResId());
    }

    @Test
    public void remotePushFromDataWithActionAndNoneInFront()
    {
        startGame();
        WMSFirebaseMessagingService service = Robolectric.buildService(WMSFirebaseMessagingService.class).create().get();
        // There is no notification payload: title and text come from the data keys, and Action is
        // carried into the tap intent.
        RemoteMessage message = new RemoteMessage.Builder("game").addData("notification_title", "League")
                .addData("notification_message", "Season ended").addData("Action", "OpenLeague").build();

        service.onMessageReceived(message);
        idle();
        // While the game is still resumed the message shows nothing; pausing alone is enough for
        // the second delivery to be shown.
        assertTrue(notifications().isEmpty());

        m_Controller.pause();
        service.onMessageReceived(message);
        idle();
        Notification notification = notifications().get(0);
        assertEquals("League", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Season ended", notification.extras.getString(Notification.EXTRA_TEXT));
        // Without a SmallIcon entry the notification falls back to notification_icon.
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("OpenLeague", start.getStringExtra("WMS_StartupAction"));
    }

    @Test
    public void localPushIsShownAfterItsDelay()
    {
        startGame();
        // The first argument is the name CleanupLocalPush matches, the third the delay in seconds,
        // and the last the group CleanupLocalPushGroup matches, as the tests here show.
        push().SheduleLocalPush("event_start", "Event", 60, "The event has begun", "", "Event", "events");
        m_Controller.pause();

        // At 59 seconds into the 60-second delay nothing is shown; the next second makes the push
        // due.
        passSeconds(59);
        assertTrue(notifications().isEmpty());
        passSeconds(1);
        Notification notification = notifications().get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The event has begun", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_challenge_event_start, notification.getSmallIcon().getResId());
    }

    @Test
    public void localPushIsDroppedInFrontAndCleanedUpByNameAndGroup()
    {
        startGame();
        push().SheduleLocalPush("front", "Front", 10, "In front", "", "", "front");
        passSeconds(10);
        // This push falls due while the game is resumed, so it is not shown.
        assertTrue(notifications().isEmpty());

        // Every notification has id 0: the one shown first would be replaced by any later one
        push().SheduleLocalPush("kept", "Kept", 5, "Still due", "", "Challenge", "daily");
        push().SheduleLocalPush("by_name", "By name", 10, "Cancelled", "", "", "daily");
        push().SheduleLocalPush("group_1", "Group 1", 10, "Cancelled", "", "", "events");
        push().SheduleLocalPush("group_2", "Group 2", 10, "Cancelled", "", "", "events");
        push().CleanupLocalPush("by_name");
        push().CleanupLocalPushGroup("events");
        m_Controller.pause().stop();

        // An hour covers every delay. Kept falls due at 5 seconds and the others at 10, so any
        // cancelled push that was still shown would replace Kept under the shared id 0 and the
        // title check would fail.
        passSeconds(3600);
        assertEquals(1, notifications().size());
        assertEquals("Kept", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The push scheduled with Challenge gets notification_challenge_reset as its icon.
        assertEquals(R.drawable.notification_challenge_reset, notifications().get(0).getSmallIcon().getResId());
    }
}
