package ads;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.ads.AdValue;

import app.event.EventManager;

import app.sdk.ActivityProvider;

import prefs.PrefsStore;

/**
 * admob 计算广告预估收入
 */
public class AdmobRevenueTracker {

    /**
     * The ad value is in micros, so 1,500,000 becomes 1.5. Anything that is not an AdValue gives
     * 0.
     */
    public static double getRevenueValue(AdInfo adInfo){
        Object object = adInfo.getObject();
        if (object instanceof AdValue) {
            AdValue adValue = (AdValue) object;
            return adValue.getValueMicros() / 1000000d;
        }
        return 0d;
    }

    /**
     * Feeds one impression into three running totals, each with its own threshold. Nothing happens
     * when ad revenue tracking is off or the object is not an AdValue.
     */
    public static void trackAdmobRevenue(Context context, AdInfo adInfo){
        if (!ActivityProvider.getInstance().getPluginConfig().isLtvAdEnabled()) return;
        Object object = adInfo.getObject();
        if (object instanceof AdValue) {
            AdValue adValue = (AdValue) object;
            trackRevenue01(context, adInfo, adValue);
            trackRevenue001(context, adInfo, adValue);
            trackRevenue005(context, adInfo, adValue);
        }
    }

    private static void trackRevenue01(Context context, AdInfo adInfo, AdValue adValue) {
        // This key is also used by the MAX and Taichi trackers, so all of them add to the same 0.1
        // total.
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache", 0f);
        // The amount added comes from getRevenuePrice, not from the AdValue micros.
        float currentPrice = (float) adInfo.getRevenuePrice();
        String currencyCode = adValue.getCurrencyCode();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-01】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // Only a total above the threshold is sent; below it, the sum carries over to the next
        // impression. For example, 0.06 + 0.05 = 0.11 sends 0.11 and resets the total to 0.
        if (priceFloat > 0.1f) {
            Bundle params = new Bundle();
            params.putString("currency", currencyCode);
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", params);
            priceFloat = 0;
        }
        // This is stored on every call, so a total that has not been sent yet is kept across app
        // restarts.
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache", priceFloat);
    }

    private static void trackRevenue001(Context context, AdInfo adInfo, AdValue adValue) {
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache_001", 0f);
        float currentPrice = (float) adInfo.getRevenuePrice();
        String currencyCode = adValue.getCurrencyCode();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-001】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // This total sends at 0.01, so it fires almost every impression.
        if (priceFloat > 0.01f) {
            Bundle params = new Bundle();
            params.putString("currency", currencyCode);
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_001", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache_001", priceFloat);
    }

    private static void trackRevenue005(Context context, AdInfo adInfo, AdValue adValue) {
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache_005", 0f);
        float currentPrice = (float) adInfo.getRevenuePrice();
        String currencyCode = adValue.getCurrencyCode();
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【广告价格-005】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // This total sends once it passes 0.05.
        if (priceFloat > 0.05f) {
            Bundle params = new Bundle();
            params.putString("currency", currencyCode);
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_005", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache_005", priceFloat);
    }
}
