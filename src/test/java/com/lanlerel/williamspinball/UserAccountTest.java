/*
 * Drives the user-account service through three paths: the account picker, answered through
 * Robolectric activity results; the EULA state; and auth tokens for accounts that AccountManager
 * holds. The picked account and the EULA state must survive destroying the activity and starting a
 * new one. Auth-token replies arrive without the main looper being idled, so the test polls
 * onCallback until both are in.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class UserAccountTest extends GameTestBase
{
    private static UserAccountInterface account()
    {
        return (UserAccountInterface) Java.getInterface("UserAccountInterface");
    }

    private static boolean answered(int callbackId)
    {
        // Scans every onCallback received so far for this id. The first argument is the callback
        // id, unboxed by the cast.
        for (jnilib.Engine.Call call : calls("onCallback"))
            if ((Integer) call.m_Args[0] == callbackId)
                return true;
        return false;
    }

    @Test
    public void thePickedAccountAndTheEulaStateOutliveTheActivity()
    {
        startGame();
        account().setEulaState(2);
        account().showAccountPicker(11);

        ShadowActivity.IntentForResult picker = shadowOf(m_Activity).getNextStartedActivityForResult();
        // The picker is started for a result with the Play services account-chooser action.
        // Answering RESULT_OK with an account name gives 0 and that name.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        shadowOf(m_Activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.com"));
        assertArrayEquals(new Object[] {11, 0, "player@gmail.com"}, callback(11));

        // Full teardown, then a fresh startGame, so both values must be read back from storage
        // that outlives the activity.
        m_Controller.pause().stop().destroy();
        startGame();
        assertEquals(2, account().getEulaState());
        assertEquals("player@gmail.com", account().getAccount());
    }

    @Test
    public void anAuthTokenOnlyForAnAccountOnTheDevice() throws InterruptedException
    {
        startGame();
        shadowOf(AccountManager.get(m_Activity)).addAccount(new Account("player@gmail.com", "com.google"));

        // An empty account name answers 1 at once.
        account().getAuthToken("", 21);
        assertArrayEquals(new Object[] {21, 1, null}, callback(21));

        account().getAuthToken("player@gmail.com", 22);
        account().getAuthToken("stranger@gmail.com", 23);
        // Waits at most 100 × 100 ms = 10 s for both replies.
        for (int i = 0; i < 100 && !(answered(22) && answered(23)); i++)
            Thread.sleep(100);
        assertEquals(0, callback(22)[1]);
        assertEquals("ya29.cGxheWVyQGdtYWlsLmNvbSBvYXV0aDI6ZW1haWw", callback(22)[2]);
        // An account not added to AccountManager answers 2 with no token.
        assertArrayEquals(new Object[] {23, 2, null}, callback(23));
    }
}
