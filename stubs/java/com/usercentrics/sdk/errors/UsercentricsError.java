// Stand-in for com.usercentrics.sdk.errors.UsercentricsError (Usercentrics consent SDK): why a call failed.
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception
{
    public UsercentricsError(String message)
    {
        super(message);
    }
}
