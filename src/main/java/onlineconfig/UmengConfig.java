package onlineconfig;

import com.ixtafen.lib.config.ConfigManager;
import com.umeng.cconfig.UMRemoteConfig;

/**
 * Online config from Umeng.
 */
public class UmengConfig {

    /**
     * Umeng answers from the values it already holds, so the update is reported at once.
     */
    public static void init(ConfigManager.Callback callback) {
        // Reported at once as no failure, and no fetch is started here.
        callback.onUpdate(false);
    }

    public static String getString(String key) {
        return UMRemoteConfig.getInstance().getConfigValue(key);
    }
}
