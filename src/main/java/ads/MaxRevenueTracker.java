package ads;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;

import analytics.AdjustTracker;

import app.event.EventManager;

import app.sdk.ActivityProvider;

import features.FeatureFlags;

import prefs.PrefsStore;

public class MaxRevenueTracker {

    /**
     * Logs one ad_impression event per MAX impression, with the currency fixed to USD. Nothing
     * happens when impression tracking is off or the object is not a MaxAd.
     */
    public static void trackMaxImpression(Context context, AdInfo adInfo){
        if (!ActivityProvider.getInstance().getPluginConfig().isAroEnabled()) return;
        Object object = adInfo.getObject();
        if (object instanceof MaxAd) {
            MaxAd maxAd = (MaxAd) object;
            Bundle params = new Bundle();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_unit_name", maxAd.getAdUnitId());
            params.putString("ad_format", maxAd.getFormat().getDisplayName());
            params.putString("ad_source", maxAd.getNetworkName());
            params.putDouble("value", maxAd.getRevenue() );
            params.putString("currency", "USD");
            EventManager.logAnalyticsEvent(context,"ad_impression", params);
        }
    }

    /**
     * Gives 0 when there is no ad object or it is not a MaxAd.
     */
    public static long getWaterfallLatency(AdInfo adInfo) {
        Object object = adInfo.getObject();
        if (object == null) return 0L;
        if (object instanceof MaxAd) {
            MaxAd maxAd = (MaxAd) object;
            return maxAd.getWaterfall().getLatencyMillis();
        }
        return 0L;
    }

    /**
     * Gives 0 when there is no ad object or it is not a MaxAd.
     */
    public static double getMaxRevenue(AdInfo adInfo) {
        Object object = adInfo.getObject();
        if (object == null) return 0d;
        if (object instanceof MaxAd) {
            MaxAd maxAd = (MaxAd) object;
            return maxAd.getRevenue();
        }
        return 0d;
    }

    private static void trackMaxRevenue01(Context context, MaxAd maxAd, AdInfo adInfo) {
        // This key is shared with the AdMob and Taichi trackers, so all of them feed the same
        // total.
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache", 0f);
        float currentPrice = (float) maxAd.getRevenue();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-01】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // The total is sent and reset once it passes 0.1; otherwise it carries over. For example,
        // 0.04 + 0.07 = 0.11 sends 0.11.
        if (priceFloat > 0.1f) {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", params);
            priceFloat = 0;
        }
        // This is stored even when nothing was sent, so a partial total is kept between calls.
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache", priceFloat);
    }

    private static void trackMaxRevenue001(Context context, MaxAd maxAd, AdInfo adInfo) {
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache_001", 0f);
        float currentPrice = (float) maxAd.getRevenue();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-001】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // This total sends once it passes 0.01.
        if (priceFloat > 0.01f) {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("value", priceFloat);
                EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_001", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache_001", priceFloat);
    }

    private static void trackMaxRevenue005(Context context, MaxAd maxAd, AdInfo adInfo) {
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache_005", 0f);
        float currentPrice = (float) maxAd.getRevenue();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-005】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // This total sends once it passes 0.05.
        if (priceFloat > 0.05f) {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_005", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache_005", priceFloat);
    }

    /**
     * Adds one MAX impression to the 0.1, 0.01 and 0.05 totals. Nothing happens when revenue
     * tracking is off or the object is not a MaxAd.
     */
    public static void trackMaxRevenue(Context context, AdInfo adInfo){
        if (!ActivityProvider.getInstance().getPluginConfig().isLtvAdEnabled()) return;
        Object object = adInfo.getObject();
        if (object instanceof MaxAd) {
            MaxAd maxAd = (MaxAd) object;
            trackMaxRevenue01(context, maxAd, adInfo);
            trackMaxRevenue001(context, maxAd, adInfo);
            trackMaxRevenue005(context, maxAd, adInfo);
        }
    }

    /**
     * Sends the revenue to Adjust only when the Adjust feature flag is on and the object is a
     * MaxAd.
     */
    public static void reportMaxAdRevenue(AdInfo adInfo) {
        Object object = adInfo.getObject();
        if (object == null) return;
        if (object instanceof MaxAd) {
            MaxAd maxAd = (MaxAd) object;
            if (FeatureFlags.isAdjustEnabled()){
                AdjustTracker.trackAdRevenue("applovin_max_sdk", maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(),maxAd .getPlacement());
            }
        }
    }
}
