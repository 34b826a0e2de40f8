// Stand-in for com.android.billingclient.api.QueryProductDetailsResult (Play Billing): the products a details query found.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult
{
    private final List<ProductDetails> m_ProductDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList)
    {
        m_ProductDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList()
    {
        return m_ProductDetailsList;
    }
}
