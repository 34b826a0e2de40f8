/*
 * Keeps the known purchases and product details, keyed by product id, in insertion-ordered maps;
 * adding an id again replaces the value but keeps its first position.
 */
package com.lanlerel.googleplayservices.iab;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases and product details known to the store service, by product id.
 */
public class Inventory
{
    private Map<String, Purchase> m_Purchases = new LinkedHashMap<>();
    private Map<String, ProductDetails> m_SkuDetails = new LinkedHashMap<>();

    public void addPurchase(Purchase purchase)
    {
        // Keyed only by the purchase's first product id, so a multi-product purchase is found only
        // under that id, and an empty id list throws IndexOutOfBoundsException.
        m_Purchases.put(purchase.getSkus().get(0), purchase);
    }

    public void removeAllPurchases()
    {
        m_Purchases.clear();
    }

    public List<Purchase> getAllPurchases()
    {
        // Returns a new list in insertion order, so callers may change it without touching the
        // inventory.
        return new ArrayList<>(m_Purchases.values());
    }

    public Purchase getPurchase(String sku)
    {
        return m_Purchases.get(sku);
    }

    public void erasePurchase(String sku)
    {
        m_Purchases.remove(sku);
    }

    public void addSkuDetails(ProductDetails skuDetails)
    {
        m_SkuDetails.put(skuDetails.getProductId(), skuDetails);
    }

    public ProductDetails getSkuDetails(String sku)
    {
        return m_SkuDetails.get(sku);
    }
}
