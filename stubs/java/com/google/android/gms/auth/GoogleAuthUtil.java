// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services auth): a token for an account the device's AccountManager holds, derived from its name and the scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil
{
    private GoogleAuthUtil()
    {
    }

    // The token is "ya29." + URL-safe Base64 (no padding) of "<account name> <scope>"
    public static String getToken(Context context, Account account, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        if (account == null || scope == null || scope.isEmpty())
            throw new GoogleAuthException("BadRequest");
        boolean held = false;
        for (Account known : AccountManager.get(context).getAccountsByType(account.type))
        {
            if (known.equals(account))
                held = true;
        }
        if (!held)
            throw new GoogleAuthException("BadUsername");
        byte[] grant = (account.name + " " + scope).getBytes(StandardCharsets.UTF_8);
        return "ya29." + Base64.encodeToString(grant, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
