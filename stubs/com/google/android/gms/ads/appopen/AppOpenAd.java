/* Stand-in for Google Mobile Ads' AppOpenAd (not served; an ad network is not rebuilt): a load
 * gets only an ad that a test filled with fill(), else "no fill" (3); showing it calls the
 * callback as the network does: shown, then dismissed. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashSet;
import java.util.Set;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final Set<String> fills = new HashSet<>();
    private FullScreenContentCallback fullScreenContentCallback;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /** The network has one app-open ad for this unit (a test's call; no such call in the SDK). */
    public static synchronized void fill(String adUnitId) {
        fills.add(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        boolean filled;
        synchronized (AppOpenAd.class) {
            filled = fills.remove(adUnitId);
        }
        // Answers before load returns, unlike the SDK, which answers later.
        if (filled) callback.onAdLoaded(new AppOpenAd());
        else callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        // Unlike the SDK, nothing shows without a callback.
        if (fullScreenContentCallback == null) return;
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
