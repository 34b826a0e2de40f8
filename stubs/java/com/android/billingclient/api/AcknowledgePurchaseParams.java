// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Play Billing): the purchase token to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
    final String m_PurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken)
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

        /**
         * A null token is kept here; Play Billing's build() throws instead.
         */
        public AcknowledgePurchaseParams build()
        {
            return new AcknowledgePurchaseParams(m_PurchaseToken);
        }
    }
}
