// Stand-in for com.android.billingclient.api.BillingClient (Play Billing): a store that answers unpaid until a test's own call adds products, purchases or a paid flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient
{
    public interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType
    {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's side, shared by every client: its catalog (one-time products) and the owned purchases, by product id
    private static final Map<String, ProductDetails> m_Catalog = new LinkedHashMap<>();
    private static final Map<String, OwnedPurchase> m_Owned = new LinkedHashMap<>();
    private static boolean m_CompleteNextFlow = false;

    private final PurchasesUpdatedListener m_Listener;
    /**
     * m_Ready only feeds isReady: queries, flows, consumes and acknowledgements run the same
     * before startConnection or after endConnection, where Play Billing answers
     * SERVICE_DISCONNECTED.
     */
    private boolean m_Ready = false;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_Listener = listener;
    }

    /**
     * The context is ignored, so a null one passes, while Play Billing's build() rejects a null
     * context.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener m_Listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_Listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build() does not check that pending purchases were enabled,
         * which Play Billing's build() requires.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params)
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_Listener);
        }
    }

    public boolean isReady()
    {
        return m_Ready;
    }

    /**
     * Setup always succeeds with OK on the main looper and onBillingServiceDisconnected is never
     * called, while the real client binds to the Play Store and can fail or lose the connection.
     */
    public void startConnection(final BillingClientStateListener listener)
    {
        post(() -> {
            m_Ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection()
    {
        m_Ready = false;
    }

    public BillingResult isFeatureSupported(String feature)
    {
        if (FeatureType.SUBSCRIPTIONS.equals(feature))
            return result(BillingResponseCode.OK, "");
        return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature: " + feature);
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener)
    {
        post(() -> {
            // Every owned purchase is of a one-time product
            List<Purchase> purchases = new ArrayList<>();
            if (ProductType.INAPP.equals(params.m_ProductType))
            {
                for (OwnedPurchase owned : m_Owned.values())
                    purchases.add(owned.toPurchase());
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener)
    {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.m_ProductList)
            {
                ProductDetails details = m_Catalog.get(product.m_ProductId);
                if (details != null && details.getProductType().equals(product.m_ProductType))
                    found.add(details);
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
        });
    }

    // An owned product is refused at once; otherwise the flow is launched and how it ends reaches the PurchasesUpdatedListener
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final String productId = params.m_ProductDetailsParamsList.get(0).m_ProductDetails.getProductId();
        if (m_Owned.containsKey(productId))
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        final boolean pay = m_CompleteNextFlow;
        m_CompleteNextFlow = false;
        post(() -> {
            if (!m_Catalog.containsKey(productId))
            {
                m_Listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available"), null);
            }
            else if (!pay)
            {
                m_Listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
            else
            {
                OwnedPurchase owned = own(productId, false);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(owned.toPurchase());
                m_Listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener)
    {
        post(() -> {
            OwnedPurchase owned = findByToken(params.m_PurchaseToken);
            if (owned == null)
            {
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned"), params.m_PurchaseToken);
                return;
            }
            m_Owned.remove(owned.m_ProductId);
            listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.m_PurchaseToken);
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
    {
        post(() -> {
            OwnedPurchase owned = findByToken(params.m_PurchaseToken);
            BillingResult result;
            if (owned == null)
            {
                result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
            }
            else
            {
                owned.m_Acknowledged = true;
                result = result(BillingResponseCode.OK, "");
            }
            if (listener != null)
                listener.onAcknowledgePurchaseResponse(result);
        });
    }

    // Test hook: puts a one-time product in the store's catalog
    public static void addProduct(String productId, String name, String description, String formattedPrice,
                                  long priceMicros, String currencyCode)
    {
        ProductDetails.OneTimePurchaseOfferDetails offer =
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode);
        m_Catalog.put(productId, new ProductDetails(productId, ProductType.INAPP, name, description, offer));
    }

    // Test hook: the user owns the product, as if bought earlier
    public static void addOwnedPurchase(String productId, boolean acknowledged)
    {
        own(productId, acknowledged);
    }

    // Test hook: the store's current purchase of the product (isAcknowledged() tells its state), or null if not owned
    public static Purchase getOwnedPurchase(String productId)
    {
        OwnedPurchase owned = m_Owned.get(productId);
        return owned == null ? null : owned.toPurchase();
    }

    // Test hook: the next launched purchase flow is paid instead of canceled
    public static void completeNextPurchaseFlow()
    {
        m_CompleteNextFlow = true;
    }

    // Test hook: empties the catalog and the owned purchases, and forgets a pending completeNextPurchaseFlow
    public static void reset()
    {
        m_Catalog.clear();
        m_Owned.clear();
        m_CompleteNextFlow = false;
    }

    private static OwnedPurchase own(String productId, boolean acknowledged)
    {
        OwnedPurchase owned = new OwnedPurchase(productId, UUID.randomUUID().toString(), acknowledged);
        m_Owned.put(productId, owned);
        return owned;
    }

    private static OwnedPurchase findByToken(String token)
    {
        for (OwnedPurchase owned : m_Owned.values())
        {
            if (owned.m_Token.equals(token))
                return owned;
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return new BillingResult(responseCode, debugMessage);
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class OwnedPurchase
    {
        final String m_ProductId;
        final String m_Token;
        boolean m_Acknowledged;

        OwnedPurchase(String productId, String token, boolean acknowledged)
        {
            m_ProductId = productId;
            m_Token = token;
            m_Acknowledged = acknowledged;
        }

        // The store does not sign, so the signature is empty
        Purchase toPurchase()
        {
            try
            {
                JSONObject json = new JSONObject();
                json.put("productId", m_ProductId);
                json.put("purchaseToken", m_Token);
                json.put("purchaseState", 0);
                json.put("acknowledged", m_Acknowledged);
                return new Purchase(json.toString(), "");
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
