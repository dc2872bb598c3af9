/*
 * Checks what the application sets up at start, and how subscription state gates ads and follows
 * billing. setUp calls BillingStandIn.reset before each test, so purchases added in one test do
 * not reach the next. The tests then query BillingApi, flip GameConfig's subscribe flag, and plug
 * an ad adapter into IxtafenAd to show that a subscriber gets no banner or interstitial.
 */
package com.ixtafen.puzzle.activity.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.ixtafen.ads.AdsManager;
import com.ixtafen.ads.AdsSdkComponent;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.adapter.EmptyAdAdapter;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.BillingApi;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.sdkx.SdkxKt;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.puzzle.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BillingStandIn.reset();
    }

    @Test
    public void startsAsMyApplicationWithTheSdksSetUp() {
        // Holds when Robolectric creates the application class that the manifest names.
        assertTrue(app instanceof MyApplication);
        assertSame(app, BaseApplication.getContext());
        assertNotNull(IxtafenSdk.getSdkLocalConfig());
        // the sdkx ad component is what the ad layer reads
        assertSame(AdsManager.INSTANCE, SdkxKt.getAds());
        assertSame(AdsSdkComponent.INSTANCE, SdkxKt.getSdkX());
    }

    @Test
    public void subscriberIsShownNoBannerOrInterstitial() {
        // This first call, made before subscribing, must succeed, so the false below comes from
        // the flag alone.
        assertTrue(IxtafenAd.showBanner(app, new FrameLayout(app)));
        GameConfig.setSubscribe(true);
        assertFalse(IxtafenAd.showBanner(app, new FrameLayout(app)));
        AtomicBoolean asked = new AtomicBoolean();
        // The adapter reports an interstitial as ready and records any request to show one.
        IxtafenAd.setAdAdapter(new EmptyAdAdapter() {
            @Override
            public boolean isInterstitialReady(android.content.Context context) {
                return true;
            }

            @Override
            public boolean doShowInterstitial(android.content.Context context, SceneInfo sceneInfo) {
                asked.set(true);
                return true;
            }
        });
        // The result is false and the adapter was never asked, so the subscriber check returns
        // before the adapter is reached.
        assertFalse(IxtafenAd.showInterstitial(app));
        assertFalse(asked.get());
    }

    @Test
    public void orderQueryKeepsTheSubscriptionFlagInStepWithPaidOrders() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingApi.init(activity);
        GameConfig.setSubscribe(true);
        // With no purchases stored, restoring clears a subscribe flag that was set beforehand.
        BillingApi.restoreProducts("subs");
        assertFalse(GameConfig.isSubscribe());

        // One acknowledged subscription purchase, whose JSON gives an order id, a product and a
        // token.
        BillingStandIn.addPurchase(BillingClient.SkuType.SUBS, new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"weekly_a\",\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        BillingApi.restoreProducts("subs");
        // Restoring now finds a paid order and sets both the subscribe and the VIP flags.
        assertTrue(GameConfig.isSubscribe());
        assertTrue(GameConfig.isBuyVip());
    }
}
