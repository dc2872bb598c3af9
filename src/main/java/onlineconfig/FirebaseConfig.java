package onlineconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.log.IxtafenLog;

/**
 * Online config from Firebase Remote Config.
 */
public class FirebaseConfig {

    /**
     * Fetches and activates the values; the callback hears whether that failed.
     */
    public static void init(boolean debug, ConfigManager.Callback callback) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            if (debug) IxtafenLog.logSdkInfo("【Firebase在线参数】更新:" + task.isSuccessful());
            // The flag is true on failure, not on success. It is sent on completion whether or not
            // any value changed.
            callback.onUpdate(!task.isSuccessful());
        });
    }

    public static String getString(String key) {
        // Reads only activated values, so before the fetch completes the earlier ones are seen.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
