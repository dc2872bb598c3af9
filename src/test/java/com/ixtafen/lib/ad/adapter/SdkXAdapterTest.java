/*
 * Shows that ads reach the caller only after the network has one: MaxStandIn and AppOpenAd hold an
 * ad only after fill. setUp runs the launch flow on a fresh activity so that services and ads are
 * started. The tests cover video and interstitial showing only when filled, with revenue reported
 * to Firebase. They cover a filled banner added to and removed from the content view, and an
 * app-open ad that a splash with none ready loads for the next splash.
 */
package com.ixtafen.lib.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxStandIn;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.sdkx.SdkxKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/** The app's ads through IxtafenAd, SdkXAdapter and the sdkx ad component to the ad networks' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkXAdapterTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the launch flow with no steps: services and ads start on this screen
        SdkxKt.getSdkX().launchFlow(activity, Collections.emptyList(), (action, ok) -> Unit.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(List<String> names, String name) {
        // Counts repeated names, because each report adds the same event name again.
        return Collections.frequency(names, name);
    }

    @Test
    public void videoAndInterstitialReachTheirCallerOnlyWhenTheNetworkHasAnAdAndReportRevenue() {
        List<String> results = new ArrayList<>();
        SceneInfo mustBe = new SceneInfo.Builder().setMustBe(true).build();
        // With nothing filled, showVideo returns false but still calls back once with rewarded
        // false. The interstitial returns false and never calls back.
        assertFalse(IxtafenAd.showVideo(activity, "", (info, rewarded) -> results.add(info.getType() + ":" + rewarded)));
        assertFalse(IxtafenAd.showInterstitial(activity, mustBe, info -> results.add(info.getType())));
        assertEquals(List.of("video:false"), results);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Revenue events already recorded, since earlier tests add to the same list.
        int revenueEvents = count(analytics.getEventNames(), "Total_Ads_Revenue_01");
        MaxStandIn.fill(activity.getString(R.string.sdkX_videoId), "AppLovin", 0.2);
        MaxStandIn.fill(activity.getString(R.string.sdkX_interstitialId), "AppLovin", 0.01);
        // Once filled, both show at once: the video calls back with rewarded true and the
        // interstitial with its type.
        assertTrue(IxtafenAd.showVideo(activity, "", (info, rewarded) -> results.add(info.getType() + ":" + rewarded)));
        assertTrue(IxtafenAd.showInterstitial(activity, mustBe, info -> results.add(info.getType())));
        assertEquals(List.of("video:false", "video:true", "interstitial"), results);
        // each shown ad is one revenue report; 0.2 passes the 0.1 step of the running total
        assertTrue(count(analytics.getEventNames(), "Total_Ads_Revenue_01") > revenueEvents);
        // Showing used up the one filled video.
        assertFalse(IxtafenAd.hasVideo(activity));
    }

    @Test
    public void aFilledBannerShowsOnTheScreenAndHidingItLeavesNone() {
        // a banner an earlier screen left up stays there until it is hidden
        IxtafenAd.hideBanner(activity);
        MaxStandIn.fill(activity.getString(R.string.sdkX_bannerId), "AppLovin", 0.001);
        assertTrue(IxtafenAd.showBanner(activity, new FrameLayout(activity)));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as the last child of the content view, not into the FrameLayout
        // passed in.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        assertTrue(IxtafenAd.hasBanner(activity));

        IxtafenAd.hideBanner(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding removes the banner view from the content view instead of only making it
        // invisible.
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        assertFalse(IxtafenAd.hasBanner(activity));

        // a scene that gives its gravity empty keeps the bottom
        SceneInfo emptyGravity = new SceneInfo.Builder().setParam("gravity", "").build();
        assertTrue(IxtafenAd.showBanner(activity, emptyGravity, new FrameLayout(activity)));
        IxtafenAd.hideBanner(activity);
    }

    @Test
    public void theAppOpenAdLoadsOnAMissedSplashAndShowsOnTheNext() {
        List<Boolean> closed = new ArrayList<>();
        AppOpenAd.fill(activity.getString(R.string.sdkX_admob_splashId));
        IxtafenAd.showSplash(activity, new FrameLayout(activity), (info, success) -> closed.add(success));
        // After the first call the filled ad has loaded, so hasAd reports a splash ad.
        assertTrue(IxtafenAd.hasAd(activity, "splash"));
        IxtafenAd.showSplash(activity, new FrameLayout(activity), (info, success) -> closed.add(success));
        shadowOf(Looper.getMainLooper()).idle();
        // Across both calls, the close callback runs just once, with false, and afterwards no
        // splash ad is left.
        assertEquals(List.of(false), closed);
        assertFalse(IxtafenAd.hasAd(activity, "splash"));
    }
}
