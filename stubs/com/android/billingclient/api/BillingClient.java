/* Stand-in for Google Play Billing (com.android.billingclient, not served): only the members the project calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from {@link BillingStandIn}: with nothing added there, the user owns nothing and no
 * product can be bought.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws when no listener was set or enablePendingPurchases was
         * skipped; here both pass.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once, with the listener called before this returns; Play Billing binds to the store
     * service and answers later.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(@NonNull String skuType, @NonNull PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        // Answered inside this call, not later as Play Billing does.
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), BillingStandIn.purchases(skuType));
    }

    public void queryPurchaseHistoryAsync(@NonNull String skuType, @NonNull PurchaseHistoryResponseListener listener) {
        if (!ready) {
            listener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), BillingStandIn.history(skuType));
    }

    /**
     * Like the store's, the answer comes later, on the main thread, once the caller has returned.
     */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails details : BillingStandIn.skuDetails(params.getSkuType())) {
            if (params.getSkusList().contains(details.getSku())) {
                list.add(details);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    /**
     * No payment is ever made here: the flow ends as cancelled by the user, with no purchase.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(canceled, null);
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * Connection is not checked here or in acknowledgePurchase; Play Billing answers
     * SERVICE_DISCONNECTED before startConnection.
     */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        boolean consumed = BillingStandIn.consume(params.getPurchaseToken());
        listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener listener) {
        boolean acknowledged = BillingStandIn.acknowledge(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(result(acknowledged ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
