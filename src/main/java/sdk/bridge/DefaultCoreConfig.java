/*
 * Holds one shared CoreConfig, built once at class load, with four null arguments and 15.
 */
package sdk.bridge;

import com.draratix.android.sdk.core.CoreConfig;

public final class DefaultCoreConfig {

    public static final CoreConfig defaultConfig = new CoreConfig(null, null, null, null, 15);

    public static final CoreConfig getDefaultConfig() {
        return defaultConfig;
    }
}
