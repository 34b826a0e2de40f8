/*
 * Supplies the native side with a Google account name, a persisted EULA state and OAuth tokens.
 * getAccount prefers the first Google account on the device when GET_ACCOUNTS is granted, and
 * otherwise falls back to the name last chosen in the account picker. That name and the EULA state
 * are stored in SharedPreferences. Picker and token-resolution flows start an activity for a
 * result and keep the pending callback id until onActivityResult answers it. A callback id of -1
 * marks a flow as idle, and a second request while one is pending gets RESULT_ALREADY_RUNNING.
 */
package com.lanlerel.googleplayservices;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

import java.io.IOException;

//=================================================================================================
public class GoogleUserAccountService extends PlatformLibService implements UserAccountInterface
{
    //----------------------------------------------------------------------------------------------
    public static final int RESULT_ALREADY_RUNNING                      = 4;
    /**
     * These codes are sent with Native.onCallback next to the literal codes used in this class: 0
     * for success, 1 for an invalid or cancelled request and 2 for other failures.
     */
    public static final int RESULT_NETWORK_ERROR                        = 5;

    private static final int REQUEST_CODE_ACCOUNT_PICKER                = RequestCodeGenerator.getId();
    private static final int REQUEST_CODE_AUTH_TOKEN                    = RequestCodeGenerator.getId();
    
    /**
     * Null means no picker result and nothing stored; an empty string means the picker was
     * cancelled with nothing cached. The value is persisted under the key Account.
     */
    private String                                                      m_CachedAccount             = null;

    /**
     * Holds the id to answer when the picker returns; -1 means no picker is open.
     */
    private int                                                         m_AccountPickerCallbackId   = -1;
    /**
     * Persisted under the key EulaState, and read as 0 when it was never stored.
     */
    private int                                                         m_EulaState;

    /**
     * The account and callback id wait here while the user works through an auth resolution
     * screen, so the token request can be retried afterwards.
     */
    private String                                                      m_TokenAccountName;
    private int                                                         m_TokenCallbackId           = -1;


    //----------------------------------------------------------------------------------------------
    @Override
    public String getInterfaceName()
    {
        return FileUtils.getFileExtension(UserAccountInterface.class.getName());
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle iSavedInstanceState)
    {
        // The preferences file is named after getInterfaceName, so renaming that interface would
        // change where these values are read from.
        SharedPreferences lSharedPreferences = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        m_CachedAccount = lSharedPreferences.getString("Account", null);
        m_EulaState = lSharedPreferences.getInt("EulaState", 0);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iIntent)
    {
        super.onActivityResult(iRequestCode, iResultCode, iIntent);
        if (iRequestCode == REQUEST_CODE_ACCOUNT_PICKER)
        {
            // A cancelled picker keeps any earlier account; with none cached it stores an empty
            // string, so the callback gets an empty string rather than null.
            if (iResultCode == Activity.RESULT_OK)
                m_CachedAccount = iIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            else if (m_CachedAccount == null)
                m_CachedAccount = "";

            SharedPreferences lSharedPreferences = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor lEditor = lSharedPreferences.edit();
            lEditor.putString("Account", m_CachedAccount);
            lEditor.apply();

            // The pending id is cleared before calling back, so the picker is free again by the
            // time native code receives the result.
            int lCallbackId = m_AccountPickerCallbackId;
            m_AccountPickerCallbackId = -1;
            Native.onCallback(lCallbackId, 0, m_CachedAccount);
        }
        else if (iRequestCode == REQUEST_CODE_AUTH_TOKEN)
        {
            // Try again if auth request was successful.
            if (iResultCode == Activity.RESULT_OK)
            {
                // State is copied and reset first because getAuthToken answers
                // RESULT_ALREADY_RUNNING while m_TokenCallbackId is not -1.
                final String lAccountName = m_TokenAccountName;
                int lCallbackId = m_TokenCallbackId;
                m_TokenAccountName = null;
                m_TokenCallbackId = -1;
                getAuthToken(lAccountName, lCallbackId);
            }
            else
            {
                // A cancelled or failed resolution screen ends the request with code 1.
                int lCallbackId = m_TokenCallbackId;
                m_TokenAccountName = null;
                m_TokenCallbackId = -1;
                Native.onCallback(lCallbackId, 1, null);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public String getAccount()
    {
        try
        {
            // Device accounts are read only with GET_ACCOUNTS granted, and the first com.google
            // account wins; any exception falls through to the cached value.
            if (m_Activity.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS)  == PackageManager.PERMISSION_GRANTED)
            {
                AccountManager lAccountManager = AccountManager.get(m_Activity);
                Account[] lAccounts = lAccountManager.getAccountsByType("com.google");
                if (lAccounts.length > 0)
                    return lAccounts[0].name;
            }
        }
        catch (Exception e)
        {
        }

        // The method never returns null: a missing cache becomes an empty string.
        if (m_CachedAccount == null)
            return "";
        else
            return m_CachedAccount;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void clearCache()
    {
        // Storing null through putString removes the key, so the next onCreate reads null again.
        m_CachedAccount = null;

        SharedPreferences lSharedPreferences = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor lEditor = lSharedPreferences.edit();
        lEditor.putString("Account", m_CachedAccount);
        lEditor.apply();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public int getEulaState()
    {
        return m_EulaState;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void setEulaState(int iEulaState)
    {
        // The value is kept in memory for getEulaState and written with apply, which saves
        // asynchronously.
        m_EulaState = iEulaState;
        SharedPreferences lSharedPreferences = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor lEditor = lSharedPreferences.edit();
        lEditor.putInt("EulaState", iEulaState);
        lEditor.apply();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void getAuthToken(final String iAccount, final int iCallbackId)
    {
        // A null or empty account is rejected with 1 without starting a thread.
        if ((iAccount == null) || (iAccount.length() == 0))
            Native.onCallback(iCallbackId, 1, null);
        else
        {
            // Only a pending resolution screen blocks new requests; several direct token fetches
            // can still run at once.
            if (m_TokenCallbackId != -1)
                Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
            else
            {
                // GoogleAuthUtil.getToken blocks, so it runs on a new thread, and the callback is
                // then called from that thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {

                            // The scope string asks for an OAuth2 token with the email scope for
                            // this Google account.
                            String lToken = GoogleAuthUtil.getToken(m_Activity, new Account(iAccount, "com.google"), "oauth2:email");
                            Native.onCallback(iCallbackId, 0, lToken);
                        }
                        catch (UserRecoverableAuthException e)
                        {
                            // The intent should be displayed to the user so they can resolve the
                            // issue. This intent should start up the activity with the user friendly
                            // resolution screen as the error is user recoverable. Once the resolution
                            // screen is complete the result will be provided in onActivityResult as
                            // per normal.
                            synchronized (GoogleUserAccountService.this)
                            {
                                // The check is repeated under the lock because two threads can hit
                                // a recoverable error together; only the first launches the
                                // resolution screen, and the other gets 4.
                                if (m_TokenCallbackId != -1)
                                {
                                    Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
                                    return;
                                }
                                m_TokenCallbackId = iCallbackId;
                                m_TokenAccountName = iAccount;
                            }
                            // The outcome arrives in onActivityResult under
                            // REQUEST_CODE_AUTH_TOKEN, which retries or reports 1.
                            m_Activity.startActivityForResult(e.getIntent(), REQUEST_CODE_AUTH_TOKEN);
                        }
                        catch (IOException e)
                        {
                            // An IOException from getToken is reported as a network error (5).
                            Native.onCallback(iCallbackId, RESULT_NETWORK_ERROR, null);
                        }
                        catch (Exception e)
                        {
                            Native.onCallback(iCallbackId, 2, null);
                        }
                    }
                }).start();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void showAccountPicker(int iCallbackId)
    {
        // Only one picker can be open at a time; a second call is answered immediately with 4.
        if (m_AccountPickerCallbackId != -1)
            Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
        else
        {
            m_AccountPickerCallbackId = iCallbackId;

            // Only com.google accounts are offered, and false lets the picker return without
            // prompting when a single account qualifies.
            Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
            m_Activity.startActivityForResult(i, REQUEST_CODE_ACCOUNT_PICKER);
        }
    }
}
