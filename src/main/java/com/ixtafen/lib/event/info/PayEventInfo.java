/*
 * Gathers one payment event's fields and turns them into a Bundle of optional entries. The event
 * name is fixed at construction, and the other fields are filled in afterwards.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the fields of one payment event; toBundle writes only the ones that carry a value.
 */
public class PayEventInfo {

    public final String eventName;
    @Nullable
    public String itemId;
    @Nullable
    public String orderId;
    @Nullable
    public String currency;
    /**
     * 0 stands for no price, because toBundle only writes a price above zero.
     */
    public double price = 0;

    public PayEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // An empty string counts as absent, like null, so the key is left out instead of being
        // written empty.
        if (itemId != null && !itemId.isEmpty()) bundle.putString("item_id", itemId);
        if (orderId != null && !orderId.isEmpty()) bundle.putString("order_id", orderId);
        if (currency != null && !currency.isEmpty()) bundle.putString("currency", currency);
        if (price > 0) bundle.putDouble("price", price);
        return bundle;
    }
}
