/*
 * Thin static wrapper that forwards analytics initialization, event tracking and user-property
 * updates to YFDataAgent, logging the init outcome through IxtafenLog.
 */
package analytics;

import android.app.Application;

import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.Map;

public class YFDataTracker {

    public static void init(Application application, boolean debug) {
        // The log switch is set before init, so the debug flag is already in place when
        // initialization starts.
        YFDataAgent.setLogSwitch(debug);
        // The callback only logs the outcome; the failure message s is not logged, and nothing is
        // retried or reported back to the caller.
        YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitFailed(String s) {
                IxtafenLog.logSdkError("【一帆埋点】初始化失败");
            }
            @Override
            public void onInitSuccess() {
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
            }
        });
    }

    public static void trackEvent(String eventId, Map<String, Object> params) {
        YFDataAgent.trackEvents(eventId, params);
    }

    public static void setUserProperties(Map<String, Object> params) {
        YFDataAgent.trackUserSet(params);
    }

    /**
     * Forwards to trackUserSetOnce, whereas setUserProperties uses trackUserSet.
     */
    public static void setUserPropertiesOnce(Map<String, Object> params) {
        YFDataAgent.trackUserSetOnce(params);
    }
}
