package ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.yifants.ads.model.AdBase;
import com.yifants.nads.model.AdsData;

import analytics.AdjustTracker;

import app.event.EventManager;

import app.sdk.ActivityProvider;

import prefs.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class TaichiRevenueTracker {

    /**
     * Expects the ad object to be an AdBase; any other non-null type makes the cast throw. A null
     * object sends nothing.
     */
    public static void reportAdEvent(String eventName, AdInfo adInfo) {
        if (adInfo.getObject() == null) return;
        AdBase adBase = (AdBase) adInfo.getObject();

        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("ad_pid", nullToEmpty(adBase.adId));
        eventValues.put("ad_adtype", nullToEmpty(adBase.type));
        eventValues.put("ad_adnet", nullToEmpty(adBase.name));
        eventValues.put("ad_page", nullToEmpty(adBase.page));
        eventValues.put("ad_event", "1");
        // The time is in seconds since the epoch.
        eventValues.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000));
        // The two ext values are put in as they are and are not passed through nullToEmpty.
        eventValues.put("enc_ecpm", adBase.getExt("fb_encryption_cpm"));
        eventValues.put("ecpm", adBase.getExt("ecmp"));
        AdjustTracker.trackEvent(eventName, eventValues);
    }

    private static void trackTaichiRevenue01(Context context, AdInfo adInfo, AdsData data) {
        // This key is shared with the AdMob and MAX trackers under the same 0.1 threshold.
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache", 0f);
        // The score is divided by 1000, so a score of 50 adds 0.05.
        float currentPrice = (float) (data.score / 1000.0);
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【太极埋点】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        // The total is sent and reset once it passes 0.1; otherwise it carries over to the next
        // call.
        if (priceFloat > 0.1f) {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_01", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache", priceFloat);
    }

    private static void trackTaichiRevenue02(Context context, AdInfo adInfo, AdsData data) {
        // This total has its own key and event name, but its threshold is 0.01.
        float lastRevenue = PrefsStore.getFloat("ixtafen_sdk_revenue_cache_02", 0f);
        float currentPrice = (float) (data.score / 1000.0);
        float priceFloat = lastRevenue + currentPrice;
        IxtafenLog.i("【太极埋点-02】【"+adInfo.getType()+"】:当前价格="+currentPrice
                +"，累计价格="+priceFloat);
        if (priceFloat > 0.01f) {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("value", priceFloat);
            EventManager.logAnalyticsEvent(context, "Total_Ads_Revenue_02", params);
            priceFloat = 0;
        }
        PrefsStore.putFloat("ixtafen_sdk_revenue_cache_02", priceFloat);
    }

    /**
     * Turns null into an empty string, so the event map holds no null values for these fields.
     */
    private static String nullToEmpty(@Nullable String value) {
        return value == null || value.isEmpty() ? "" : value;
    }

    /**
     * Expects the ad object to be AdsData; any other non-null type makes the cast throw. Nothing
     * happens when revenue tracking is off or the object is null.
     */
    public static void trackTaichiRevenue(Context context, AdInfo adInfo){
        if (!ActivityProvider.getInstance().getPluginConfig().isLtvAdEnabled()) return;
        Object object = adInfo.getObject();
        if (object==null) return;
        AdsData data = (AdsData) object;
        trackTaichiRevenue01(context, adInfo, data);
        trackTaichiRevenue02(context, adInfo, data);
    }
}
