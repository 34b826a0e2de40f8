/*
 * Declares static native entry points for pause, resume and asynchronous callback results.
 */
package com.lanlerel.platformlib.common.jni;

public class Native {

    public static native void onPause();
    public static native void onResume();

    public static native void onCallback(int iCallbackId, int iResult, Object iValue);

}
