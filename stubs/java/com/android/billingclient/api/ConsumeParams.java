// Stand-in for com.android.billingclient.api.ConsumeParams (Play Billing): the purchase token to consume.
package com.android.billingclient.api;

public final class ConsumeParams
{
    final String m_PurchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        m_PurchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_PurchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_PurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            // This stub accepts a null token, whereas Play Billing's build throws when no purchase
            // token is set.
            return new ConsumeParams(m_PurchaseToken);
        }
    }
}
