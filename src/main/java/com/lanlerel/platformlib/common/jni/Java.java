/*
 * Keeps one static activity reference, set by init, and forwards interface lookups by name to it.
 */
package com.lanlerel.platformlib.common.jni;

import com.lanlerel.platformlib.common.PlatformLibActivity;

public class Java {

    private static PlatformLibActivity m_Activity;

    public static void init(PlatformLibActivity iActivity) {
        m_Activity = iActivity;
    }

    /**
     * Needs init to have run first, since m_Activity starts null.
     */
    public static Object getInterface(String iInterfaceName) {
        return m_Activity.getInterface(iInterfaceName);
    }

}
