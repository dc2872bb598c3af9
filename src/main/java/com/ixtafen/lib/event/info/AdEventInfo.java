/*
 * Carries the fields of one ad-related analytics event and flattens them into an Android Bundle.
 * The Builder fills one instance in place, and build() hands back that same object, so calling
 * build() twice returns one shared instance and later setter calls still change it. toBundle()
 * writes only the fields that are set: strings that are non-null and non-empty, and revenue above
 * zero.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;

public class AdEventInfo {
    @NonNull
    public final String eventName;
    @Nullable
    String adId;
    @Nullable
    String adType;
    @Nullable
    String adProvider;
    @Nullable
    String adMediation = ActivityProvider.getPlatform();
    @Nullable
    String adUnit;
    @Nullable
    String flags;
    /**
     * Stays 0 unless a positive value is set, and toBundle leaves it out at 0.
     */
    double revenue;

    public static class Builder {
        /**
         * The single instance that every setter mutates; build() returns it without copying.
         */
        private final AdEventInfo adEventInfo;

        public Builder(@NonNull String name) {
            this.adEventInfo = new AdEventInfo(name);
        }

        public Builder setAdId(String adId) {
            this.adEventInfo.adId = adId;
            return this;
        }

        public Builder setAdMediation(String adMediation) {
            this.adEventInfo.adMediation = adMediation;
            return this;
        }

        public Builder setAdProvider(String adProvider) {
            this.adEventInfo.adProvider = adProvider;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adEventInfo.adType = adType;
            return this;
        }

        public Builder setAdUnit(String adUnitId) {
            this.adEventInfo.adUnit = adUnitId;
            return this;
        }

        /**
         * A null argument leaves any earlier flags value in place instead of clearing it.
         */
        public Builder setFlags(String flags) {
            if (flags != null) {
                this.adEventInfo.flags = flags;
            }
            return this;
        }

        /**
         * Replaces flags with has_ad or no_ad, so whichever of setFlags and setHasAd runs last
         * wins.
         */
        public Builder setHasAd(boolean hasAd) {
            if (hasAd) {
                setFlags("has_ad");
            } else {
                setFlags("no_ad");
            }
            return this;
        }

        /**
         * Zero or negative input is ignored; for example, setRevenue(0.5) followed by
         * setRevenue(-1) keeps 0.5.
         */
        public Builder setRevenue(double rev) {
            if (rev > 0) {
                this.adEventInfo.revenue = rev;
            }
            return this;
        }

        public AdEventInfo build() {
            return this.adEventInfo;
        }
    }

    public AdEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
    }

    /**
     * Keys are added only for values that are present, so consumers must treat a missing key as
     * unset; for example, adId "" and revenue 0 produce no ad_id or revenue entries.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (adId != null && !adId.isEmpty()) {
            bundle.putString("ad_id", adId);
        }
        if (adType != null && !adType.isEmpty()) {
            bundle.putString("ad_type", adType);
        }
        if (adProvider != null && !adProvider.isEmpty()) {
            bundle.putString("ad_provider", adProvider);
        }
        if (adUnit != null && !adUnit.isEmpty()) {
            bundle.putString("ad_unit", adUnit);
        }
        if (flags != null && !flags.isEmpty()) {
            bundle.putString("flags", flags);
        }
        if (adMediation != null && !adMediation.isEmpty()) {
            bundle.putString("ad_mediation", adMediation);
        }
        if (revenue > 0) {
            bundle.putDouble("revenue", revenue);
        }
        return bundle;
    }

}
