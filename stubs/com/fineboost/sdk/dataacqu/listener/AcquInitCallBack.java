package com.fineboost.sdk.dataacqu.listener;

/**
 * Replacement for the YFData init callback (not served).
 */
public interface AcquInitCallBack {
    void onInitFailed(String message);

    void onInitSuccess();
}
