package onlineconfig;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.log.IxtafenLog;

/**
 * Online config from Huawei AppGallery Connect.
 */
public class HuaweiConfig {

    /**
     * Huawei answers from the values it already holds, so the update is reported at once.
     */
    public static void init(boolean debug, ConfigManager.Callback callback) {
        if (debug) IxtafenLog.logSdkInfo("【华为在线参数】初始化");
        // false means no failure. No fetch is started, so reads see only the values already held.
        callback.onUpdate(false);
    }

    public static String getString(String key) {
        return AGConnectConfig.getInstance().getValueAsString(key);
    }
}
