/*
 * Shared base for the game's Robolectric tests. Before each test it clears the static records kept
 * by Engine and the platform library classes. startGame launches MainActivity and drains the main
 * looper, and the helpers search the calls recorded on Engine.s_Calls. Subclasses start the game
 * in a test or in their own @Before, then check what the engine was told with callback or
 * received.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.PlayGames;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.usercentrics.sdk.Usercentrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jnilib.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Runs the game under Robolectric and reads what the engine stand-in received
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    /**
     * Set by startGame; tests use it to drive the lifecycle with pause, configurationChange,
     * newIntent and destroy.
     */
    protected ActivityController<MainActivity> m_Controller;
    protected MainActivity m_Activity;

    // The stand-ins' state is static and outlives a test: each test starts from none
    @Before
    public void resetStandIns()
    {
        // JUnit runs superclass @Before methods ahead of subclass ones, so this reset always
        // happens before a subclass starts the game; s_Leia goes back to false unless a test sets
        // it.
        Engine.s_Calls.clear();
        Engine.s_Leia = false;
        PlayGames.reset();
        AgeSignalsManager.reset();
        BillingClient.reset();
        IronSource.reset();
        Usercentrics.reset();
        FirebaseAnalytics.reset();
        AppsFlyerLib.reset();
    }

    protected MainActivity startGame(Intent intent)
    {
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // game is already running when the test continues.
        m_Controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        m_Activity = m_Controller.get();
        // This drains work posted during start-up, such as the sign-in answer on id -1 that
        // AgeCheckTest expects.
        idle();
        return m_Activity;
    }

    protected MainActivity startGame()
    {
        return startGame(new Intent(Intent.ACTION_MAIN));
    }

    protected static void idle()
    {
        // Runs the tasks queued on the paused main looper; it does not wait for background
        // threads, which is why NetworkJobsTest polls instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<Engine.Call> calls(String name)
    {
        List<Engine.Call> found = new ArrayList<>();
        // The matches are copied under the list's lock so that calls added by background jobs do
        // not disturb the iteration.
        synchronized (Engine.s_Calls)
        {
            for (Engine.Call call : Engine.s_Calls)
                if (call.m_Name.equals(name))
                    found.add(call);
        }
        return found;
    }

    // Whether the engine got this onCallback {id, result, value}
    protected static boolean received(Object... args)
    {
        // deepEquals compares the arguments element by element, so {-1, 0, false} matches a
        // recorded call with those boxed values.
        return calls("onCallback").stream().anyMatch(call -> Arrays.deepEquals(call.m_Args, args));
    }

    // The last onCallback for this callback id: {id, result, value}
    protected static Object[] callback(int callbackId)
    {
        // last is overwritten on each match, so the latest callback for the id wins; the assertion
        // fails the test when there is none.
        Object[] last = null;
        for (Engine.Call call : calls("onCallback"))
            if ((Integer) call.m_Args[0] == callbackId)
                last = call.m_Args;
        assertNotNull("no callback " + callbackId, last);
        return last;
    }
}
