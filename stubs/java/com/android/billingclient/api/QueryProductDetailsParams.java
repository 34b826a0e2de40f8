// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (Play Billing): the products (id and type) asked for.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
    final List<Product> m_ProductList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        m_ProductList = productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<Product> m_ProductList;

        public Builder setProductList(List<Product> productList)
        {
            m_ProductList = productList;
            return this;
        }

        /**
         * Any list, even null or empty, is accepted here; the Play Billing builder throws for a
         * missing or empty product list.
         */
        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams(m_ProductList);
        }
    }

    public static final class Product
    {
        final String m_ProductId;
        final String m_ProductType;

        private Product(String productId, String productType)
        {
            m_ProductId = productId;
            m_ProductType = productType;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private String m_ProductId;
            private String m_ProductType;

            public Builder setProductId(String productId)
            {
                m_ProductId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                m_ProductType = productType;
                return this;
            }

            /**
             * A null id or type is accepted here; the Play Billing Product builder throws when
             * either was not set.
             */
            public Product build()
            {
                return new Product(m_ProductId, m_ProductType);
            }
        }
    }
}
