/*
 * Runs the home screen's first start with ActivityProvider.setInChina(true), where a PolicyDialog
 * asks for consent first. A refusal closes the home, and a new home asks again with no video
 * loaded. Accepting closes the dialog, after which the ads start and load the video that
 * MaxStandIn.fill offered under the sdkX_videoId unit. The try-finally turns the flag off again
 * for later tests in the sandbox.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import app.sdk.ActivityProvider;

import com.applovin.mediation.ads.MaxStandIn;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.policy.dialog.PolicyDialog;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// A first start in a sandbox of its own (see LaunchFlowTest), where consent is required.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.sdkx")
public class ConsentWhereRequiredTest {

    @Test
    public void theHeldHomeAsksOnceAndClosesOnARefusalAndItsAcceptGoesOnToTheLaunchFlowAndTheAds() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        // Robolectric starts no manifest providers by itself, so the Picasso one is set up before
        // the home screen is built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        ActivityProvider.setInChina(true);
        try {
            // The network offers a video before the home exists, so hasVideo shows only whether
            // the ads have started.
            MaxStandIn.fill(app.getString(R.string.sdkX_videoId), "AppLovin", 0.02);
            IndexSetActivity home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
            // The consent dialog appears only after the looper runs the work posted during setup.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent instanceof PolicyDialog);

            // refusing it (Disagree, then Exit) closes the home, and the next start asks again
            consent.findViewById(R.id.ew_policy_disagree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Disagree opens a second dialog, and its Exit button ends the refusal.
            ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_exit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
            home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The new home shows a new dialog instance, so the refusal stored no consent.
            assertNotSame(consent, ShadowDialog.getLatestDialog());
            consent = ShadowDialog.getLatestDialog();
            assertTrue(consent instanceof PolicyDialog);
            // No video yet, because the ads wait for consent even though one was offered.
            assertFalse(IxtafenAd.hasVideo(home));

            consent.findViewById(R.id.ew_policy_accept).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(consent.isShowing());
            // the replayed start ran the launch flow, which asked nothing more and started the ads
            assertSame(consent, ShadowDialog.getLatestDialog());
            assertTrue(IxtafenAd.hasVideo(home));
        } finally {
            // Turns the flag off even when an assertion fails, so later tests start with it
            // cleared.
            ActivityProvider.setInChina(false);
        }
    }
}
