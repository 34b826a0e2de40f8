/*
 * Connects the Play Billing library to native callers. Each public request takes a callback id and
 * reports its outcome through Native.onCallback as a status plus a payload: 0 on success, 1 with a
 * billing response code, and 2 or a RESULT_ constant with an error message. init builds the
 * BillingClient and connects. Later requests go through executeServiceRequest, which reconnects
 * when the service has dropped and then runs the work on the UI thread. queryInventory and
 * querySkuInfo fill a cached Inventory of owned purchases and product details. purchase, consume
 * and acknowledge read that cache, so they fail until an inventory query has completed. A launched
 * purchase flow finishes later in onPurchasesUpdated, which matches results against one pending
 * product id and callback id.
 */
package com.lanlerel.googleplayservices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanlerel.googleplayservices.iab.Inventory;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.StoreInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStoreService extends PlatformLibService implements StoreInterface, PurchasesUpdatedListener {

    private static final String TAG = "GooglePlayStoreService";
    /**
     * Null until init builds it and again after onDestroy; onResume and onDestroy check for null,
     * while the request methods dereference it without checking.
     */
    private BillingClient m_BillingClient = null;
    private Inventory m_Inventory = new Inventory();
    /**
     * Set only after a successful inventory query; it gates purchase, consume, acknowledge,
     * GetSkuDetails and the refresh in onResume.
     */
    private boolean m_QueryInventoryCompleted = false;
    /**
     * Set by a successful setup and cleared by onBillingServiceDisconnected; executeServiceRequest
     * reads it to decide whether to reconnect first.
     */
    private boolean m_IsServiceConnected = false;
    /**
     * Callback id of the purchase flow in progress, or -1 when none is pending; only one flow is
     * tracked, so a second launch overwrites the first id.
     */
    private int m_PurchaseCallbackId = -1;
    /**
     * Product id of the flow in progress; onPurchasesUpdated clears it once a purchase with that
     * SKU arrives or the flow ends with an error.
     */
    private String m_ListenedSKU = "";

    /**
     * Status codes sent with Native.onCallback next to the inline 0, 1 and 2; the user-canceled
     * code is used in onPurchasesUpdated and the not-found code in consume and acknowledge.
     */
    private static final int RESULT_USER_CANCELED = 8;
    private static final int RESULT_ALREADY_IN_PROGRESS = 4;
    private static final int RESULT_SKU_NOT_FOUND_IN_INVENTORY = 5;
    private static final int RESULT_ALREADY_OWNED_NOT_IN_INVENTORY = 6;
    private static final int RESULT_ALREADY_OWNED_IN_CANCELED_INVENTORY = 7;



    @Override
    public String getInterfaceName() {
        // Returns whatever FileUtils.getFileExtension yields for the fully qualified
        // StoreInterface name.
        return FileUtils.getFileExtension(StoreInterface.class.getName());
    }

    @Override
    public void onResume() {
        if (m_BillingClient == null )
            return;
        // Refreshes only once a first inventory query has succeeded and the client is ready, so a
        // resume before init completes does nothing.
        if (!m_BillingClient.isReady() || !m_QueryInventoryCompleted)
            return;

        // Passes -1 as the callback id, the same value m_PurchaseCallbackId holds when no flow is
        // pending.
        queryInventory(-1);
    }

    @Override
    public void onDestroy() {
        if (m_BillingClient == null) {
            return;
        }

        // After this the client is gone, onResume returns early and a later init builds a new
        // client; m_IsServiceConnected is left as it was.
        m_BillingClient.endConnection();
        m_BillingClient = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Purchase listenPurchase = null;
        int responseCode = billingResult.getResponseCode();
        // An OK result with a null list falls through to the last branch and is reported as status
        // 1 carrying the OK code.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // Every purchased item in the update goes into the inventory, even when it belongs
                // to no pending flow, so later purchase calls see it as owned.
                if (IsPurchased(purchase)) {
                    m_Inventory.addPurchase(purchase);
                }
                // When several purchases carry the listened SKU, the last one wins, because
                // listenPurchase is overwritten on each match.
                if (purchase.getSkus().contains(m_ListenedSKU)) {
                    m_ListenedSKU = "";
                    listenPurchase = purchase;
                }
            }

            // An OK update with no match sends no callback and leaves m_PurchaseCallbackId
            // pending.
            if (listenPurchase != null) {
                Native.onCallback(m_PurchaseCallbackId, 0, new PurchaseInfo(
                        listenPurchase.getSkus().get(0),
                        listenPurchase.getOriginalJson(),
                        listenPurchase.getSignature()
                ));
                m_PurchaseCallbackId = -1;
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // Uses m_PurchaseCallbackId as it stands, which may be -1 when no flow was launched
            // from purchase.
            Native.onCallback(m_PurchaseCallbackId, RESULT_USER_CANCELED, null);
            m_PurchaseCallbackId = -1;
            m_ListenedSKU = "";
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            Native.onCallback(m_PurchaseCallbackId, 1, responseCode);
            m_PurchaseCallbackId = -1;
            m_ListenedSKU = "";
        }
    }

    public void init(final String key, final int iCallbackId)
    {
        // Already connected means setup already ran, so the caller is answered at once without
        // reconnecting or refreshing the inventory.
        if(m_BillingClient != null && m_IsServiceConnected)
        {
            Native.onCallback(iCallbackId, 0, null);
            return;
        }

        // A client that exists but has lost its connection is reused, and only the connection is
        // restarted below.
        if(m_BillingClient == null)
            m_BillingClient = BillingClient.newBuilder(m_Activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // A failed setup is reported to iCallbackId as status 1 inside startServiceConnection; on
        // success the caller is answered before the inventory query starts.
        startServiceConnection(iCallbackId, new Runnable() {
            @Override
            public void run() {
                Native.onCallback(iCallbackId, 0, null);
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Runs with callback id -1, so its result does not go to the init caller; it sets
                // m_QueryInventoryCompleted, which purchase and the other calls need.
                queryInventory(-1);
            }
        });
    }

    @Override
    public void queryInventory(final int iCallbackId) {
        executeServiceRequest(iCallbackId, new Runnable() {
            @Override
            public void run() {
                // Start time for the two elapsed-time log lines, which cover the in-app query
                // alone and then the combined in-app and subscription queries.
                final long time = System.currentTimeMillis();
                m_BillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                                // If there are subscriptions supported, we add subscription rows as well
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.w(TAG, "queryPurchases() got an error response code: " + billingResult.getResponseCode());
                                    Native.onCallback(iCallbackId, 1, billingResult.getResponseCode());
                                    return;
                                }
                                if (areSubscriptionsSupported()) {
                                    m_BillingClient.queryPurchasesAsync(
                                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                            new PurchasesResponseListener() {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> res) {
                                                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                                            + (System.currentTimeMillis() - time) + "ms");
                                                    Log.i(TAG, "Querying subscriptions result code: "
                                                            + responseCode.getResponseCode() + " res: " + res.size());
                                                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        // Subscription purchases are appended to the in-app
                                                        // list, so one loop below handles both types.
                                                        purchases.addAll(res);
                                                    } else {
                                                        // A failed subscription query is only logged; the
                                                        // refresh still completes with the in-app purchases
                                                        // alone.
                                                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                                                    }

                                                    // The inventory is rebuilt from scratch, so an item
                                                    // no longer reported as owned, or no longer
                                                    // purchased, disappears from the cache.
                                                    m_Inventory.removeAllPurchases();
                                                    for (int i = 0; i < purchases.size(); i++)
                                                    {
                                                        Purchase purchase = purchases.get(i);
                                                        if (IsPurchased(purchase)) {
                                                            m_Inventory.addPurchase(purchase);

                                                            // Acknowledge the purchase if it hasn't already been acknowledged.
                                                            if (!purchase.isAcknowledged()) {
                                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                                        AcknowledgePurchaseParams.newBuilder()
                                                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                                                .build();
                                                                // Acknowledges with a null listener, so the outcome
                                                                // is never observed; the cached Purchase still
                                                                // reports the unacknowledged state.
                                                                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
                                                            }
                                                        }
                                                    }

                                                    List<Purchase> allInventoryPurchases = m_Inventory.getAllPurchases();
                                                    // The reply is built from the inventory rather than
                                                    // the raw list, so only items that passed
                                                    // IsPurchased are reported.
                                                    PurchaseInfo purchaseInfos[] = new PurchaseInfo[allInventoryPurchases.size()];
                                                    for (int i = 0; i < allInventoryPurchases.size(); i++) {
                                                        Purchase purchase = allInventoryPurchases.get(i);
                                                        purchaseInfos[i] = new PurchaseInfo(
                                                                purchase.getSkus().get(0),
                                                                purchase.getOriginalJson(),
                                                                purchase.getSignature());
                                                    }

                                                    // Marked complete before the callback, so a native
                                                    // handler that calls purchase from inside its
                                                    // callback already passes the check.
                                                    m_QueryInventoryCompleted = true;
                                                    Native.onCallback(iCallbackId, 0, purchaseInfos);
                                                }
                                            });
                                } else {
                                    // We did not need a subscriptions result code, just use the purchases res code
                                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");

                                    // Same rebuild as in the subscription branch, applied to the
                                    // in-app results only.
                                    m_Inventory.removeAllPurchases();
                                    for (int i = 0; i < purchases.size(); i++)
                                    {
                                        Purchase purchase = purchases.get(i);
                                        if (IsPurchased(purchase)) {
                                            m_Inventory.addPurchase(purchase);

                                            // Acknowledge the purchase if it hasn't already been acknowledged.
                                            if (!purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                        AcknowledgePurchaseParams.newBuilder()
                                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                                .build();
                                                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, null);
                                            }
                                        }
                                    }

                                    List<Purchase> allInventoryPurchases = m_Inventory.getAllPurchases();
                                    PurchaseInfo purchaseInfos[] = new PurchaseInfo[allInventoryPurchases.size()];
                                    for (int i = 0; i < allInventoryPurchases.size(); i++) {
                                        Purchase purchase = allInventoryPurchases.get(i);
                                        purchaseInfos[i] = new PurchaseInfo(
                                                purchase.getSkus().get(0),
                                                purchase.getOriginalJson(),
                                                purchase.getSignature());
                                    }

                                    m_QueryInventoryCompleted = true;
                                    Native.onCallback(iCallbackId, 0, purchaseInfos);
                                }

                            }
                        });
            }
        });
    }

    public void querySkuInfo(final String skus, final int iCallbackId) {
        executeServiceRequest(iCallbackId, new Runnable() {
            @Override
            public void run() {
                // Splits a comma-separated list after lowercasing, e.g. "Gems,Coins" gives "gems"
                // and "coins"; no trimming is done, so "gems, coins" queries " coins".
                List<String> skuList = Arrays.asList(skus.toLowerCase().split(","));
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for(int i=0;i<skuList.size();i++) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                params.setProductList(productList);

                m_BillingClient.queryProductDetailsAsync(params.build(),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 QueryProductDetailsResult productDetailsResult) {
                                int responseCode = billingResult.getResponseCode();

                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    List<SkuInfo> skuInfos = new ArrayList<>();
                                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                                    for(int i = 0 ; i < productDetailsList.size() ; i++) {
                                        ProductDetails productDetails = productDetailsList.get(i);
                                        if (productDetails != null) {
                                            // Details are cached here for purchase to look up; a
                                            // SKU that was never passed to querySkuInfo cannot be
                                            // purchased.
                                            m_Inventory.addSkuDetails(productDetails);

                                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                                                    productDetails.getOneTimePurchaseOfferDetails();
                                            // Fall back to the first offer in the offer list
                                            if (oneTimePurchaseOfferDetails == null) {
                                                List<ProductDetails.OneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList =
                                                        productDetails.getOneTimePurchaseOfferDetailsList();
                                                // Takes the first offer from the list when the
                                                // single offer is null; this assumes the list has at
                                                // least one entry.
                                                oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetailsList.get(0);
                                            }

                                            SkuInfo skuInfo = new SkuInfo();
                                            skuInfo.m_Sku = productDetails.getProductId();
                                            // Product types other than the two cases leave m_Type
                                            // at whatever SkuInfo starts with.
                                            switch (productDetails.getProductType()) {
                                                case BillingClient.ProductType.SUBS :
                                                    skuInfo.m_Type = PRODUCT_TYPE_SUBSCRIPTION;
                                                    break;
                                                case BillingClient.ProductType.INAPP :
                                                    skuInfo.m_Type = PRODUCT_TYPE_CONSUMABLE;
                                                    break;
                                            }
                                            skuInfo.SetPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                                            skuInfo.m_Title = productDetails.getName();
                                            skuInfo.m_Description = productDetails.getDescription();
                                            // Converts micros to units, e.g. 1990000 micros gives
                                            // 1.99; float precision applies.
                                            skuInfo.m_IsoPrice = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1e6f;
                                            skuInfo.m_IsoCurrency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                                            skuInfos.add(skuInfo);
                                        }
                                    }
                                    // Sends an Object array of SkuInfo; ids the store did not
                                    // return are just absent, so the reply may be shorter than the
                                    // request.
                                    Native.onCallback(iCallbackId, 0, skuInfos.toArray());
                                } else {

                                    Log.d(TAG, String.format("querySkuInfo failed: Billing response code: %d", responseCode));
                                    Native.onCallback(iCallbackId, 1, responseCode);
                                }
                            }
                        });
            }
        });
    }

    public void purchase(final String sku, final String data, final int iCallbackId) {
        // Needs a completed inventory query; otherwise ownership cannot be checked, and status 2
        // is returned.
        if (!m_QueryInventoryCompleted){
            Log.d(TAG, "purchase failed, inventory not initialized");
            Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
            return ;
        }

        //Check if the SKU is already purchased
        String lowerSku = sku.toLowerCase();
        // The lookup uses the lowercased SKU, the same form querySkuInfo requests and caches.
        final Purchase curPurchaseInfo = m_Inventory.getPurchase(lowerSku);
        // An item already owned returns success with its stored purchase data and no billing flow,
        // so callers cannot buy it twice until consume removes it.
        if (curPurchaseInfo != null) {
            Log.d(TAG, "purchase, already owned");
            Native.onCallback(iCallbackId, 0, new PurchaseInfo(
                    curPurchaseInfo.getSkus().get(0),
                    curPurchaseInfo.getOriginalJson(),
                    curPurchaseInfo.getSignature()));
            return ;
        }

        //Check in the inventory the details of the SKU
        final ProductDetails skuDetails = m_Inventory.getSkuDetails(lowerSku);
        if (skuDetails == null) {
            Log.d(TAG, "purchase failed, " + lowerSku + " not found in inventory");
            // Missing details also return status 2 with the same message as the uninitialized
            // case; querySkuInfo must have cached this SKU first.
            Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
            return ;
        }

        executeServiceRequest(iCallbackId, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow: " + skuDetails.getProductId());

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        new ArrayList<>();

                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // An OK result only means the flow was shown; the purchase outcome arrives later
                // in onPurchasesUpdated.
                BillingResult billingResult = m_BillingClient.launchBillingFlow(m_Activity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Stores the caller's id and product id only after a successful launch, so
                    // onPurchasesUpdated can route the result back to this caller.
                    m_PurchaseCallbackId = iCallbackId;
                    m_ListenedSKU = skuDetails.getProductId();
                } else {
                    Log.d(TAG, "Launching in-app purchase flow failed: " + responseCode);
                    // A launch error answers the caller directly and leaves any earlier pending id
                    // unchanged.
                    Native.onCallback(iCallbackId, 1, responseCode);
                }
            }
        });
    }


    /**
     * Consumes an owned purchase of the given product and removes it from the inventory.
     */
    public void consume(final String sku, final int iCallbackId) {
        if (!m_QueryInventoryCompleted){
            Log.d(TAG, "consume failed, inventory not initialized");
            Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
            return ;
        }

        //Check if the SKU is already purchased
        final String lowerSku = sku.toLowerCase();
        final Purchase curPurchaseInfo = m_Inventory.getPurchase(lowerSku);
        // Only items in the cached inventory can be consumed, so the purchase token comes from the
        // last inventory query or purchase update.
        if (curPurchaseInfo == null) {
            Log.d(TAG, "consume, sku not found in inventory");
            Native.onCallback(iCallbackId, RESULT_SKU_NOT_FOUND_IN_INVENTORY, "InternalError: sku not found");
            return ;
        }

        executeServiceRequest(iCallbackId, new Runnable() {
            @Override
            public void run() {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(curPurchaseInfo.getPurchaseToken())
                                .build();

                m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        int responseCode = result.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Removing the entry lets a later purchase of the same SKU launch a
                            // new flow instead of returning the old purchase as owned.
                            m_Inventory.erasePurchase(lowerSku);
                            Native.onCallback(iCallbackId, 0, null);
                        } else {
                            Log.d(TAG, String.format("consume failed: %d", responseCode));
                            // On failure the inventory keeps the purchase, so a retry uses the
                            // same token.
                            Native.onCallback(iCallbackId, 1, responseCode);
                        }
                    }
                });
            }
        });
    }

    public void acknowledge(final String sku, final int iCallbackId) {
        if (!m_QueryInventoryCompleted) {
            Log.d(TAG, "acknowledge failed, inventory not initialized");
            Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
            return;
        }

        //Check if the SKU is already purchased
        final String lowerSku = sku.toLowerCase();
        final Purchase curPurchaseInfo = m_Inventory.getPurchase(lowerSku);
        // Uses the library's purchase state here, whereas IsPurchased reads the state from the
        // purchase JSON.
        if (curPurchaseInfo == null || curPurchaseInfo.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "acknowledge, sku not found in inventory");
            Native.onCallback(iCallbackId, RESULT_SKU_NOT_FOUND_IN_INVENTORY, "InternalError: sku not found");
            return;
        }

        // Reads the flag from the cached Purchase, which keeps the value it had when stored; a
        // successful acknowledge below does not replace it.
        if (curPurchaseInfo.isAcknowledged()) {
            Log.d(TAG, "acknowledge completed");
            Native.onCallback(iCallbackId, 0, null);
            return;
        }

        executeServiceRequest(iCallbackId, new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(curPurchaseInfo.getPurchaseToken())
                                .build();

                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Native.onCallback(iCallbackId, 0, null);
                        } else {
                            Log.d(TAG, String.format("acknowledge failed: %d", responseCode) + "msg: " + billingResult.getDebugMessage());
                            Native.onCallback(iCallbackId, 1, responseCode);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void openStorePage(String packageName) {
        try {
            // Tries the market: scheme first, which is handled by the Play Store app when one is
            // installed.
            m_Activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Falls back to the web page when no activity handles the market URI; a failure here
            // propagates to the caller.
            m_Activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private boolean IsPurchased(Purchase purchase) {
        // Starts from the library's state, which is kept only when the JSON fails to parse.
        int purchaseState = purchase.getPurchaseState();
        try {
            // The raw purchase JSON reports 0 for a completed purchase
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            // A JSON without this field yields -1, so the purchase counts as not purchased; e.g. a
            // value of 0 returns true and any other value returns false.
            purchaseState = jsonObject.optInt("purchaseState", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return purchaseState == 0;
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    private boolean areSubscriptionsSupported() {
        BillingResult billingResult = m_BillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        // Any non-OK code, including a disconnected service, is treated as subscriptions not being
        // supported.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    private void executeServiceRequest(final int iCallbackId, final Runnable executeOnSuccess)
    {
        //Check if need to restart the service
        if(m_IsServiceConnected)
        {
            //Execute the request on the UI Thread
            m_Activity.runOnUiThread(executeOnSuccess);
        }
        else
        {
            //Establish service connection
            startServiceConnection(iCallbackId, executeOnSuccess);
        }
    }

    private void startServiceConnection(final int iCallbackId, final Runnable executeOnSuccess) {
        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before the runnable is posted, so requests issued from inside it skip
                    // reconnecting.
                    m_IsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // Posted to the UI thread, as in executeServiceRequest, so request code
                        // always starts on that thread.
                        m_Activity.runOnUiThread(executeOnSuccess);
                    }
                } else {
                    //Make sure you reset purchase flag
                    if (iCallbackId == m_PurchaseCallbackId) {
                        m_PurchaseCallbackId = -1;
                    }
                    Native.onCallback(iCallbackId, 1, responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request through executeServiceRequest starts a
                // new connection.
                m_IsServiceConnected = false;
            }
        });
    }

    public ProductDetails GetSkuDetails(String sku) {
        // Returns null before the inventory has been queried, even when querySkuInfo has already
        // cached details.
        if (!m_QueryInventoryCompleted) {
            return null;
        }

        // Lowercases the lookup key to match how querySkuInfo requests and caches product ids.
        ProductDetails skuDetails = m_Inventory.getSkuDetails(sku.toLowerCase());
        return skuDetails;
    }
}
