/*
 * Static wrappers over the Umeng SDK. preInit sets its logging, on only in debug, and
 * pre-initialises with the app key and channel. init completes setup with the optional secret, and
 * the rest forward events and lifecycle calls.
 */
package analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengTracker {

    public static void init(Context context, @NonNull String appKey, String channel, @Nullable String appSecret) {
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
        // Registers as a phone device; appSecret may be null.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, appSecret);
    }

    public static void preInit(Context context, String appKey, String channel) {
        IxtafenLog.logSdkInfo("【友盟】预初始化成功");
        UMConfigure.setLogEnabled(ActivityProvider.isDebug());
        UMConfigure.preInit(context, appKey, channel);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> params) {
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Lets Umeng save its pending data before the app kills its own process.
     */
    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
