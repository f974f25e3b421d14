/*
 * Tracks which in-app items the game owns, using the Play Billing client, a server validation call
 * and SharedPreferences. setupBillingService builds the single instance: it seeds each item from
 * preferences, then connects the billing client. Once connected, it fetches store details and
 * replays the purchases the client already holds. Purchases from the client or from history run on
 * a worker thread that validates each with BillingService, acknowledges it and marks the item
 * purchased, then pushes a fresh item list to the listener. saveItemStatusToPreferences persists
 * the in-memory status, and the static accessors return false or an empty list when no instance
 * exists.
 */
package com.jalrero.race2d.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BillingManager {

    /**
     * Null until the first setupBillingService call and replaced by each later one; every static
     * accessor checks it before use.
     */
    private static BillingManager instance;

    // available item ids
    public static final String FREE_UPGRADE_REMOVE_ADS = "com.exampletools.race2d_free_upgrade_001_remove_ads";

    /**
     * Keys of the per-item maps; ITEM_IS_ACKNOWLEDGED is kept internally but getBillingItemDetails
     * does not copy it out.
     */
    public static final String ITEM_SKU = "item_sku_name";
    public static final String ITEM_TITLE = "item_title";
    public static final String ITEM_DESCRIPTION = "item_description";
    public static final String ITEM_PRICE = "item_price";
    public static final String ITEM_STATUS = "item_status";
    public static final String ITEM_VALIDATION_ERROR = "item_validation_error";
    public static final String ITEM_IS_ACKNOWLEDGED = "item_is_acknowledged";

    /**
     * Values stored under ITEM_STATUS; getItemStatus also returns STATUS_NOT_PURCHASED for a SKU
     * it does not know.
     */
    public static final String STATUS_PURCHASED = "item_purchased";
    private static final String STATUS_NOT_PURCHASED = "item_not_purchased";

    // data class that handle memory data for each product
    private static class ProductDetails {

        // item fields keyed by the ITEM_* constants
        private final Map<String, String> data;
        // android billing api reference for managed item
        private SkuDetails skuDetails;

        private ProductDetails(Map<String, String> data) {
            this.data = data;
        }
    }

    /**
     * Package name sent to the validation server with every purchase check.
     */
    private static final String PACKAGE_NAME = "com.exampletools.race2d";

    private BillingClient billingClient;

    // service for communication with backend server
    private BillingService billingService;

    // operation status variables
    private boolean isItemListInitialized;
    /**
     * Set true when startConnection is called and cleared by an OK setup result or a disconnect;
     * any other setup result leaves it true.
     */
    private boolean onServiceConnect;
    private boolean isConnectionSuccessful;
    /**
     * A purchase worker that finds this set returns without processing its batch; volatile so each
     * new thread reads the latest value.
     */
    private volatile boolean onHandlePurchase;
    /**
     * Set while a purchase-history query is outstanding, so repeated updatePurchaseStatusAsync
     * calls do not start another one.
     */
    private volatile boolean onPurchaseAsyncRequest;

    /**
     * Item state keyed by SKU; the LinkedHashMap keeps the insertion order taken from
     * freemiumSkuIds.
     */
    private Map<String, ProductDetails> freemiumSkuDetails;
    /**
     * Registered SKUs; this list decides which items are seeded, queried from the store, saved and
     * reported.
     */
    private List<String> freemiumSkuIds;

    // application event listener
    private BillingEventListener eventListener;

    /**
     * Order matters: initLibrary must create the SKU list and the map before setupDefaultItemData
     * fills them.
     */
    private BillingManager(Context context) {
        initLibrary();
        billingService = new BillingService();
        setupDefaultItemData(context);
    }

    private void initLibrary() {
        freemiumSkuDetails = new LinkedHashMap<>();
        freemiumSkuIds = new ArrayList<>();
        freemiumSkuIds.add(FREE_UPGRADE_REMOVE_ADS);
    }

    /**
     * Receives purchase results from the billing client. OK with a list starts validation; a user
     * cancel only tells the listener that the network step ended; other codes are ignored.
     */
    private class ApplicationPurchaseUpdatedListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (eventListener != null) {
                    eventListener.onNetworkProcessFinish();
                }
            }
        }
    }

    /**
     * The SKU is captured per request because the acknowledgement callback receives only a
     * BillingResult.
     */
    private class ApplicationAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {

        private String skuId;

        private ApplicationAcknowledgePurchaseResponseListener(String skuId) {
            this.skuId = skuId;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && freemiumSkuDetails.containsKey(skuId)) {
                freemiumSkuDetails.get(skuId).data.put(ITEM_IS_ACKNOWLEDGED, "true");
            }
        }
    }

    /**
     * Builds the client with the purchase listener and pending-purchase support, then starts the
     * asynchronous connection.
     */
    private void setupBillingClient(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(new ApplicationPurchaseUpdatedListener())
                .enablePendingPurchases().build();

        // Flags are reset first, so isConnectionInProgress reads true and isConnectionSuccessful
        // reads false until the callback runs.
        isConnectionSuccessful = false;
        onServiceConnect = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isConnectionSuccessful = true;
                    onServiceConnect = false;
                    if (eventListener != null) {
                        eventListener.onServiceConnection(true);
                    }
                    // Store details and owned purchases are requested only after a successful
                    // setup, because both calls need a connected client.
                    queryAvailableItems();
                    updateItemStatusFromCache();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                isConnectionSuccessful = false;
                onServiceConnect = false;
                // Both flags are already cleared, so callers see neither a connection in progress
                // nor a successful one.
                processBillingDisconnectError();
            }
        });
    }

    /**
     * Runs on a new thread because BillingService makes a blocking HTTP call. A purchase counts
     * only if its item is not yet purchased and its state is PURCHASED, so pending purchases are
     * left alone. A validation failure stores the exception message on the item and moves on to
     * the next purchase. If another worker has the flag set, this whole batch is skipped.
     */
    private void handlePurchases(final List<Purchase> purchases) {
        new Thread(() -> {
            if (onHandlePurchase) {
                return;
            }
            onHandlePurchase = true;
            for (Purchase purchase : purchases) {
                String purchaseSku = purchase.getSku();
                String purchaseToken = purchase.getPurchaseToken();
                long purchaseTime = purchase.getPurchaseTime();
                if (getItemStatus(purchaseSku).equals(STATUS_NOT_PURCHASED)) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        try {
                            billingService.validateManagedPurchase(PACKAGE_NAME, purchaseSku, purchaseToken, purchaseTime);
                        } catch (RuntimeException e) {
                            setItemValidationErrorMessage(purchaseSku, e.getMessage());
                            continue;
                        }
                        // Acknowledgement follows only a successful validation. Its result arrives
                        // asynchronously and only sets ITEM_IS_ACKNOWLEDGED, while the status is
                        // approved at once.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                                    new ApplicationAcknowledgePurchaseResponseListener(purchaseSku);
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                        approveItemStatus(purchaseSku);
                    }
                }
            }
            // Cleared before notifying, so a pass started from inside the listener is not skipped.
            onHandlePurchase = false;
            if (eventListener != null) {
                eventListener.onProductDataUpdate(getBillingItemDetails());
            }
        }).start();
    }

    /**
     * Only registered SKUs keep an error; getBillingItemDetails reports it until approveItemStatus
     * removes it.
     */
    private synchronized void setItemValidationErrorMessage(String purchaseSku, String message) {
        if (freemiumSkuDetails.containsKey(purchaseSku)) {
            freemiumSkuDetails.get(purchaseSku).data.put(ITEM_VALIDATION_ERROR, message);
        }
    }

    private void processBillingDisconnectError() {
        if (eventListener != null) {
            eventListener.onServiceConnection(false);
        }
    }

    /**
     * Queries every registered SKU as an in-app product. On success, the store data is merged in
     * and the listener receives the new list; on failure, the placeholder data stays.
     */
    private void queryAvailableItems() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(freemiumSkuIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        updateItemData(skuDetailsList);
                        if (eventListener != null) {
                            eventListener.onProductDataUpdate(getBillingItemDetails());
                        }
                    }
                }
        );
    }

    /**
     * Returned SKUs that are not registered are ignored. Storing skuDetails is what lets
     * startManagedProductPurchaseFlow launch for that item.
     */
    private void updateItemData(List<SkuDetails> skuDetailsList) {
        synchronized (this) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (freemiumSkuDetails.containsKey(skuDetails.getSku())) {
                    ProductDetails productDetails = freemiumSkuDetails.get(skuDetails.getSku());
                    productDetails.data.put(ITEM_TITLE, skuDetails.getTitle());
                    productDetails.data.put(ITEM_DESCRIPTION, skuDetails.getDescription());
                    productDetails.data.put(ITEM_PRICE, skuDetails.getPrice());
                    productDetails.skuDetails = skuDetails;
                }
            }
        }
    }

    /**
     * Seeds one entry per SKU from preferences and writes false for a SKU not stored yet; the flag
     * turns any second call into a no-op.
     */
    private void setupDefaultItemData(Context context) {
        if (isItemListInitialized) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("race_2d_main_settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String skuId : freemiumSkuIds) {
            if (!preferences.contains(skuId)) {
                editor.putBoolean(skuId, false);
                addEmptyItem(skuId,false);
            } else {
                addEmptyItem(skuId, preferences.getBoolean(skuId, false));
            }
        }
        editor.apply();
        isItemListInitialized = true;
    }

    // universal method to generate titles for available products
    private void addEmptyItem(String skuId, boolean purchased) {
        Map<String, String> productData = new HashMap<>();
        String[] parsedSkuId = skuId.split("_");
        if (parsedSkuId.length > 4) {
            int productTitleLastIndex = parsedSkuId.length - 4;
            String[] temp = new String[productTitleLastIndex];
            System.arraycopy(parsedSkuId, 4, temp, 0, productTitleLastIndex);
            StringBuilder productTitle = new StringBuilder();
            for (int i = 0; i < temp.length; i++) {
                String word = temp[i];
                if (i == 0) {
                    word = word.substring(0, 1).toUpperCase() + word.substring(1);
                }
                productTitle.append(word);
                if (i != temp.length-1) {
                    productTitle.append(" ");
                }
            }
            productData.put(ITEM_TITLE, productTitle.toString());
        } else {
            productData.put(ITEM_TITLE, "Unknown item");
        }
        productData.put(ITEM_DESCRIPTION, "Description not available.");
        productData.put(ITEM_PRICE, "Price: ...");
        productData.put(ITEM_STATUS, purchased ? STATUS_PURCHASED : STATUS_NOT_PURCHASED);
        productData.put(ITEM_IS_ACKNOWLEDGED, "false");

        freemiumSkuDetails.put(skuId, new ProductDetails(productData));
    }

    /**
     * Reads the in-memory status, which starts from preferences and changes when purchases are
     * validated.
     */
    public static boolean isItemPurchased(String skuId) {
        return instance != null && instance.getItemStatus(skuId).equals(STATUS_PURCHASED);
    }

    /**
     * An unregistered SKU reads as not purchased, so the purchase workers still validate it;
     * approveItemStatus then ignores it.
     */
    private synchronized String getItemStatus(String skuId) {
        if (freemiumSkuDetails.containsKey(skuId)) {
            return freemiumSkuDetails.get(skuId).data.get(ITEM_STATUS);
        }
        return STATUS_NOT_PURCHASED;
    }

    // determine purchase status once the billing client is connected
    private void updateItemStatusFromCache() {
        // Replays the purchases the client currently holds through the same validation path as new
        // ones.
        handlePurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
    }

    /**
     * Requests the in-app purchase history and sends it to synchronizeOldPurchases on success;
     * otherwise the listener only hears that the network step finished. Uses billingClient
     * directly, so setupBillingService must have run first.
     */
    public static void updatePurchaseStatusAsync() {
        if (instance != null && !instance.onPurchaseAsyncRequest) {
            instance.onPurchaseAsyncRequest = true;
            instance.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                    (billingResult, list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            instance.synchronizeOldPurchases(list);
                        } else {
                            if (instance.eventListener != null) {
                                instance.eventListener.onNetworkProcessFinish();
                            }
                        }
                        // Cleared on every callback outcome, so a later call can query again.
                        instance.onPurchaseAsyncRequest = false;
                    });
        }
    }

    /**
     * The same validation loop as handlePurchases, but history records carry no purchase state or
     * acknowledgement, so each item not yet purchased is validated and approved directly.
     */
    private void synchronizeOldPurchases(final List<PurchaseHistoryRecord> purchasesList) {
        new Thread(() -> {
            if (onHandlePurchase) {
                return;
            }
            onHandlePurchase = true;
            for (PurchaseHistoryRecord purchase : purchasesList) {
                String purchaseSku = purchase.getSku();
                String purchaseToken = purchase.getPurchaseToken();
                long purchaseTime = purchase.getPurchaseTime();
                if (getItemStatus(purchaseSku).equals(STATUS_NOT_PURCHASED)) {
                    // validate
                    try {
                        billingService.validateManagedPurchase(PACKAGE_NAME, purchaseSku, purchaseToken, purchaseTime);
                    } catch (RuntimeException e) {
                        setItemValidationErrorMessage(purchaseSku, e.getMessage());
                        continue;
                    }
                    approveItemStatus(purchaseSku);
                }
            }
            onHandlePurchase = false;
            if (eventListener != null) {
                eventListener.onProductDataUpdate(getBillingItemDetails());
            }
        }).start();
    }

    private void resetItemPurchase(String purchaseToken, String skuId) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                rejectItemStatus(skuId);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    // save purchase status in shared preferences
    public static void saveItemStatusToPreferences(Context context) {
        if (instance != null) {
            SharedPreferences preferences = context.getSharedPreferences("race_2d_main_settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            for (String skuId : instance.freemiumSkuIds) {
                if (instance.freemiumSkuDetails.containsKey(skuId)) {
                    editor.putBoolean(skuId, instance.freemiumSkuDetails.get(skuId).data.get(ITEM_STATUS).equals(STATUS_PURCHASED));
                }
            }
            editor.apply();
        }
    }

    /**
     * Marking an item purchased also drops any earlier validation error, so that error is no
     * longer reported.
     */
    private synchronized void approveItemStatus(String skuId) {
        if (freemiumSkuDetails.containsKey(skuId)) {
            ProductDetails productDetails = freemiumSkuDetails.get(skuId);
            productDetails.data.put(ITEM_STATUS, STATUS_PURCHASED);
            productDetails.data.remove(ITEM_VALIDATION_ERROR);
        }
    }

    private synchronized void rejectItemStatus(String skuId) {
        if (freemiumSkuDetails.containsKey(skuId)) {
            freemiumSkuDetails.get(skuId).data.put(ITEM_STATUS, STATUS_NOT_PURCHASED);
        }
    }

    public static boolean isConnectionInProgress() {
        return instance != null && instance.onServiceConnect;
    }

    public static boolean isConnectionSuccessful() {
        return instance != null && instance.isConnectionSuccessful;
    }

    /**
     * Returns newly built maps in freemiumSkuIds order, so callers can change them without
     * touching internal state. The validation error key appears only when an error is recorded.
     */
    public static List<Map<String, String>> getBillingItemDetails() {
        if (instance != null) {
            List<Map<String, String>> results = new LinkedList<>();
            for (String skuId : instance.freemiumSkuIds) {
                if (instance.freemiumSkuDetails.containsKey(skuId)) {
                    Map<String, String> data = instance.freemiumSkuDetails.get(skuId).data;
                    Map<String, String> itemDetail = new HashMap<>();
                    itemDetail.put(ITEM_SKU, skuId);
                    itemDetail.put(ITEM_TITLE, data.get(ITEM_TITLE));
                    itemDetail.put(ITEM_DESCRIPTION, data.get(ITEM_DESCRIPTION));
                    itemDetail.put(ITEM_PRICE, data.get(ITEM_PRICE));
                    itemDetail.put(ITEM_STATUS, data.get(ITEM_STATUS));
                    if (data.containsKey(ITEM_VALIDATION_ERROR)) {
                        itemDetail.put(ITEM_VALIDATION_ERROR, data.get(ITEM_VALIDATION_ERROR));
                    }
                    results.add(itemDetail);
                }
            }
            return results;
        }
        return new LinkedList<>();
    }

    /**
     * Launches the store purchase screen only for an unpurchased item whose store details have
     * arrived; until queryAvailableItems succeeds, skuDetails is null and nothing happens. The
     * outcome comes back through ApplicationPurchaseUpdatedListener.
     */
    public static void startManagedProductPurchaseFlow(Activity activity, String skuId) {
        if (instance != null && !isItemPurchased(skuId)) {
            ProductDetails product = instance.freemiumSkuDetails.get(skuId);
            if (product.skuDetails != null) {
                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(product.skuDetails).build();
                instance.billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        }
    }

    /**
     * Each call creates a new instance without a listener, so setOnBillingEventListener must be
     * called again afterwards.
     */
    public static void setupBillingService(Context context) {
        instance = new BillingManager(context);
        instance.closeBillingService();
        instance.setupBillingClient(context);
    }

    public static void setOnBillingEventListener(BillingEventListener eventListener) {
        if (instance != null) {
            instance.eventListener = eventListener;
        }
    }

    public static void removeOnBillingEventListener() {
        if (instance != null) {
            instance.eventListener = null;
        }
    }

    /**
     * Ends any existing client connection, printing the stack trace of a failure instead of
     * throwing it.
     */
    private void closeBillingService() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onProductDataUpdate can be called from a purchase worker thread, so an implementation that
     * touches views must switch to the main thread.
     */
    public interface BillingEventListener {

        void onServiceConnection(boolean connect);
        void onNetworkProcessFinish();
        void onProductDataUpdate(List<Map<String, String>> products);
    }
}
