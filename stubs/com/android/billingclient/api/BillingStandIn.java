/* Stand-in for Google Play Billing (com.android.billingclient, not served): only the members the project calls. */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store the stand-in {@link BillingClient} answers from. It starts empty: nothing is owned,
 * nothing is for sale. Only a test's own call adds a purchase or a product.
 */
public final class BillingStandIn {
    private static final List<Purchase> inapp = new ArrayList<>();
    private static final List<Purchase> subs = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> historyInapp = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> historySubs = new ArrayList<>();
    private static final List<SkuDetails> details = new ArrayList<>();

    private BillingStandIn() {
    }

    public static synchronized void addPurchase(@NonNull String skuType, @NonNull Purchase purchase) {
        owned(skuType).add(purchase);
        try {
            (BillingClient.SkuType.SUBS.equals(skuType) ? historySubs : historyInapp).add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void addSkuDetails(@NonNull SkuDetails skuDetails) {
        details.add(skuDetails);
    }

    public static synchronized void reset() {
        inapp.clear();
        subs.clear();
        historyInapp.clear();
        historySubs.clear();
        details.clear();
    }

    static synchronized List<Purchase> purchases(String skuType) {
        return new ArrayList<>(owned(skuType));
    }

    static synchronized List<PurchaseHistoryRecord> history(String skuType) {
        return new ArrayList<>(BillingClient.SkuType.SUBS.equals(skuType) ? historySubs : historyInapp);
    }

    static synchronized List<SkuDetails> skuDetails(String skuType) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails d : details) {
            if (d.getType().equals(skuType)) {
                list.add(d);
            }
        }
        return list;
    }

    static synchronized boolean consume(String token) {
        for (Purchase p : inapp) {
            if (p.getPurchaseToken().equals(token)) {
                inapp.remove(p);
                return true;
            }
        }
        return false;
    }

    static synchronized boolean acknowledge(String token) {
        for (List<Purchase> list : java.util.Arrays.asList(inapp, subs)) {
            for (int i = 0; i < list.size(); i++) {
                Purchase p = list.get(i);
                if (p.getPurchaseToken().equals(token)) {
                    try {
                        JSONObject json = new JSONObject(p.getOriginalJson());
                        json.put("acknowledged", true);
                        list.set(i, new Purchase(json.toString(), p.getSignature()));
                    } catch (JSONException e) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Purchase> owned(String skuType) {
        return BillingClient.SkuType.SUBS.equals(skuType) ? subs : inapp;
    }
}
