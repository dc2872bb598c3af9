/* Stand-in for Google Mobile Ads (not served): there is no ad inspector, so opening it ends at once
 * with an error. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        listener.onAdInspectorClosed(new AdInspectorError(0, "No ad inspector in this build"));
    }
}
