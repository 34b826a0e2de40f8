// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Play Billing): says the app supports pending one-time purchases.
package com.android.billingclient.api;

public final class PendingPurchasesParams
{
    final boolean m_OneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts)
    {
        m_OneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private boolean m_OneTimeProducts;

        public Builder enableOneTimeProducts()
        {
            m_OneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build()
        {
            return new PendingPurchasesParams(m_OneTimeProducts);
        }
    }
}
