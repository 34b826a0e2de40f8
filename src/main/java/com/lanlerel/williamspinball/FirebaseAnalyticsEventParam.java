/*
 * Mutable name/value string pair that the analytics event logging reads and may rename in place.
 */
package com.lanlerel.williamspinball;

public class FirebaseAnalyticsEventParam
{
    public FirebaseAnalyticsEventParam(String iName, String iValue)
    {
        m_Name = iName;
        m_Value = iValue;
    }

    public String m_Name;
    public String m_Value;
}
