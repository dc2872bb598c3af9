/*
 * Adapts the Google AdListener to the f_2 handler. Every SDK event is relayed to that handler. A
 * successful load is also passed to an optional AdCallback that each load sets.
 */
package app.ads.adapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.f_2;

import ad.AdCallback;

public class AdListenerWrapper {
    private InterstitialAd ad;
    private f_2 errorHandler;

    public AdListenerWrapper(InterstitialAd ad, f_2 errorHandler) {
        this.ad = ad;
        this.errorHandler = errorHandler;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Null until setForwardListener runs. Each call replaces the previous callback, so only the
     * latest one hears onAdLoaded.
     */
    private AdCallback forwardListener;

    public void setForwardListener(AdCallback listener) {
        this.forwardListener = listener;
    }

    /**
     * Created once when the wrapper is built, so getAdListener always returns this same instance.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            errorHandler.onAdLoaded();
            if (forwardListener != null) {
                forwardListener.onAdLoaded();
            }
        }

        @Override
        public void onAdClicked() {
            errorHandler.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            errorHandler.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // A failure reaches only the handler, as a code and text; the forward callback is not
            // told.
            errorHandler.onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
        }

        @Override
        public void onAdOpened() {
            errorHandler.onAdOpened();
        }
    };
}
