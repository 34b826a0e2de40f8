package com.lanlerel.px;

public final class R
{
    private R()
    {
        // Resource class never to be instanced.
    }
}
