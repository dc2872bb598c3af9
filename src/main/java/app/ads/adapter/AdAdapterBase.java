/*
 * Base class for ad adapters that turns a configuration into a load request. loadAd wraps the
 * provider's query info and the config's ad string in an AdInfo, builds an AdRequest from it, and
 * passes it with the caller's callback to the subclass's startLoad. The constructor sets all four
 * fields, which subclasses then read.
 */
package app.ads.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;

import query.AdInfoProvider;

import ad.AdAdapter;
import ad.AdCallback;
import ad.AdRequestConfig;

public abstract class AdAdapterBase implements AdAdapter {

    protected AdRequestConfig adConfig;

    protected AdInfoProvider adInfoProvider;

    protected com.unity3d.scar.adapter.common.c_2 errorHandler;

    protected Context context;

    public AdAdapterBase(
                         Context context,
                         AdRequestConfig adConfig,
                         AdInfoProvider adInfoProvider,
                         com.unity3d.scar.adapter.common.c_2 errorHandler
                         ) {
        this.context = context;
        this.adConfig = adConfig;
        this.adInfoProvider = adInfoProvider;
        this.errorHandler = errorHandler;
    }

    public void loadAd(AdCallback callback) {
        // Without a provider no request can be built. The error goes to errorHandler instead, and
        // startLoad and the callback are never reached.
        if (adInfoProvider != null) {
            AdInfo adInfo = new AdInfo(adInfoProvider.getQueryInfo(), adConfig.getAdString());
            AdRequest adRequest = new AdRequest.Builder().setAdInfo(adInfo).build();
            startLoad(callback, adRequest);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.g(adConfig));
        }
    }



    /**
     * Subclasses attach the callback and start the real SDK load with the finished request.
     */
    abstract protected void startLoad(AdCallback callback, AdRequest adRequest);
}
