/*
 * Holds string parameters and a timed flag for one event; only code in this package can construct
 * it.
 */
package com.lanlerel.platformlib.flurry;

import java.util.HashMap;
import java.util.Map;

public class FlurryParams {

    public Map<String, String> m_Params = new HashMap<String, String>();
    public boolean m_Timed = false;

    FlurryParams() {}

    public void SetTimed(boolean timed) {
        m_Timed = timed;
    }

    public void AddParam(String key, String value) {
        // A repeated key replaces the earlier value.
        m_Params.put(key, value);
    }
}
