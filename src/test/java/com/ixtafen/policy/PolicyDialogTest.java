/*
 * Drives the privacy consent flow that IxtafenSdk.showPrivacyDialog opens over an
 * IndexSetActivity. setUp shows the dialog with a callback that records each answer in order. Each
 * test taps dialog buttons by id, then checks which dialog is latest, the recorded answers and the
 * stored consent. Every tap is followed by idle(), so queued main-thread work runs before the next
 * dialog is read. Further tests follow the policy link, an offline failed video and a policy
 * content dialog.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import app.sdk.ActivityProvider;

import callback.PrivacyCallback;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.policy.dialog.NetworkErrorDialog;
import com.ixtafen.policy.dialog.PolicyContentDialog;
import com.ixtafen.policy.dialog.PolicyDialog;
import com.ixtafen.policy.dialog.PolicyExitDialog;
import com.ixtafen.puzzle.activity.PrivacyPolicyActivity;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import com.tjbaobao.framework.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Consent is process-wide (IxtafenSdk holds it once agreed): the instrumented package gives this
// class a sandbox of its own, so that it starts unagreed and leaves other tests' consent alone.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.policy")
public class PolicyDialogTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty each time and
     * holds answers in callback order.
     */
    private final List<String> answers = new ArrayList<>();
    private IndexSetActivity home;

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // Picasso's provider is registered before the home activity is built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The China flag is set before the consent dialog is shown.
        ActivityProvider.setInChina(true);
        home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        IxtafenSdk.showPrivacyDialog(home, new PrivacyCallback() {
            @Override
            public void onAccept() {
                answers.add("accept");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }

            @Override
            public void onBackPressed() {
                answers.add("back");
            }
        });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest dialog after the click, which may be a new one the click opened rather
     * than the one that was tapped.
     */
    private static Dialog tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptRecordsConsentAndReplaysHeldLifecycle() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        assertFalse(ActivityProvider.isPrivacyAgreed());
        // Taken before accepting, so the +1 below counts only the replayed onResume.
        int resumed = MobclickAgent.getResumedCount();

        Dialog after = tap(R.id.ew_policy_accept);
        assertFalse(after.isShowing());
        assertEquals(List.of("accept"), answers);
        assertTrue(EwPolicySDK.isPolicyAccepted(home));
        assertTrue(ActivityProvider.isPrivacyAgreed());
        // the home screen's held onResume is replayed
        assertEquals(resumed + 1, MobclickAgent.getResumedCount());
    }

    @Test
    public void declineAsksAgainAndExitDisagrees() {
        // Declining first opens the exit dialog, and "back" returns to the consent dialog with no
        // answer recorded. Only disagree followed by exit calls onDisagree.
        Dialog exit = tap(R.id.ew_policy_disagree);
        assertTrue(exit instanceof PolicyExitDialog);
        Dialog consent = tap(R.id.ew_policy_back);
        assertTrue(consent instanceof PolicyDialog);
        assertTrue(consent.isShowing());
        assertTrue(answers.isEmpty());

        tap(R.id.ew_policy_disagree);
        tap(R.id.ew_policy_exit);
        assertEquals(List.of("disagree"), answers);
        assertFalse(EwPolicySDK.isPolicyAccepted(home));
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_private_policy_msg);
        // Every URLSpan whose URL contains "private" is clicked; the next started activity must
        // then be the policy page.
        for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().contains("private")) span.onClick(text);
        }
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedVideoWhileOfflineShowsNetworkError() {
        // With the automatic network check on and no active network, showVideo fails and a network
        // error dialog appears once the looper runs.
        ActivityProvider.getLocalConfig().setIsAutoCheckNetwork(true);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // An empty scene and a no-op reward listener are passed; only the return value and the
        // resulting dialog are checked.
        assertFalse(IxtafenAd.showVideo(home, "", (info, reward) -> { }));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
    }

    @Test
    public void policyContentDialogShowsItsAccountsPolicy() {
        // The builder is shown directly, outside the consent flow, and the data loaded into its
        // WebView with a base URL is inspected.
        new PolicyContentDialog.Builder(home).setPolicyAccount(EwPolicySDK.PolicyAccount.GP_IXTAFEN).show();
        idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bluepeak"));
    }
}
