/*
 * Interstitial adapter. The constructor creates the InterstitialAd for the config's ad unit id and
 * an AdListenerWrapper around it. startLoad attaches the wrapper's listener and the caller's
 * callback before the SDK load begins. showAd later shows the ad only once it has loaded.
 */
package app.ads.adapter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.safedk.android.internal.special.SpecialsBridge;
import com.unity3d.scar.adapter.common.f_2;

import query.AdInfoProvider;

import ad.AdCallback;
import ad.AdRequestConfig;

public class InterstitialAdapter extends AdAdapterBase{

    private InterstitialAd interstitialAd;

    private AdListenerWrapper listener;

    public InterstitialAdapter(
            Context context,
            AdInfoProvider adInfoProvider,
            AdRequestConfig adConfig,
            com.unity3d.scar.adapter.common.c_2 errorHandler,
            f_2 listenerErrorHandler
    ) {
        super(context, adConfig, adInfoProvider, errorHandler);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adConfig.getAdUnitId());
        listener = new AdListenerWrapper(interstitialAd, listenerErrorHandler);
    }

    @Override
    public void showAd(Activity context) {
        // Showing before a load finishes is reported through errorHandler rather than attempted.
        if (interstitialAd.isLoaded()) {
            // The display call is routed through SpecialsBridge instead of calling the ad
            // directly.
            SpecialsBridge.interstitialAdShow(interstitialAd);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfig));
        }
    }

    @Override
    public void startLoad(AdCallback callback, AdRequest adRequest) {
        // The listener and callback must be in place before loadAd, or load events could arrive
        // with no one to forward them. A later load replaces the callback.
        interstitialAd.setAdListener(listener.getAdListener());
        listener.setForwardListener(callback);
        interstitialAd.loadAd(adRequest);
    }

}
