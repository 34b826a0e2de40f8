// Stand-in for com.android.billingclient.api.Purchase (Play Billing): a purchase read from its original JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase
{
    private final String m_OriginalJson;
    private final String m_Signature;
    private final JSONObject m_Json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        m_OriginalJson = jsonPurchaseInfo;
        m_Signature = signature;
        m_Json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson()
    {
        return m_OriginalJson;
    }

    public String getSignature()
    {
        return m_Signature;
    }

    public ArrayList<String> getSkus()
    {
        ArrayList<String> skus = new ArrayList<>();
        if (m_Json.has("productId"))
            skus.add(m_Json.optString("productId"));
        return skus;
    }

    public String getPurchaseToken()
    {
        return m_Json.optString("purchaseToken");
    }

    // The JSON's state 0 is a completed purchase
    public int getPurchaseState()
    {
        return m_Json.optInt("purchaseState", -1) == 0 ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
    }

    public boolean isAcknowledged()
    {
        return m_Json.optBoolean("acknowledged", true);
    }

    /**
     * This stub defines only UNSPECIFIED_STATE and PURCHASED, and every JSON state other than 0
     * reads as UNSPECIFIED_STATE; Play Billing's PurchaseState also has PENDING (2).
     */
    public interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
    }
}
