/* Stand-in for SafeDK's DexBridge (ad-SDK monitor, not served): the start-up hook has no monitor to start here. */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
