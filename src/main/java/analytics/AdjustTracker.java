/*
 * Wraps the Adjust SDK. init configures it with an attribution listener, and the track methods
 * send events and ad revenue, gated by debug mode and the plugin config. Attribution updates flow
 * into user properties and the shared attribution holder, while pauseTracking and resumeTracking
 * forward the activity lifecycle for session measurement.
 */
package analytics;

import android.content.Context;

import app.event.EventManager;

import app.sdk.ActivityProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker {

    public static void init(Context context, String appToken, boolean isDebug) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        // Debug builds report to the sandbox environment with verbose logging; all others go to
        // production.
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        config.setOnAttributionChangedListener(AdjustTracker::onAttributionChanged);
        Adjust.onCreate(config);
    }

    private static void onAttributionChanged(AdjustAttribution attribution) {
        // Runs on each attribution change, copying the tracker name and Adjust id into user
        // properties and the creative into the shared attribution.
        EventManager.setUserProperty("adjust_tracker_name", attribution.trackerName);
        EventManager.setUserProperty("adjust_id", Adjust.getAdid());
        ActivityProvider.getAttribution().setCreative(attribution.creative);
    }

    public static void trackAdRevenue(String source, double revenue,
                               String adNetwork, String adUnit, String adPlacement) {
        // Revenue is sent only when the plugin config enables LTV ads, and always in USD.
        if (ActivityProvider.getLocalConfig().getPluginConfig().isLtvAdEnabled()) {
            AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
            adRevenue.setRevenue(revenue, "USD");
            adRevenue.setAdRevenueNetwork(adNetwork);
            adRevenue.setAdRevenueUnit(adUnit);
            adRevenue.setAdRevenuePlacement(adPlacement);
            Adjust.trackAdRevenue(adRevenue);

            // In debug the same fields are also logged, leaving placement out when it is null.
            if (ActivityProvider.isDebug()) {
                Map<String, Object> map = new HashMap<>();
                map.put("source", source);
                map.put("revenue", revenue);
                map.put("currency", "USD");
                map.put("networkName", adNetwork);
                map.put("adUnitId", adUnit);
                if (adPlacement != null) {
                    map.put("placement", adPlacement);
                }
                IxtafenLog.logEvent("LTV(Max)", "AdRevenue", map);
            }
        }
    }

    public static void trackEvent(String eventId, Map<String, String> params) {
        AdjustEvent adjustEvent = new AdjustEvent(eventId);
        // Null values are skipped; a null params map throws NullPointerException.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) adjustEvent.addCallbackParameter(key, value);
        }
        // Debug builds only log the event, and only non-debug builds send it to Adjust.
        if (!ActivityProvider.isDebug()) {
            Adjust.trackEvent(adjustEvent);
        }

        if (ActivityProvider.isDebug()) IxtafenLog.logEvent("LTV", eventId, new HashMap(params));
    }

    /**
     * Call these from the activity's onPause and onResume so Adjust can measure session time.
     */
    public static void pauseTracking() {
        Adjust.onPause();
    }

    public static void resumeTracking() {
        Adjust.onResume();
    }

    /**
     * Both read extra device ids through the Adjust plugin modules.
     */
    public static void collectImei() {
        AdjustImei.readImei();
    }

    public static void collectOaid() {
        AdjustOaid.readOaid();
    }
}
