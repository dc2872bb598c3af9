/*
 * Walks through the home screen's first start with its consent dialog. At first the PolicyDialog
 * is showing and no video has loaded, and each link in its message opens a page dialog holding a
 * WebView. Disagree then Exit finishes the home without storing consent, and a second home asks
 * again. Accept closes that dialog, records consent in IxtafenSdk and lets the ads load the video
 * that MaxStandIn.fill offered. A third home then shows no new dialog.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

// The ad component and the consent are process-wide: the instrumented package gives this class a
// sandbox of its own, so that the program starts here as on a first start.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.ads")
public class LaunchFlowTest {

    @Test
    public void theFirstStartAsksForConsentWhoseLinksOpenTheirPagesWhoseExitClosesAndWhoseAcceptStartsTheAds() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        // Robolectric starts no manifest providers by itself, so the Picasso one is set up before
        // any home screen is built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The video is offered before any home exists, so hasVideo shows only whether the ads have
        // started.
        MaxStandIn.fill(app.getString(R.string.sdkX_videoId), "AppLovin", 0.02);

        IndexSetActivity home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PolicyDialog);
        assertTrue(consent.isShowing());
        assertFalse(IxtafenAd.hasVideo(home));

        // its two links open the privacy policy and the terms over it (past their double-tap guard)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView message = consent.findViewById(R.id.ew_policy_private_policy_msg);
        Set<String> pages = new HashSet<>();
        // The links are URLSpans in the message's text, so that text must be a Spanned. Each link
        // is clicked as a tap on the message would click it.
        for (URLSpan link : ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)) {
            link.onClick(message);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog page = ShadowDialog.getLatestDialog();
            assertNotSame(consent, page);
            ViewGroup custom = page.findViewById(androidx.appcompat.R.id.custom);
            // The page's WebView sits two view groups down inside the AppCompat custom panel. The
            // HTML passed to its loadDataWithBaseURL is what tells the two pages apart.
            WebView web = (WebView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
            pages.add(shadowOf(web).getLastLoadDataWithBaseURL().data);
            // Dismissed so that only the consent dialog stays open for the next link.
            page.dismiss();
        }
        // Two different texts, so each link opens its own page.
        assertEquals(2, pages.size());

        // refusing it (Disagree, then Exit) closes the launcher, and the next start asks again
        consent.findViewById(R.id.ew_policy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Disagree opens a second dialog, and its Exit button ends the refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // The refusal stores no consent, so the next start must ask again.
        assertFalse(IxtafenSdk.isAgreePrivacy());
        home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog instance shows that the second home asked again.
        assertNotSame(consent, ShadowDialog.getLatestDialog());
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PolicyDialog);

        consent.findViewById(R.id.ew_policy_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        // Accepting is what records consent in IxtafenSdk.
        assertTrue(IxtafenSdk.isAgreePrivacy());
        // the ads have started and loaded the video the network had
        assertTrue(IxtafenAd.hasVideo(home));

        // A later start finds the stored consent and opens no dialog, so the latest dialog is
        // still the accepted one.
        Robolectric.buildActivity(IndexSetActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(consent, ShadowDialog.getLatestDialog());
    }
}
