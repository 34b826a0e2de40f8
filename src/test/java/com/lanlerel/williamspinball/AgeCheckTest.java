/*
 * Tests the age check that MainActivity answers through onCallback {id, result, value}. The status
 * set on AgeSignalsManager before a check decides the outcome: 0 gives {0, false}, 1 gives {0,
 * true}, 4 gives {-2, null}, and a set failure gives -2 with that exception. A check made before
 * onCreate gives -1.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.play.agesignals.AgeSignalsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgeCheckTest extends GameTestBase
{
    @Test
    public void anAdultAtStartAMinorOnDemand()
    {
        // The status must be set before startGame, since the check made at start reads it.
        AgeSignalsManager.setUserStatus(0);
        startGame();
        // The sign-in also answers on -1 at start
        assertTrue(received(-1, 0, false));

        AgeSignalsManager.setUserStatus(1);
        m_Activity.doAgeCheck(101);
        // The answer comes through the main looper, so the looper is drained before reading it.
        idle();
        assertArrayEquals(new Object[] {101, 0, true}, callback(101));
    }

    @Test
    public void unknownFailedOrMissingChecksGiveErrors()
    {
        startGame();
        AgeSignalsManager.setUserStatus(4);
        m_Activity.doAgeCheck(102);
        idle();
        // An unrecognised status, 4 here, gives -2 and no value.
        assertArrayEquals(new Object[] {102, -2, null}, callback(102));

        Exception failure = new IllegalStateException("Play Store unavailable");
        AgeSignalsManager.setFailure(failure);
        m_Activity.doAgeCheck(103);
        idle();
        assertEquals(-2, callback(103)[1]);
        // assertSame shows that the exception given to the manager is the very object handed on as
        // the value.
        assertSame(failure, callback(103)[2]);

        // Before onCreate the activity has no manager yet
        Robolectric.buildActivity(MainActivity.class).get().doAgeCheck(104);
        // The -1 answer comes back at once, so no idle is needed.
        assertArrayEquals(new Object[] {104, -1, null}, callback(104));
    }
}
