/* Stand-in for Google Play Billing (com.android.billingclient, not served): only the members the project calls. */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(@NonNull String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Later setters change this same object; Play Billing's build gives a fresh result each
         * time.
         */
        public BillingResult build() {
            return result;
        }
    }
}
