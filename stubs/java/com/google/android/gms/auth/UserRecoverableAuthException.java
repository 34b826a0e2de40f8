// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (Google Play services auth): a refusal the user can resolve through its intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent m_Intent;

    public UserRecoverableAuthException(String message, Intent intent)
    {
        super(message);
        m_Intent = intent;
    }

    public Intent getIntent()
    {
        return m_Intent == null ? null : new Intent(m_Intent);
    }
}
