package support;

import android.app.Application;
import android.os.StrictMode;

import com.ixtafen.lib.log.IxtafenLog;

/**
 * Debug aids: StrictMode reports disk and network work on the main thread to the log.
 */
public class DebugTools {

    public static void install(Application app) {
        // The policy covers only the calling thread. Violations are only logged and never stop the
        // app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        IxtafenLog.logSdkInfo("【DebugTools】StrictMode on");
    }
}
