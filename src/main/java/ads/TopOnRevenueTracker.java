package ads;

import android.os.Bundle;

import com.anythink.core.api.ATAdInfo;
import com.ixtafen.lib.ad.info.AdInfo;

import analytics.AdjustTracker;

import app.event.EventManager;

import app.sdk.ActivityProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class TopOnRevenueTracker {

    /**
     * Gives null for any object that is not an ATAdInfo, including null itself.
     */
    public static ATAdInfo asATAdInfo(Object object) {
        if (object instanceof ATAdInfo) {
            return (ATAdInfo) object;
        }
        return null;
    }

    public static void trackTopOnRevenue(AdInfo adInfo){
        ATAdInfo maxAd = asATAdInfo(adInfo.getObject());
        if (maxAd != null){
            // The eCPM is the price per thousand impressions, so an eCPM of 2.5 gives 0.0025 for a
            // single impression.
            double price = maxAd.getEcpm() / 1000.0;
            Bundle params = new Bundle();
            params.putString("ad_type", adInfo.getType());
            params.putString("ad_provider", adInfo.getPlatform());
            params.putString("ad_currency", maxAd.getCurrency());
            // The revenue is rounded half up to 6 decimal places, so 0.00123456 becomes 0.001235.
            params.putDouble("revenue", BigDecimal.valueOf(price).setScale(6, RoundingMode.HALF_UP).doubleValue());
            params.putString("ad_mediation", ActivityProvider.getMediationName());
            EventManager.logEvent("ad_revenue", params);
        }
    }

    /**
     * Only video ads from the three platform codes below are reported; any other type or code
     * sends nothing.
     */
    public static void reportVideoAdEvent(String eventName, AdInfo adInfo) {
        String adType = adInfo.getType();
        if (!"video".equals(adType)) return;

        String platformStr = adInfo.getPlatform();
        String adnStr = null;
        if ("8".equals(platformStr)) {
            adnStr = "Tencent";
        } else if ("28".equals(platformStr)) {
            adnStr = "kuaishou";
        } else if ("15".equals(platformStr)) {
            adnStr = "Toutiao";
        }

        if (adnStr != null) {
            Map<String, String> event_values = new HashMap<>();
            event_values.put("ad_pid", adInfo.getCode());
            event_values.put("ad_adtype", adType);
            event_values.put("ad_adnet", adnStr);
            event_values.put("ad_event", "1");
            // The time is in seconds since the epoch.
            event_values.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000));
            AdjustTracker.trackEvent(eventName, event_values);
        }
    }
}
