package com.ixtafen.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.applovin.mediation.ads.MaxStandIn;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.sdk.IxtafenSdk;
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

// The ad component and the consent are process-wide: the instrumented package gives this class a
// sandbox of its own, so that the program starts here as on a first start.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.ads")
public class LaunchFlowTest {

    @Test
    public void theFirstStartAsksForConsentWhoseAcceptStartsTheAdsAndTheNextStartAsksNone() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MaxStandIn.fill(app.getString(R.string.sdkX_videoId), "AppLovin", 0.02);

        IndexSetActivity home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PolicyDialog);
        assertTrue(consent.isShowing());
        assertFalse(IxtafenAd.hasVideo(home));

        consent.findViewById(R.id.ew_policy_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(IxtafenSdk.isAgreePrivacy());
        // the ads have started and loaded the video the network had
        assertTrue(IxtafenAd.hasVideo(home));

        Robolectric.buildActivity(IndexSetActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(consent, ShadowDialog.getLatestDialog());
    }
}
