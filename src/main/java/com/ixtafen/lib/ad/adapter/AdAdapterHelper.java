/*
 * Static default helpers for AdAdapter implementations: attachContext returns the given Context
 * unchanged, and dispatchResume and dispatchPause ignore their arguments and do nothing.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class AdAdapterHelper<T> {
    /**
     * 默认实现，直接返回传入的context
     */
    public static Context attachContext(AdAdapter adapter, @NonNull Context context, @NonNull Activity activity) {
        return context;
    }

    /**
     * 默认实现，不做任何处理
     */
    public static void dispatchResume(AdAdapter adapter, @NonNull Activity activity) {
    }

    /**
     * 默认实现，不做任何处理
     */
    public static void dispatchPause(AdAdapter adapter, @NonNull Activity activity) {
    }
}
