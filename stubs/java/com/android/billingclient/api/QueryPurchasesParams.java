// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing): the product type whose owned purchases are asked for.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
    final String m_ProductType;

    private QueryPurchasesParams(String productType)
    {
        m_ProductType = productType;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_ProductType;

        public Builder setProductType(String productType)
        {
            m_ProductType = productType;
            return this;
        }

        /**
         * A null product type is kept here; Play Billing's build() throws instead.
         */
        public QueryPurchasesParams build()
        {
            return new QueryPurchasesParams(m_ProductType);
        }
    }
}
