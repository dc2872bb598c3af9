/*
 * Wraps a Play BillingClient that init creates and connects. The purchase and query calls first
 * check that the client exists and is ready, and otherwise report a SERVICE_DISCONNECTED result
 * without reaching Play. A successful connection starts detail queries for the registered one-time
 * and subscription products. purchase looks up the SKU, stores its callback in purchaseCallback
 * and launches the flow; Play then delivers the outcome to onPurchasesUpdated, which auto-consumes
 * or acknowledges and hands the stored callback the update. Product types come from the products
 * registered with addProduct, and unknown codes count as one-time.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内购管理: Google Play Billing behind the BillingApi calls; every result goes to the callback of
 * the call and to every registered listener.
 */
class BillingManager {

    /**
     * 自动消耗 / 自动确认
     */
    static class Config {
        /**
         * Both flags default to on. handlePurchased reads them as each PURCHASED update arrives,
         * so a change applies only to later purchases. For a one-time product, consuming takes
         * precedence over acknowledging.
         */
        public boolean isAutoConsume = true;
        public boolean isAutoAcknowledge = true;
    }

    private final Config config = new Config();
    /**
     * Registered products decide which codes queryProducts asks Play about and which type typeOf
     * gives a code. Copy-on-write lists iterate over a snapshot, so listeners and products can be
     * added or removed while a callback is looping over them.
     */
    private final List<ProductConfig> products = new CopyOnWriteArrayList<>();
    private final List<BillingEasyListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private BillingClient client;
    /**
     * Callback of the flow launched last. onPurchasesUpdated hands it the next update and clears
     * it, so a second purchase launched before that update replaces the first one's callback.
     */
    @Nullable
    private EasyCallBack<List<PurchaseInfo>> purchaseCallback;

    Config getConfig() {
        return config;
    }

    void addProduct(@NonNull ProductConfig productConfig) {
        products.add(productConfig);
    }

    void addListener(@NonNull BillingEasyListener listener) {
        listeners.add(listener);
    }

    void removeListener(@NonNull BillingEasyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Must run before the other calls, and it replaces any earlier client. Connection listeners
     * are told before the callback, and only a successful connection goes on to query product
     * details for both types.
     */
    void init(@NonNull Activity activity, @Nullable EasyCallBack<Boolean> callBack) {
        // Built on the application context, with every Play purchase update routed to
        // onPurchasesUpdated. Pending purchases are enabled, so updates can hold purchases that
        // are not yet PURCHASED.
        client = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                BillingEasyResult result = toResult(billingResult);
                for (BillingEasyListener listener : listeners) {
                    listener.onConnection(result);
                }
                if (callBack != null) {
                    callBack.callback(result, result.isSuccess);
                }
                if (result.isSuccess) {
                    queryProducts(ProductType.INAPP);
                    queryProducts(ProductType.SUBS);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                for (BillingEasyListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * A failure before the flow starts is reported at once through notifyPurchases; the flow's own
     * outcome arrives later through onPurchasesUpdated.
     */
    void purchase(@NonNull Activity activity, @NonNull String productCode, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        if (!isReady()) {
            notifyPurchases(fail("billing not connected"), Collections.emptyList(), callback);
            return;
        }
        // The SKU query must use the product's type. A subscription code that was never registered
        // with addProduct is queried as inapp.
        String type = typeOf(productCode);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productCode)).setType(type).build();
        client.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                BillingEasyLog.e("product not found: " + productCode);
                // An OK response with no details means Play does not know the code for that type,
                // which is reported as ITEM_UNAVAILABLE with the code as message; any other
                // response is passed on as it is.
                notifyPurchases(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? new BillingEasyResult(false, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, productCode)
                        : toResult(billingResult), Collections.emptyList(), callback);
                return;
            }
            // Stored only once details are found, so a failed lookup never leaves a callback
            // waiting.
            purchaseCallback = callback;
            SkuDetails skuDetails = skuDetailsList.get(0);
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        });
    }

    /**
     * Listeners are told first, together with the queried type, then the callback. A client that
     * is not ready yields an empty list, not null.
     */
    void queryPurchases(@NonNull @ProductType String type, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        if (!isReady()) {
            BillingEasyResult result = fail("billing not connected");
            for (BillingEasyListener listener : listeners) {
                listener.onQueryOrder(result, type, Collections.emptyList());
            }
            if (callback != null) {
                callback.callback(result, Collections.emptyList());
            }
            return;
        }
        client.queryPurchasesAsync(type, (billingResult, purchases) -> {
            BillingEasyResult result = toResult(billingResult);
            List<PurchaseInfo> list = toPurchaseInfo(purchases, type);
            for (BillingEasyListener listener : listeners) {
                listener.onQueryOrder(result, type, list);
            }
            if (callback != null) {
                callback.callback(result, list);
            }
        });
    }

    /**
     * Current purchases reach the callback through queryPurchases; the history goes only to
     * listeners, through onQueryOrderHistory. When not ready, queryPurchases has already reported
     * the failure, so the history query is skipped.
     */
    void restoreProducts(@ProductType String type, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        queryPurchases(type, callback);
        if (!isReady()) {
            return;
        }
        client.queryPurchaseHistoryAsync(type, (billingResult, records) -> {
            BillingEasyResult result = toResult(billingResult);
            List<PurchaseHistoryInfo> list = new ArrayList<>();
            if (records != null) {
                for (PurchaseHistoryRecord record : records) {
                    // One history entry per record, with one product per SKU, each given the
                    // queried type.
                    PurchaseHistoryInfo info = new PurchaseHistoryInfo(record.getPurchaseToken(), record.getPurchaseTime());
                    for (String sku : record.getSkus()) {
                        info.getProductList().add(product(sku, type));
                    }
                    list.add(info);
                }
            }
            for (BillingEasyListener listener : listeners) {
                listener.onQueryOrderHistory(result, type, list);
            }
        });
    }

    /**
     * Consumes every purchase of that type that is currently owned. The callback runs once per
     * consume, so with nothing owned or no connection it never runs.
     */
    void consumeProducts(@ProductType String type, @Nullable EasyCallBack<String> callback) {
        queryPurchases(type, (result, list) -> {
            if (list == null) {
                return;
            }
            for (PurchaseInfo info : list) {
                consume(info.getPurchaseToken(), callback);
            }
        });
    }

    void fetchOrderInfo(@NonNull String orderId, @Nullable EasyCallBack<String> callback) {
        if (!isReady()) {
            if (callback != null) {
                callback.callback(fail("billing not connected"), null);
            }
            return;
        }
        // The two queries are chained so that both lists are at hand before searching. A match is
        // reported with the subscription query's result and the purchase's original JSON; no match
        // gives ITEM_NOT_OWNED with the order ID as message.
        client.queryPurchasesAsync(ProductType.INAPP, (inappResult, inapp) ->
                client.queryPurchasesAsync(ProductType.SUBS, (subsResult, subs) -> {
                    List<Purchase> owned = new ArrayList<>(inapp);
                    owned.addAll(subs);
                    for (Purchase purchase : owned) {
                        if (orderId.equals(purchase.getOrderId())) {
                            if (callback != null) {
                                callback.callback(toResult(subsResult), purchase.getOriginalJson());
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.callback(new BillingEasyResult(false, BillingClient.BillingResponseCode.ITEM_NOT_OWNED, orderId), null);
                    }
                }));
    }

    /**
     * Receives every purchase update of the client, including those not started by purchase. The
     * update carries no product type, so each SKU gets its type through typeOf.
     */
    private void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        BillingEasyResult result = toResult(billingResult);
        List<PurchaseInfo> list = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                PurchaseInfo info = toPurchaseInfo(purchase, null);
                list.add(info);
                // Pending purchases are listed but are neither consumed nor acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchased(purchase, info);
                }
            }
        }
        // The stored callback is taken and cleared before notifying, so it gets at most one
        // update.
        EasyCallBack<List<PurchaseInfo>> callback = purchaseCallback;
        purchaseCallback = null;
        notifyPurchases(result, list, callback);
    }

    // A one-time product is consumed when auto consume is on; anything else not yet confirmed is
    // acknowledged when auto acknowledge is on.
    private void handlePurchased(Purchase purchase, PurchaseInfo info) {
        // The first product decides. A purchase of an unregistered code, which typeOf marks inapp,
        // is consumed when auto consume is on; a registered subs code is only acknowledged, and
        // only if Play has not already acknowledged it.
        boolean inapp = !info.getProductList().isEmpty() && ProductType.INAPP.equals(info.getProductList().get(0).getType());
        if (inapp && config.isAutoConsume) {
            consume(purchase.getPurchaseToken(), null);
        } else if (!purchase.isAcknowledged() && config.isAutoAcknowledge) {
            String token = purchase.getPurchaseToken();
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), billingResult -> {
                BillingEasyResult result = toResult(billingResult);
                for (BillingEasyListener listener : listeners) {
                    listener.onAcknowledge(result, token);
                }
            });
        }
    }

    /**
     * Listeners hear of each consume before the callback does, with the token Play returns.
     */
    private void consume(String token, @Nullable EasyCallBack<String> callback) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (billingResult, purchaseToken) -> {
            BillingEasyResult result = toResult(billingResult);
            for (BillingEasyListener listener : listeners) {
                listener.onConsume(result, purchaseToken);
            }
            if (callback != null) {
                callback.callback(result, purchaseToken);
            }
        });
    }

    /**
     * Asks Play only about registered codes of the given type; with none, or with no connection,
     * listeners hear nothing. Each listener gets onQueryProduct and then onSkuDetails.
     */
    void queryProducts(@ProductType String type) {
        List<String> codes = new ArrayList<>();
        for (ProductConfig product : products) {
            if (type.equals(product.getType())) {
                codes.add(product.getCode());
            }
        }
        if (codes.isEmpty() || !isReady()) {
            return;
        }
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(codes).setType(type).build(), (billingResult, skuDetailsList) -> {
            List<ProductConfig> list = new ArrayList<>();
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    // Products are rebuilt from the SKUs Play returns, with the queried type, so
                    // codes Play does not know drop out of the list.
                    list.add(product(details.getSku(), type));
                }
            }
            BillingEasyResult result = toResult(billingResult);
            for (BillingEasyListener listener : listeners) {
                listener.onQueryProduct(result, list);
                listener.onSkuDetails(skuDetailsList != null ? skuDetailsList : Collections.emptyList());
            }
        });
    }

    /**
     * Listeners and the callback all receive the same list instance, listeners first.
     */
    private void notifyPurchases(BillingEasyResult result, List<PurchaseInfo> list, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        for (BillingEasyListener listener : listeners) {
            listener.onPurchases(result, list);
        }
        if (callback != null) {
            callback.callback(result, list);
        }
    }

    private boolean isReady() {
        return client != null && client.isReady();
    }

    // The type of a product added with addProduct; an unknown code is taken as a one-time product.
    private String typeOf(String code) {
        for (ProductConfig product : products) {
            if (code.equals(product.getCode())) {
                return product.getType();
            }
        }
        return ProductType.INAPP;
    }

    /**
     * A null type falls back to typeOf. For example, a SKU registered as subs becomes subs, and an
     * unregistered one becomes inapp.
     */
    private ProductConfig product(String code, @Nullable String type) {
        ProductConfig config = new ProductConfig();
        config.setCode(code);
        config.setType(type != null ? type : typeOf(code));
        return config;
    }

    private List<PurchaseInfo> toPurchaseInfo(List<Purchase> purchases, String type) {
        List<PurchaseInfo> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            list.add(toPurchaseInfo(purchase, type));
        }
        return list;
    }

    /**
     * Copies the order fields and adds one product per SKU; with a null type, each SKU takes its
     * registered type.
     */
    private PurchaseInfo toPurchaseInfo(Purchase purchase, @Nullable String type) {
        PurchaseInfo info = new PurchaseInfo(purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getPurchaseTime(), purchase.isAcknowledged());
        for (String sku : purchase.getSkus()) {
            info.getProductList().add(product(sku, type));
        }
        return info;
    }

    /**
     * Success means exactly the OK code; the debug message is kept for callers.
     */
    private static BillingEasyResult toResult(BillingResult billingResult) {
        return new BillingEasyResult(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK,
                billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    /**
     * Used for every not-ready case: logs the message and reports SERVICE_DISCONNECTED with it.
     */
    private static BillingEasyResult fail(String message) {
        BillingEasyLog.e(message);
        return new BillingEasyResult(false, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, message);
    }
}
