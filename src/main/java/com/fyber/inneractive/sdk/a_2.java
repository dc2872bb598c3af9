/*
 * Abstract generic base that hands its three constructor arguments to its superclass. It leaves
 * one method to subclasses, which takes an interstitial a_2 and an Activity.
 */
package com.fyber.inneractive.sdk;

import android.app.Activity;

import com.fyber.inneractive.sdk.config.b0_2;
import com.fyber.inneractive.sdk.config.global.s_2;
import com.fyber.inneractive.sdk.dv.f_2;
import com.fyber.inneractive.sdk.network.p;
import com.fyber.inneractive.sdk.network.q_2;

public abstract class a_2<T> extends com.fyber.inneractive.sdk.dv.a_2<T> {

    /**
     * Starts as null and is not assigned anywhere in this class.
     */
    public com.fyber.inneractive.sdk.dv.interstitial.a_2 j = null;

    public a_2(b0_2 config, s_2 globalConfig, f_2 settings) {
        super(config, globalConfig, settings);
    }

    // Sends the "ready on client" event; failures are ignored
    public void i() {
        try {
            // Any exception thrown while building or sending the request ends the method without
            // reaching the caller.
            new q_2.a_2(p.EVENT_READY_ON_CLIENT, this.a, (f_2) this.b, null).a((String) null);
        } catch (Exception e) {
        }
    }

    public abstract void a(com.fyber.inneractive.sdk.dv.interstitial.a_2 interstitialAd, Activity activity);

}
