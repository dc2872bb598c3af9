/*
 * Static entry point for in-app purchases that forwards each call to one shared BillingManager, so
 * products, listeners and the auto-consume and auto-acknowledge settings apply app-wide. init runs
 * its body only once. In debug builds it also registers a status service, an optional UI plugin
 * and a log switch with the debug console. purchase records a "pay_start" event when event
 * tracking is enabled, then hands the flow to the manager.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;

import features.FeatureFlags;

import util.ClassFinder;

import app.event.EventManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内购服务封装
 */
public class BillingApi {
    /**
     * Shared by all static calls. Its config holds the auto-consume and auto-acknowledge flags
     * that the setters below write and BillingStatusService reads.
     */
    private static final BillingManager manager = new BillingManager();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 拓展API 基础模块, 用于添加多个订阅项
     * @param type 订阅类型, 一次性, 订阅
     * @param productCodes 订阅项
     */
    public static void addProducts(@NonNull @ProductType String type, @NonNull String... productCodes) {
        for (String productCode : productCodes) {
            if (productCode.isEmpty()) {
                try {
                    throw new Exception("productCode不能为空");
                } catch (Exception e) {
                    e.printStackTrace();
                    BillingEasyLog.e(e.getMessage());
                }
            }
            // Each code gets its own ProductConfig of the given type. For example,
            // addProducts(type, "a", "b") registers two configs, then runs one query for that
            // type.
            ProductConfig config = new ProductConfig();
            config.setCode(productCode);
            config.setType(type);
            manager.addProduct(config);
        }
        // Products added once billing is connected (each new game screen's) get their details now.
        manager.queryProducts(type);
    }

    /**
     * 进行早期接入
     */
    public static void init(Activity activity, EasyCallBack<Boolean> callBack) {
        // getAndSet lets only the first call through, even when calls run concurrently. Later
        // calls return at once, and their activity and callback are not used.
        if (initialized.getAndSet(true)) {
            return;
        }
        manager.init(activity, callBack);
        // Debug-only console tooling, registered after the manager has been initialised.
        if (ActivityProvider.isDebug()) {
            IxtafenConsole.registerService("billing", new BillingStatusService());
            // 界面插件为可选依赖, 按类名查找
            Class<?> c = ClassFinder.findClass("com.ixtafen.lib.ui.billing.IIxtafenBillingActivity");
            // When the optional UI class cannot be found, no plugin entry is registered.
            if (c != null) {
                IxtafenConsole.registerPlugin("内购工具", R.drawable.ixtafen_billing_plugin_icon, c);
            }

            // The switch reads and writes the billing log flag in the local SDK config, and each
            // change is saved through saveToAdmin right away.
            IxtafenConsole.registerSwitch("内购日志", new SwitchCallback() {
                @Override
                public void onChange(boolean value) {
                    SdkLocalConfig config = ActivityProvider.getLocalConfig();
                    config.getLogCatConfig().setBillingLogEnabled(value);
                    config.saveToAdmin();
                }

                @Override
                public boolean onGet() {
                    return ActivityProvider.getLocalConfig().getLogCatConfig().isBillingLogEnabled();
                }
            });
        }
    }

    /**
     * 进行早期接入
     */
    public static void init(Activity activity) {
        init(activity, null);
    }

    /**
     * 发起购买
     * @param activity 当前上下文界面
     * @param productCode 订阅项
     * @param callback 购买成功, 失败 或者 取消, 回调
     */
    public static void purchase(Activity activity, @NonNull String productCode, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        if (FeatureFlags.isEventEnabled()) {
            // The event is logged before the manager runs, so the attempt is recorded whatever the
            // purchase's outcome.
            EventManager.logPurchase("pay_start", productCode, null);
        }
        manager.purchase(activity, productCode, callback);
    }

    /**
     * 发起购买
     * @param activity 当前上下文界面
     * @param productCode 订阅项
     */
    public static void purchase(@NonNull Activity activity, @NonNull String productCode) {
        purchase(activity, productCode, null);
    }

    /**
     * 添加一个内购监听器
     * @param listener 内购监听器
     */
    public static void addBillingListener(BillingEasyListener listener) {
        manager.addListener(listener);
    }

    /**
     * 移除一个内购监听器
     * @param listener 内购监听器
     */
    public static void removeBillingListener(BillingEasyListener listener) {
        manager.removeListener(listener);
    }

    /**
     * 获取已经购买并确认的商品
     * @param type 内购项类型
     */
    public static void queryPurchases(@NonNull @ProductType String type, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        manager.queryPurchases(type, callback);
    }

    /**
     * 获取消耗型商品
     * @param type 内购项类型
     */
    public static void consumeProducts(@NonNull @ProductType String type) {
        // Passes a null callback, so this call gives the caller no direct result.
        manager.consumeProducts(type, null);
    }

    /**
     * 查找已经购买并确认的商品
     * @param type 内购项类型
     * @see #addBillingListener(BillingEasyListener) 配合内购监听器
     */
    public static void restoreProducts(@ProductType String type) {
        manager.restoreProducts(type, null);
    }

    /**
     * 从后台获取订单信息
     * @param orderId 订单id
     */
    public static void fetchOrderInfo(@NonNull String orderId, @Nullable EasyCallBack<String> callback) {
        manager.fetchOrderInfo(orderId, callback);
    }

    /**
     * 设置是否自动消耗
     * @param isAuto 是否自动消耗
     */
    public static void setAutoConsume(boolean isAuto) {
        // Writes straight into the shared config, so later reads by the manager and the status
        // service see the new value.
        manager.getConfig().isAutoConsume = isAuto;
    }

    /**
     * 设置是否自动确认
     * @param isAuto 是否自动确认
     */
    public static void setAutoAcknowledge(boolean isAuto) {
        manager.getConfig().isAutoAcknowledge = isAuto;
    }


    /**
     * Reports billing status to the debug console. State 0 means billing is off in the local
     * plugin config. State 2 means the billing feature flag is off. State 4, shown with a tip,
     * means auto-consume or auto-acknowledge is off, and state 1 means both are on. Example:
     * auto-consume off with acknowledge on gives "自动消耗(关闭)   自动确认(开启)" and state 4.
     */
    private static class BillingStatusService implements ServiceImp {
        @Override
        public @NonNull ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("内购服务");
            if (ActivityProvider.getLocalConfig().getPluginConfig().isBillingEnabled()) {
                if (FeatureFlags.isBillingEnabled()) {
                    String content = (manager.getConfig().isAutoConsume ? "自动消耗(开启)" : "自动消耗(关闭)") + "   ";
                    content += manager.getConfig().isAutoAcknowledge ? "自动确认(开启)" : "自动确认(关闭)";
                    status.setContent(content);

                    if (!manager.getConfig().isAutoConsume || !manager.getConfig().isAutoAcknowledge) {
                        status.setState(4);
                        status.setTip("请同开发确认并测试已经做了确认购买与消耗操作");
                    } else {
                        status.setState(1);
                    }

                } else {
                    status.setContent("未导入包");
                    status.setState(2);
                }
            } else {
                status.setContent("未接入");
                status.setState(0);
            }
            return status;
        }
    }
}
