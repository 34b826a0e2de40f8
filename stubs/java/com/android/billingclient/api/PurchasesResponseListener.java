// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing): gets the owned purchases of a query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
