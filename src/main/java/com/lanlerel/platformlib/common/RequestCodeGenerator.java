/*
 * Hands out distinct, increasing request codes starting at 1000; the method is synchronized so
 * concurrent callers get different codes.
 */
package com.lanlerel.platformlib.common;

public class RequestCodeGenerator
{
    private static int m_NextId = 1000;

    public static synchronized int getId()
    {
        return m_NextId++;
    }
}
