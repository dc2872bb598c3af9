package modules;

import com.ixtafen.lib.log.IxtafenLog;

import util.ClassFinder;

/**
 * Loads the optional SDK modules the app carries, so their start-up code runs; a module that is
 * not in the app is skipped.
 */
public class ModuleLoader {
    private static final String[] MODULES = {
            "com.ixtafen.lib.ui.event.IIxtafenEventActivity",
            "com.ixtafen.lib.ui.config.IIxtafenConfigActivity",
            "com.ixtafen.lib.console.activity.IxtafenSdkActivity",
    };

    public static void load() {
        for (String name : MODULES) {
            // Class.forName runs the module's static initialisers. A module that is missing or
            // fails to load is skipped without error.
            if (ClassFinder.findClass(name) != null) {
                IxtafenLog.logSdkInfo("【模块】" + name);
            }
        }
    }
}
