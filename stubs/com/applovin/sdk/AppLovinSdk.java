/* Stand-in for AppLovin's AppLovinSdk (not served; an ad network is not rebuilt): one instance,
 * whose initialisation ends at once on the main thread; the mediation debugger is not here. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        // The settings are ignored here; AppLovin applies them when it creates the instance.
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(null, context);
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "stand-in: no mediation debugger");
    }
}
