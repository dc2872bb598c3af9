/* Stand-in for Verve's HyBid (not served; an ad network is not rebuilt): keeps the skip offsets. */
package net.pubnative.lite.sdk;

public class HyBid {
    private static int videoInterstitialSkipOffset;
    private static int htmlInterstitialSkipOffset;

    public static void setVideoInterstitialSkipOffset(int seconds) {
        videoInterstitialSkipOffset = seconds;
    }

    public static void setHtmlInterstitialSkipOffset(int seconds) {
        htmlInterstitialSkipOffset = seconds;
    }
}
