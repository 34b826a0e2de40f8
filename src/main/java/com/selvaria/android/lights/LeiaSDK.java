/*
 * Picks a LeiaDisplayManager implementation: a version starting with "2" (also "20") gets V2, and
 * anything else, such as "3.1", gets V3.
 */
package com.selvaria.android.lights;

import android.content.Context;

public class LeiaSDK {
    public static LeiaDisplayManager getDisplayManager(Context context) {
        LeiaLightsManager leiaLightsManager = LeiaLightsManager.getInstance(context);
        if (LeiaLightsManager.getVersion().startsWith("2")) {
            return new LeiaDisplayManagerV2Impl(leiaLightsManager);
        }
        return new LeiaDisplayManagerV3Impl(leiaLightsManager);
    }
}
