// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing): gets the products found in the catalog.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
