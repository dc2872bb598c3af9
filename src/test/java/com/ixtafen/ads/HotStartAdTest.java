/*
 * Checks the interstitial shown when the app comes back from the background. The test starts every
 * provider the manifest declares, accepts the consent on a first home screen and offers one
 * hot-start interstitial through MaxStandIn.fill. An IxtafenAd listener records shown and closed
 * events while leaveAndComeBack sends the home to the background and back twice. The first return
 * shows and closes the ad; the second finds none left for that unit and adds no events.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.applovin.mediation.ads.MaxStandIn;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import listener.AdEventListener;

// The process lifecycle and the ad component are process-wide: the instrumented package gives this
// class a sandbox of its own, so that the program starts here as on a first start.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.lib.ad")
public class HotStartAdTest {

    @Test
    @SuppressWarnings("unchecked")
    public void comingBackFromTheBackgroundShowsTheHotStartInterstitialTheNetworkHas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        // as the host does, each provider that the manifest declares starts (the process lifecycle's too)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider class is loaded by its manifest name. Creating it with its
            // ProviderInfo gives it the authority the manifest declares.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        List<String> events = new ArrayList<>();
        IxtafenAd.addAdListener(new AdEventListener<AdInfo>() {
            @Override
            public void onAdShown(AdInfo adInfo) {
                // The ad type goes into each record, so the checks can tell an interstitial from
                // other kinds.
                events.add("shown " + adInfo.getType());
            }

            @Override
            public void onAdClosed(AdInfo adInfo, boolean isRewarded) {
                events.add("closed " + adInfo.getType());
            }
        });

        ActivityController<IndexSetActivity> home = Robolectric.buildActivity(IndexSetActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // On this first start the latest dialog is the consent dialog, and accepting it lets the
        // ads start.
        ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fill comes after the ads have started, and the idle lets the unit load it. No event
        // appears yet, because staying in the foreground shows nothing.
        MaxStandIn.fill(app.getString(R.string.sdkX_hotInterstitialId), "AppLovin", 0.01);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);

        leaveAndComeBack(home);
        assertEquals(List.of("shown interstitial", "closed interstitial"), events);
        // a second return, with no ad left for that unit, shows nothing
        leaveAndComeBack(home);
        // Still two events, because the one filled ad was used up on the first return.
        assertEquals(2, events.size());
    }

    private static void leaveAndComeBack(ActivityController<IndexSetActivity> home) {
        // Pausing and stopping the activity puts the app in the background. The process lifecycle
        // reports a stop only after a short delay, so one second of looper time lets it register.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.start().resume();
        // The shown and closed events arrive while the looper runs the return here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
