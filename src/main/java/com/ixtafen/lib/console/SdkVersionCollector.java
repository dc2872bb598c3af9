/*
 * Gathers version strings of the app's own library modules and of third-party ad, attribution and
 * analytics libraries into versionMap, then writes them once to a preferences store named
 * "sdk_version". Each version comes from reflection on a static field or a no-arg static method,
 * or from a bundled properties resource, and a failed lookup gives null rather than an exception.
 * initAsync runs the work only in debug builds, on a background task after a 3-second wait. Until
 * it finishes, versionMap is empty and sdkStore is null, so both lookup methods return null.
 */
package com.ixtafen.lib.console;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import app.sdk.ActivityProvider;
import util.AsyncRunner;
import tools.PrefsStore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SdkVersionCollector {

    /**
     * Keys are the display names assigned in collectVersions, and a value is null when its lookup
     * failed.
     */
    public static Map<String, String> versionMap = new HashMap<>();

    /**
     * Assigned only after versionMap is filled, which is why getStoredValue checks it for null.
     */
    public static PrefsStore sdkStore;

    @Nullable
    public static String getStoredValue(String key) {
        if (sdkStore != null) {
            return sdkStore.getString(key, null);
        } else {
            return null;
        }
    }

    @Nullable
    public static String getVersionByKey(String key) {
        return versionMap.get(key);
    }

    @Nullable
    private static String getStaticFieldValue(String clazzName, String fieldName) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            // getField finds only public fields, inherited ones included, and get(null) reads the
            // field as static. A field holding null comes back as the text "null", not as null.
            Field field = clazz.getField(fieldName);
            Object result = field.get(null);
            return String.valueOf(result);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    @Nullable
    public static String readProperty(String propertyName, String propertyKey) {
        Properties properties = new Properties();
        try {
            // The leading slash resolves the name from the classpath root rather than relative to
            // this class's package.
            InputStream in = SdkVersionCollector.class.getResourceAsStream("/" + propertyName);
            if (in != null) {
                properties.load(in);
                in.close();
                // Returns null when the resource has no such key.
                return properties.getProperty(propertyKey);
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Nullable
    private static String invokeStaticMethod(String clazzName, String methodName) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            // getMethod with no parameter types finds only a public no-argument method, and
            // invoke(null) calls it as static. A null result becomes the text "null".
            Method method = clazz.getMethod(methodName);
            Object result = method.invoke(null);
            return String.valueOf(result);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException |
                 InvocationTargetException e) {
            return null;
        }
    }

    private static String getBytedanceVersion() {
        try {
            final int key = TTAdSdk.INIT_LOCAL_FAIL_CODE;
            // Gets the manager through getAdManager, then calls getSDKVersion on the runtime class
            // of whatever it returns. A null manager leaves the version null.
            Method getAdManager = TTAdSdk.class.getMethod("getAdManager");
            Object manager = getAdManager.invoke(null);
            String version = null;
            if (manager != null) {
                Method getSdkVerion = manager.getClass().getMethod("getSDKVersion");
                version = String.valueOf(getSdkVerion.invoke(manager));
            }
            return version;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            return null;
        }
    }

    private static String getYfDataVersion() {
        try {
            final int key = YFDataAgent.a;
            // The static field is private, so getDeclaredField plus setAccessible is needed to
            // read it. getVersion is then looked up on the runtime class of the object the field
            // holds.
            Field field = YFDataAgent.class.getDeclaredField("analyticsSDK");
            field.setAccessible(true);
            Object infoCollect = field.get(null);
            String version = null;
            if (infoCollect != null) {
                Method getVersion = infoCollect.getClass().getMethod("getVersion");
                version = String.valueOf(getVersion.invoke(infoCollect));
            }
            return version;
        } catch (IllegalAccessException | NoSuchFieldException |
                 NoSuchMethodException | InvocationTargetException e) {
            return null;
        }
    }

    private static void collectVersions(Context context) {
        // Each lookup is independent, so a library missing from the build only nulls its own
        // entry.
        String ixtafenAdCardVersion = getStaticFieldValue("com.ixtafen.ad.card.BuildConfig", "VERSION_NAME");
        String ixtafenSdkVersion= getStaticFieldValue("com.ixtafen.lib.sdk.BuildConfig", "VERSION_NAME");
        String ixtafenCoreVersion= getStaticFieldValue("com.ixtafen.lib.core.BuildConfig", "VERSION_NAME");
        String ixtafenEventVersion= getStaticFieldValue("com.ixtafen.lib.event.BuildConfig", "VERSION_NAME");
        String ixtafenConfigVersion= getStaticFieldValue("com.ixtafen.lib.config.BuildConfig", "VERSION_NAME");
        String ixtafenAdVersion= getStaticFieldValue("com.ixtafen.lib.ad.BuildConfig", "VERSION_NAME");
        String ixtafenLogVersion= getStaticFieldValue("com.ixtafen.lib.log.BuildConfig", "VERSION_NAME");
        String ixtafenUnionConfigVersion= getStaticFieldValue("com.ixtafen.lib.union.config.BuildConfig", "VERSION_NAME");
        String ixtafenConsoleVersion = getStaticFieldValue("com.ixtafen.lib.console.BuildConfig", "VERSION_NAME");
        String ixtafenRateVersion = getStaticFieldValue("com.ixtafen.lib.rate.BuildConfig", "VERSION_NAME");
        String ixtafenBillingVersion = getStaticFieldValue("com.ixtafen.lib.billing.BuildConfig", "VERSION_NAME");
        String ixtafenGoogleBillingVersion = getStaticFieldValue("com.ixtafen.lib.billing.google.BuildConfig", "VERSION_NAME");
        String ixtafenHuaweiBillingVersion = getStaticFieldValue("com.ixtafen.lib.billing.huawei.BuildConfig", "VERSION_NAME");
        String applovinVersion= getStaticFieldValue("com.applovin.sdk.AppLovinSdk", "VERSION");
        String bytedanceVersion = getBytedanceVersion();
        String chartboostVersion = invokeStaticMethod("com.chartboost.sdk.Chartboost", "getSDKVersion");
        String facebookVersion = getStaticFieldValue("com.facebook.ads.BuildConfig", "VERSION_NAME");
        String fyberVersion = invokeStaticMethod("com.fyber.inneractive.sdk.external.InneractiveAdManager", "getVersion");
        String googlePlayServicesVersion = invokeStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String googleVersion = invokeStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String inmobiVersion = invokeStaticMethod("com.inmobi.sdk.InMobiSdk", "getVersion");
        String ironsourceVersion= invokeStaticMethod("com.ironsource.mediationsdk.utils.IronSourceUtils", "getSDKVersion");
        String mintegralVersion = getStaticFieldValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION");
        String smooToVersion = invokeStaticMethod("com.smaato.sdk.core.SmaatoSdk", "getVersion");
        String tapjoyVersion = invokeStaticMethod("com.tapjoy.Tapjoy", "getVersion");
        String unityAdsVersion = invokeStaticMethod("com.unity3d.ads.UnityAds", "getVersion");
        String vungleVersion = getStaticFieldValue("com.vungle.warren.BuildConfig", "VERSION_NAME");

        String adJustVersion = invokeStaticMethod("com.adjust.sdk.Adjust", "getSdkVersion");
        String umengAnalyticsVersion= getStaticFieldValue("com.umeng.common.AnalyticsSdkVersion", "SDK_VERSION");
        // This single version comes from a properties resource bundled on the classpath, not from
        // code.
        String firebaseAnalyticsVersion = readProperty("firebase-analytics.properties", "version");
        String umengConfigVersion= invokeStaticMethod("com.umeng.cconfig.UMRemoteConfig", "getVersion");
        String firebaseConfigVersion = getStaticFieldValue("com.google.firebase.remoteconfig.BuildConfig", "VERSION_NAME");

        String yfAnalyticsVersion = getYfDataVersion();

        String topOnVersion = getStaticFieldValue("com.anythink.sdk.china.BuildConfig", "SDK_VERSION_NAME");

        // Every result is put even when it is null, so getVersionByKey returns null both for an
        // unknown key and for a failed lookup.
        versionMap.put("IxtafenAdCard", ixtafenAdCardVersion);
        versionMap.put("IxtafenSdk", ixtafenSdkVersion);
        versionMap.put("IxtafenCore", ixtafenCoreVersion);
        versionMap.put("IxtafenEvent", ixtafenEventVersion);
        versionMap.put("IxtafenConfig", ixtafenConfigVersion);
        versionMap.put("IxtafenAd", ixtafenAdVersion);
        versionMap.put("IxtafenLog", ixtafenLogVersion);
        versionMap.put("IxtafenUnionConfig", ixtafenUnionConfigVersion);
        versionMap.put("IxtafenConsole", ixtafenConsoleVersion);
        versionMap.put("IxtafenRate", ixtafenRateVersion);
        versionMap.put("IxtafenBilling", ixtafenBillingVersion);
        versionMap.put("IxtafenBilling-Google", ixtafenGoogleBillingVersion);
        versionMap.put("IxtafenBilling-Huawei", ixtafenHuaweiBillingVersion);
        versionMap.put("Applovin", applovinVersion);
        versionMap.put("Bytedance", bytedanceVersion);
        versionMap.put("Chartboost", chartboostVersion);
        versionMap.put("Facebook", facebookVersion);
        versionMap.put("Fyber", fyberVersion);
        // GoogleAdManager and Google are filled from the same method call, so they hold the same
        // value.
        versionMap.put("GoogleAdManager", googlePlayServicesVersion);
        versionMap.put("Google", googleVersion);
        versionMap.put("Inmobi", inmobiVersion);
        versionMap.put("Ironsource", ironsourceVersion);
        versionMap.put("Mintegral", mintegralVersion);
        versionMap.put("Smooto", smooToVersion);
        versionMap.put("Tapjoy", tapjoyVersion);
        versionMap.put("UnityAds", unityAdsVersion);
        versionMap.put("Vungle", vungleVersion);
        versionMap.put("TopOn", topOnVersion);

        versionMap.put("Adjust", adJustVersion);
        versionMap.put("Umeng-Analytics", umengAnalyticsVersion);
        versionMap.put("Firebase-Analytics", firebaseAnalyticsVersion);
        versionMap.put("Umeng-Config", umengConfigVersion);
        versionMap.put("Firebase-Config", firebaseConfigVersion);

        versionMap.put("YF-Analytics", yfAnalyticsVersion);

        // The presence of "IxtafenSdk" marks a filled store, so values are written only on the
        // first run that reaches here and never updated afterwards.
        sdkStore = PrefsStore.getInstance(context, "sdk_version");
        // Persist the collected versions only if nothing was stored yet
        if (!sdkStore.contains("IxtafenSdk")) {
            // Each entry is written under the same key as in versionMap, so getStoredValue takes
            // the same names as getVersionByKey.
            for (String key : versionMap.keySet()) {
                String value = versionMap.get(key);
                sdkStore.putString(key, value);
            }
        }
    }

    static void initAsync(Context context) {
        // When ActivityProvider.isDebug() is false nothing is scheduled, so versionMap stays empty
        // and sdkStore stays null.
        if (!ActivityProvider.isDebug()) return;
        // Runs off the caller's thread through AsyncRunner. Combined with the guard in
        // IxtafenConsole.init, calls made through init schedule at most one collection.
        AsyncRunner.execute(() -> delayedCollect(context));
    }

    private static void delayedCollect(Context context){
        try {
            // Waits 3 seconds before collecting. An interrupt only prints the stack trace, and
            // collection still goes ahead.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        collectVersions(context);
    }
}
