/*
 * Holds one purchase from the purchase history: its token, its time and its products, without
 * order ID or acknowledgement state.
 */
package com.ixtafen.lib.billing.core.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史订单: a past purchase and the products it held
 */
public class PurchaseHistoryInfo {
    /**
     * Starts empty. getProductList returns this list itself, and BillingManager adds one product
     * per SKU to it.
     */
    private final List<ProductConfig> productList = new ArrayList<>();
    private String purchaseToken;
    private long purchaseTime;

    public PurchaseHistoryInfo(String purchaseToken, long purchaseTime) {
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
