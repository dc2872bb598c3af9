/*
 * Lists the events BillingManager sends to every registered listener, each carrying a
 * BillingEasyResult where there is an outcome. Where a call also has a callback, listeners hear of
 * the event before the callback does.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;

import java.util.List;

/**
 * 内购监听器: every event has an empty default, so a listener overrides only what it handles.
 */
public interface BillingEasyListener {

    default void onConnection(@NonNull BillingEasyResult result) {
    }

    default void onDisconnected() {
    }

    /**
     * Called for every purchase update and every failed purchase call, whether or not a purchase
     * callback is waiting.
     */
    default void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> list) {
    }

    default void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductConfig> list) {
    }

    /**
     * Follows onQueryProduct for the same query with Play's raw details, and is empty when Play
     * returned none.
     */
    default void onSkuDetails(@NonNull List<SkuDetails> list) {
    }

    default void onQueryOrder(@NonNull BillingEasyResult result, @NonNull String type, @NonNull List<PurchaseInfo> list) {
    }

    default void onQueryOrderHistory(@NonNull BillingEasyResult result, @NonNull String type, @NonNull List<PurchaseHistoryInfo> list) {
    }

    default void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
    }

    default void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
    }
}
