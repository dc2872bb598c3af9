package support;

import android.app.Application;

import app.sdk.ActivityProvider;

import com.ixtafen.ads.AdsManager;
import com.ixtafen.ads.AdsSdkComponent;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.sdkx.SdkxKt;

/**
 * SDK-wide start-up: in debug the console starts collecting SDK versions; the ad component starts
 * and is handed to Ads and SdkX before IxtafenAd.init first reads them.
 */
public class SdkInitializer {

    public static void init(Application app) {
        if (ActivityProvider.isDebug()) {
            // The console starts only in debug, and before the ad SDK, so it can collect the
            // versions of the SDKs that start after it.
            IxtafenConsole.init(app);
        }
        AdsSdkComponent.INSTANCE.initialize(app);
        // Injected only after the component is initialised, and before IxtafenAd.init first reads
        // it.
        SdkxKt.injectAdsComponent(AdsManager.INSTANCE);
        SdkxKt.injectSdkXComponent(AdsSdkComponent.INSTANCE);
    }
}
