/* Stand-in for Google Play Billing (com.android.billingclient, not served): only the members the project calls. */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class ConsumeParams {
    private String purchaseToken;

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No token check; Play Billing's build() throws when none was set.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
