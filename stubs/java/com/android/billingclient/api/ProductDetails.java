// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing): a catalog product and its one-time offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails
{
    private final String m_ProductId;
    private final String m_ProductType;
    private final String m_Name;
    private final String m_Description;
    private final OneTimePurchaseOfferDetails m_Offer;

    ProductDetails(String productId, String productType, String name, String description, OneTimePurchaseOfferDetails offer)
    {
        m_ProductId = productId;
        m_ProductType = productType;
        m_Name = name;
        m_Description = description;
        m_Offer = offer;
    }

    public String getProductId()
    {
        return m_ProductId;
    }

    public String getProductType()
    {
        return m_ProductType;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getDescription()
    {
        return m_Description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return m_Offer;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList()
    {
        return Collections.singletonList(m_Offer);
    }

    public static final class OneTimePurchaseOfferDetails
    {
        private final String m_FormattedPrice;
        private final long m_PriceAmountMicros;
        private final String m_PriceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode)
        {
            m_FormattedPrice = formattedPrice;
            m_PriceAmountMicros = priceAmountMicros;
            m_PriceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice()
        {
            return m_FormattedPrice;
        }

        public long getPriceAmountMicros()
        {
            return m_PriceAmountMicros;
        }

        // The catalog has no discounts, so the full price is the price
        public long getFullPriceMicros()
        {
            return m_PriceAmountMicros;
        }

        public String getPriceCurrencyCode()
        {
            return m_PriceCurrencyCode;
        }
    }
}
