/*
 * Sets up the process before any screen: installs multidex, runs the DexBridge hook, then performs
 * the framework onCreate and initialises the base library, ad adapter and controller, IxtafenSdk
 * and billing in a fixed order. The ad controller withholds banners and interstitials while
 * GameConfig reports a subscription, and feeds the play count to the ad logic. The billing
 * listener keeps GameConfig's subscribe and VIP flags in step with the orders billing reports,
 * asking for subscription orders again on connection and after purchases.
 */
package com.ixtafen.puzzle.activity.base;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.adapter.SdkXAdapter;
import com.ixtafen.lib.ad.controller.AdControllerA;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.BillingApi;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.nativead.NativeAdConfig;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tjbaobao.framework.base.BaseApplication;

import app.puzzle.GameConfig;
import app.puzzle.ProductIds;

import java.util.List;
import java.util.Objects;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both calls go to the AndroidX installer; the second once named the legacy support one.
        MultiDex.install(this);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Logged and bridged before initApplication, so both come ahead of the framework onCreate
        // it triggers.
        Logger.d("SafeDK|SafeDK: App> Lcom/ixtafen/puzzle/activity/base/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        initApplication(this);
    }

    /**
     * Static, so it reaches Application.onCreate through superOnCreate; that call comes first,
     * before any library is initialised.
     */
    public static void initApplication(MyApplication application) {
        application.superOnCreate();
        BaseApplication.init(application);
        ActivityProvider.setChannel("Google Play");
        ActivityProvider.setDebug(false);
        IxtafenAd.setAdAdapter(new SdkXAdapter());
        // The ad adapter and controller are registered before IxtafenSdk.init, so they are in
        // place when the SDK starts.
        IxtafenAd.setAdController(new AdController());
        IxtafenSdk.init(application);
        BillingApi.addBillingListener(new BillingListener());
        BillingApi.addProducts(ProductType.SUBS, ProductIds.SUBSCRIPTION_IDS);
        NativeAdConfig.setValue("ixtafenAppId","YOUR_APP_ID");
    }

    /**
     * Adds a subscription check in front of AdControllerA's own decisions; non-subscribers get the
     * parent's answer unchanged.
     */
    private static class AdController extends AdControllerA {
        @Override
        public boolean canShowBanner(@NonNull SceneInfo adInfo) {
            if (GameConfig.isSubscribe()) {
                // Logged on each banner request blocked by the subscription.
                IxtafenLog.logAdInfo("已购买VIP去广告");
                return false;
            }
            return super.canShowBanner(adInfo);
        }

        @Override
        public boolean canShowInterstitial(@NonNull SceneInfo adInfo) {
            if (GameConfig.isSubscribe()) {
                IxtafenLog.logAdInfo("已购买VIP去广告");
                return false;
            }
            return super.canShowInterstitial(adInfo);
        }

        @Override
        public CtrlConfig onGetDefConfig() {
            // A new config is built on each call, with the interstitial control the only part set
            // here.
            CtrlConfig config = new CtrlConfig();
            config.insCtrl = new CtrlConfig.InsCtrl();
            config.insCtrl.cdTime = 60;
            config.insCtrl.step = 0;
            config.insCtrl.offset = 2;
            return config;
        }

        @Override
        public int onGetLevelNum() {
            // Reads the play count from GameConfig each time it is asked.
            return GameConfig.getPlayNumber();
        }
    }

    // Callbacks not handled here fall back to the listener's default behaviour
    private static class BillingListener implements BillingEasyListener {

        @Override
        public void onConnection(BillingEasyResult billingEasyResult) {
            // The paid subscription orders are asked for when billing connects and after each
            // purchase flow, whatever it reports; onQueryOrder sets the flag from them.
            if (billingEasyResult.isSuccess) {
                BillingApi.restoreProducts(ProductType.SUBS);
            }
        }

        @Override
        public void onPurchases(BillingEasyResult isSuccess, List<PurchaseInfo> list) {
            BillingApi.restoreProducts(ProductType.SUBS);
        }

        @Override
        public void onQueryProduct(BillingEasyResult billingEasyResult, List<ProductConfig> list) {
            BillingEasyListener.super.onQueryProduct(billingEasyResult, list);
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult billingEasyResult, String s, @NonNull List<PurchaseInfo> list) {
            // A failed query leaves both flags as they were. Otherwise subscribe ends true if any
            // product in any order has type "subs" and false if none does, so an empty list clears
            // it; buyVip is only ever set, never cleared, here.
            if (billingEasyResult.isSuccess) {
                boolean subs = false;
                for (PurchaseInfo info : list) {
                    for (ProductConfig productConfig : info.getProductList()) {
                        // Example: an order holding "weekly_a" of type "subs" sets both buyVip and
                        // subscribe; orders holding only products of another type turn subscribe
                        // off.
                        if (productConfig.getCode().equals("weekly_a")) {
                            GameConfig.setBuyVip(true);
                        }
                        if (Objects.equals(productConfig.getType(), "subs")) {
                            subs = true;
                            GameConfig.setSubscribe(true);
                        }
                    }
                }
                if (!subs) {
                    GameConfig.setSubscribe(false);
                }
            }
        }

        @Override
        public void onQueryOrderHistory(@NonNull BillingEasyResult billingEasyResult, String s, @NonNull List<PurchaseHistoryInfo> list) {
            // History only ever turns buyVip on, for any past "weekly_a" purchase; it never
            // touches subscribe, and a failed query is ignored.
            if (billingEasyResult.isSuccess) {
                for (PurchaseHistoryInfo info : list) {
                    for (ProductConfig productConfig : info.getProductList()) {
                        if (productConfig.getCode().equals("weekly_a")) {
                            GameConfig.setBuyVip(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onConsume(BillingEasyResult billingEasyResult, String s) {
            BillingEasyListener.super.onConsume(billingEasyResult, s);
        }

        @Override
        public void onAcknowledge(BillingEasyResult billingEasyResult, String s) {
            BillingEasyListener.super.onAcknowledge(billingEasyResult, s);
        }

        @Override
        public void onDisconnected() {
            BillingEasyListener.super.onDisconnected();
        }
    }

    /**
     * Lets the static initApplication run Application.onCreate, which super cannot reach from a
     * static context.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
