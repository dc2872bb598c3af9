package support;

import android.app.Application;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.console.IxtafenConsole;

/**
 * SDK-wide start-up: in debug the console starts collecting SDK versions.
 */
public class SdkInitializer {

    public static void init(Application app) {
        if (ActivityProvider.isDebug()) {
            IxtafenConsole.init(app);
        }
    }
}
