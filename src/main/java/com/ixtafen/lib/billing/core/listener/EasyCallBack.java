/*
 * One-shot callback for a single billing call: the result plus a value, which may be null.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;

/**
 * 单次内购操作的回调
 */
public interface EasyCallBack<T> {
    void callback(@NonNull BillingEasyResult result, @Nullable T t);
}
