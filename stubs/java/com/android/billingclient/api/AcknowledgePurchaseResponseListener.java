// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing): gets the outcome of an acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
