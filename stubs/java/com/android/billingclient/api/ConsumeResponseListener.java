// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Play Billing): gets the outcome of a consume and its token.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
