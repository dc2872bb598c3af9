/* Stand-in for Google Play Billing (com.android.billingclient, not served): only the members the project calls. */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList = new ArrayList<>();

    @NonNull
    public String getSkuType() {
        return skuType;
    }

    @NonNull
    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(@NonNull List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(@NonNull String type) {
            params.skuType = type;
            return this;
        }

        /**
         * No check here; Play Billing's build throws IllegalArgumentException if the type or list
         * was never set.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
