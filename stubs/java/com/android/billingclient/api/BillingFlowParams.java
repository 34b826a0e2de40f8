// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing): the products a purchase flow is launched for.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
    final List<ProductDetailsParams> m_ProductDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList)
    {
        m_ProductDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<ProductDetailsParams> m_ProductDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            m_ProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build()
        {
            // No check here, whereas Play Billing's build throws IllegalArgumentException when no
            // product details params are given.
            return new BillingFlowParams(m_ProductDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams
    {
        final ProductDetails m_ProductDetails;

        private ProductDetailsParams(ProductDetails productDetails)
        {
            m_ProductDetails = productDetails;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private ProductDetails m_ProductDetails;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_ProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                // This stub accepts a null ProductDetails, which Play Billing's build rejects.
                return new ProductDetailsParams(m_ProductDetails);
            }
        }
    }
}
