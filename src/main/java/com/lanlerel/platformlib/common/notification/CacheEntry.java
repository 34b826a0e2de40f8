/*
 * Pairs an id with a payload string in a Serializable object so entries can be serialized.
 */
package com.lanlerel.platformlib.common.notification;

import java.io.Serializable;

public class CacheEntry implements Serializable {

    public String m_Id;
    public String m_Payload;

    public CacheEntry(String iId, String iPayload) {
        m_Id = iId;
        m_Payload = iPayload;
    }
}
