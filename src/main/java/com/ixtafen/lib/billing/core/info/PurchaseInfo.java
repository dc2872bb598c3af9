/*
 * Holds one purchase as BillingManager reports it: order ID, purchase token, purchase time,
 * whether Play has acknowledged it, and a product list filled in after construction.
 */
package com.ixtafen.lib.billing.core.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单: one purchase and the products it holds
 */
public class PurchaseInfo {
    /**
     * getProductList returns this list itself, so BillingManager fills it after construction with
     * one product per SKU.
     */
    private final List<ProductConfig> productList = new ArrayList<>();
    private String orderId;
    private String purchaseToken;
    private long purchaseTime;
    private boolean isAcknowledged;

    public PurchaseInfo(String orderId, String purchaseToken, long purchaseTime, boolean isAcknowledged) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.isAcknowledged = isAcknowledged;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }
}
