/*
 * Carries the outcome of one billing step: a success flag, the Play response code, and a debug or
 * error message.
 */
package com.ixtafen.lib.billing.core.info;

/**
 * 内购操作结果
 */
public class BillingEasyResult {
    public boolean isSuccess;
    public int responseCode;
    public String debugMessage;

    public BillingEasyResult(boolean isSuccess, int responseCode, String debugMessage) {
        this.isSuccess = isSuccess;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
