/* Stand-in for AppLovin MAX's MaxAdFormat (not served): an ad format, its display name and, for the
 * banner formats, its size in dp. */
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat REWARDED_INTERSTITIAL = new MaxAdFormat("REWARDED_INTER");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

    private final String displayName;
    private final AppLovinSdkUtils.Size size;

    public MaxAdFormat(String displayName) {
        this(displayName, 0, 0);
    }

    private MaxAdFormat(String displayName, int width, int height) {
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /** The whole screen width, at the format's height. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // The height stays fixed here; MAX computes an adaptive height from the screen width.
        return new AppLovinSdkUtils.Size(activity.getResources().getConfiguration().screenWidthDp, size.getHeight());
    }
}
