/*
 * Builds the SDK's local settings in layers. init reads a bundled JSON asset into the fields. It
 * then either applies the debug and log flags from a Gson copy kept in PrefsStore or, without one,
 * decides debug from two system properties. Last, it picks a config mode if none is set. Setters
 * chain on the same instance, and setDebug plus the LogCatConfig setters also flip IxtafenLog's
 * global switches, so this class and IxtafenLog share that state; saveToAdmin writes the whole
 * object for a later init to read.
 */
package com.ixtafen.lib.core.config;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

import util.GsonProvider;
import prefs.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are plain and unsynchronized. init lays values over what the instance already holds
 * rather than resetting it, so a value set through a setter before init survives unless the asset
 * file names that key.
 */
public class SdkLocalConfig {
    /**
     * PrefsStore key shared by saveToAdmin and initFromAdmin; the stored copy is only found when
     * both use this same key.
     */
    public static final String SHARED_KEY_ADMIN = "sdk_local_config_admin";

    @Nullable
    private String umengKey;
    @Nullable
    private String umengPushSecret;
    @Nullable
    private String adjustKey;
    @Nullable
    private String ixtafenAppId;
    @Nullable
    private String ltvAdjustToken;
    @Nullable
    private String channel;
    /**
     * Starts as "firebase". init replaces it only when it ends up null or empty, choosing from
     * inChina.
     */
    private String configMode = "firebase";

    private boolean inChina = false;
    private boolean isDebug = false;
    private boolean isAutoEvent = true;

    /**
     * Read back through canInitEvent() and canInitConfig(). Both default to true and can be turned
     * off by the asset file or by the fluent setters of the same name.
     */
    private boolean canInitEvent = true;
    private boolean canInitConfig = true;
    private boolean isAutoCheckNetwork = false;

    /**
     * Final and created here, so getPluginConfig and getLogCatConfig hand out live references:
     * changes made through them are seen by this object and by any later saveToAdmin.
     */
    private final PluginConfig pluginConfig = new PluginConfig();
    private final LogCatConfig logCatConfig = new LogCatConfig();

    /**
     * Free-form string pairs added by putCustomConfig; a repeated key replaces its earlier value.
     */
    private final Map<String, String> customConfig = new HashMap<>();

    /**
     * Reads an Android system property through reflection on the hidden
     * android.os.SystemProperties.get(String). Each reflective failure is printed and turns into
     * null, so callers cannot tell a failed lookup from a null result. init treats null and an
     * empty string alike as unset.
     */
    @Nullable
    private static String getSystemProperty(String key) {
        try {
            //获取SystemProperties的Class对象并得到其get方法
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getMethod("get", String.class);
            //执行get方法并返回结果
            Object value = get.invoke(null, key);
            if(value != null){
                return value.toString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a whole SdkLocalConfig from the JSON that saveToAdmin stored. A missing or empty
     * entry gives null, and so does any exception from Gson, so unreadable JSON quietly sends init
     * down the system-property path.
     */
    @Nullable
    private SdkLocalConfig initFromAdmin() {
        String json = PrefsStore.getString(SHARED_KEY_ADMIN, null);
        if(json == null || json.isEmpty()){
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, SdkLocalConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the bundled asset ixtafen_sdk_init_config.json into a JSONObject. Returns null when
     * the file cannot be opened or read, when it is empty, or when it is not valid JSON; only the
     * last case is logged.
     */
    @Nullable
    private JSONObject initFromAssets(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try{
            inputStream = context.getAssets().open("ixtafen_sdk_init_config.json");
            if(inputStream != null){
                outputStream = new ByteArrayOutputStream();
                // Copies the stream in 8 KB chunks until read returns -1, so the whole file is in
                // memory before parsing, whatever its size.
                byte[] buf = new byte[8192];
                int len;
                while((len = inputStream.read(buf)) != -1){
                    outputStream.write(buf, 0, len);
                }
                // toString decodes with the platform default charset, which is UTF-8 on Android.
                String json = outputStream.toString();
                if(!json.isEmpty()){
                    return new JSONObject(json);
                }
            }
        }catch (IOException e){
            // a missing or unreadable config file is ignored
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("解析Json配置出错", e);
        } finally {
            // Closing happens in finally so the asset stream is released on every path, including
            // the early return from inside the try.
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns def when the key is absent or when getBoolean rejects the value. For example, a
     * number 1 throws JSONException and keeps def. Callers pass the current field value as def, so
     * a bad or missing entry leaves the field unchanged.
     */
    private boolean optBoolean(JSONObject jsonObject, @NonNull String key, boolean def){
        if(jsonObject.has(key)){
            try {
                return jsonObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    @Nullable
    private String optString(JSONObject jsonObject, @NonNull String key, @Nullable String def){
        if(jsonObject.has(key)){
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public boolean canInitConfig() {
        return canInitConfig;
    }

    public boolean canInitEvent() {
        return canInitEvent;
    }

    /**
     * The order matters: asset values first, then the admin or system-property overrides, then the
     * configMode fallback. The fallback runs last so that it sees the final configMode and
     * inChina.
     */
    public void init(Context context) {
        JSONObject jsonObject = initFromAssets(context);
        if(jsonObject != null){
            // Each key absent from the asset keeps the value the field already had, because the
            // current field value is passed as the default.
            umengKey = optString(jsonObject, "umengKey", umengKey);
            umengPushSecret = optString(jsonObject, "umengPushSecret", umengPushSecret);
            adjustKey = optString(jsonObject, "adjustKey", adjustKey);
            ixtafenAppId = optString(jsonObject, "ixtafenAppId", ixtafenAppId);
            ltvAdjustToken = optString(jsonObject, "ltvAdjustToken", ltvAdjustToken);
            configMode = optString(jsonObject, "configMode", configMode);
            channel = optString(jsonObject, "channel", channel);
            inChina = optBoolean(jsonObject, "inChina", inChina);
            isDebug = optBoolean(jsonObject, "isDebug", isDebug);
            isAutoEvent = optBoolean(jsonObject, "isAutoEvent", isAutoEvent);
            canInitEvent = optBoolean(jsonObject, "canInitEvent", canInitEvent);
            canInitConfig = optBoolean(jsonObject, "canInitConfig", canInitConfig);
            isAutoCheckNetwork = optBoolean(jsonObject, "isAutoCheckNetwork", isAutoCheckNetwork);

            // optJSONObject returns null when the key is missing or holds something other than an
            // object, so a malformed section is skipped as a whole.
            JSONObject pluginJsonObject = jsonObject.optJSONObject("pluginConfig");
            if(pluginJsonObject != null){
                pluginConfig.umengEnabled = optBoolean(pluginJsonObject, "umeng", pluginConfig.umengEnabled);
                pluginConfig.adjustEnabled = optBoolean(pluginJsonObject, "adjust", pluginConfig.adjustEnabled);
                pluginConfig.arsEnabled = optBoolean(pluginJsonObject, "ars", pluginConfig.arsEnabled);
                pluginConfig.billingEnabled = optBoolean(pluginJsonObject, "billing", pluginConfig.billingEnabled);
                pluginConfig.firebaseEnabled = optBoolean(pluginJsonObject, "firebase", pluginConfig.firebaseEnabled);
                pluginConfig.yfEventEnabled = optBoolean(pluginJsonObject, "yfEvent", pluginConfig.yfEventEnabled);
                pluginConfig.taichiEnabled = optBoolean(pluginJsonObject, "taichi", pluginConfig.taichiEnabled);
                pluginConfig.aroEnabled = optBoolean(pluginJsonObject, "aro", pluginConfig.aroEnabled);
                pluginConfig.ltvAdEnabled = optBoolean(pluginJsonObject, "ltvAd", pluginConfig.ltvAdEnabled);
            }

            JSONObject logCatJsonObject = jsonObject.optJSONObject("logCatConfig");
            if(logCatJsonObject != null){
                // These assignments write the fields directly and skip the setters, so values from
                // the asset file do not reach IxtafenLog's switches. Only the admin copy below
                // pushes log flags through the setters.
                logCatConfig.adLogEnabled = optBoolean(logCatJsonObject, "adLog", logCatConfig.adLogEnabled);
                logCatConfig.configLogEnabled = optBoolean(logCatJsonObject, "configLog", logCatConfig.configLogEnabled);
                logCatConfig.billingLogEnabled = optBoolean(logCatJsonObject, "billingLog", logCatConfig.billingLogEnabled);
                logCatConfig.eventLogEnabled = optBoolean(logCatJsonObject, "eventLog", logCatConfig.eventLogEnabled);
                logCatConfig.libLogEnabled = optBoolean(logCatJsonObject, "libLog", logCatConfig.libLogEnabled);
                logCatConfig.sdkLogEnabled = optBoolean(logCatJsonObject, "sdkLog", logCatConfig.sdkLogEnabled);
            }
        }

        // The admin copy, when present, wins over the system properties. Only its isDebug and log
        // flags are applied here; every other field it stored is ignored.
        SdkLocalConfig adminConfig = initFromAdmin();
        if(adminConfig != null){
            // Going through setDebug rather than the field keeps IxtafenLog in step. The isDebug
            // read from the asset file is overridden whenever this branch runs.
            setDebug(adminConfig.isDebug);

            // Applied through setters so each IxtafenLog category switch is updated along with the
            // stored flag.
            logCatConfig.setAdLogEnabled(adminConfig.logCatConfig.isAdLogEnabled());
            logCatConfig.setBillingLogEnabled(adminConfig.logCatConfig.isBillingLogEnabled());
            logCatConfig.setSdkLogEnabled(adminConfig.logCatConfig.isSdkLogEnabled());
            logCatConfig.setEventLogEnabled(adminConfig.logCatConfig.isEventLogEnabled());
            logCatConfig.setConfigLogEnabled(adminConfig.logCatConfig.isConfigLogEnabled());
            logCatConfig.setLibLogEnabled(adminConfig.logCatConfig.isLibLogEnabled());
        } else {
            // getSystemProperty already handles its own reflective errors. This catch covers
            // anything thrown later, such as from setDebug, and logs it instead of letting init
            // fail.
            try{
                String property = getSystemProperty("debug.ixtafen.sdk.debug");
                // "debug.ixtafen.sdk.debug" takes priority. Any non-empty value is parsed with
                // Boolean.parseBoolean, so "1" counts as false. Only when it is unset or empty
                // does "debug.ixtafen.log" apply, where both "true" and "1" enable debug.
                if(property == null || property.isEmpty()){
                    property = getSystemProperty("debug.ixtafen.log");
                    // The comparison is case-sensitive. For example, "debug.ixtafen.log" set to
                    // "TRUE" gives false, and an unset property gives false.
                    setDebug("true".equals(property) || "1".equals(property));
                } else {
                    setDebug(Boolean.parseBoolean(property));
                }
            } catch (Exception e){
                IxtafenLog.e("解析SystemProperty失败", e);
            }
        }

        // Example: with inChina true and "configMode": "" in the asset, the field becomes "umeng";
        // with inChina false it becomes "firebase".
        if(configMode == null || configMode.isEmpty()){
            if(isInChina()){
                configMode = "umeng";
            } else {
                configMode = "firebase";
            }
        }
    }

    /**
     * Serializes every field Gson can see, including the plugin flags, keys and custom pairs,
     * although init reads back only the debug and log flags. Each call overwrites the earlier copy
     * under the same key.
     */
    public void saveToAdmin() {
        IxtafenLog.i("【debug】saveToAdmin");
        PrefsStore.putString(SHARED_KEY_ADMIN, GsonProvider.getGson().toJson(this));
    }

    /**
     * A non-empty key also switches the adjust plugin flag on. A null or empty key leaves that
     * flag as it was rather than clearing it.
     */
    public SdkLocalConfig setAdjustKey(@Nullable String adjustKey) {
        this.adjustKey = adjustKey;
        if(adjustKey != null && !adjustKey.isEmpty()){
            pluginConfig.setAdjustEnabled(true);
        }
        return this;
    }

    /**
     * Keeps IxtafenLog's global debug switch in step with this flag, so debug must be changed
     * through this method.
     */
    public SdkLocalConfig setDebug(boolean debug) {
        isDebug = debug;
        IxtafenLog.setDebug(debug);
        return this;
    }

    /**
     * Same rule as setAdjustKey, applied to the umeng plugin flag.
     */
    public SdkLocalConfig setUmengKey(@Nullable String umengKey) {
        this.umengKey = umengKey;
        if(umengKey != null && !umengKey.isEmpty()){
            pluginConfig.setUmengEnabled(true);
        }
        return this;
    }

    public SdkLocalConfig canInitConfig(boolean canInitConfig) {
        this.canInitConfig = canInitConfig;
        return this;
    }

    public SdkLocalConfig canInitEvent(boolean canInitEvent) {
        this.canInitEvent = canInitEvent;
        return this;
    }

    @Nullable
    public String getAdjustKey() {
        return adjustKey;
    }

    @Nullable
    public String getChannel() {
        return channel;
    }

    /**
     * Right after init this is not null or empty, because init fills in a default. A later
     * setConfigMode can change that.
     */
    public String getConfigMode() {
        return configMode;
    }

    @Nullable
    public String getCustomConfig(@NonNull String key) {
        return customConfig.get(key);
    }

    @Nullable
    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    /**
     * Flags changed through the returned object's setters also update IxtafenLog.
     */
    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    @Nullable
    public String getLtvAdjustToken() {
        return ltvAdjustToken;
    }

    /**
     * Live flags object; setAdjustKey and setUmengKey also write into it.
     */
    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    @Nullable
    public String getUmengKey() {
        return umengKey;
    }

    @Nullable
    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    public boolean isAutoCheckNetwork() {
        return isAutoCheckNetwork;
    }

    public boolean isAutoEvent() {
        return isAutoEvent;
    }

    public boolean isDebug() {
        // Reflects whichever came last: a setDebug call or the value read from the asset file.
        return isDebug;
    }

    public boolean isInChina() {
        return inChina;
    }

    public SdkLocalConfig putCustomConfig(@NonNull String key, @NonNull String value) {
        customConfig.put(key, value);
        return this;
    }

    public SdkLocalConfig setAutoEvent(boolean autoEvent) {
        isAutoEvent = autoEvent;
        return this;
    }

    public SdkLocalConfig setChannel(@Nullable String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * No empty-value fallback runs here; an empty string stays until the next init.
     */
    public SdkLocalConfig setConfigMode(@NonNull String configMode) {
        this.configMode = configMode;
        return this;
    }

    public SdkLocalConfig setIxtafenAppId(@Nullable String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public SdkLocalConfig setInChina(boolean inChina) {
        this.inChina = inChina;
        return this;
    }

    public SdkLocalConfig setIsAutoCheckNetwork(boolean autoCheckNetwork) {
        isAutoCheckNetwork = autoCheckNetwork;
        return this;
    }

    public SdkLocalConfig setLtvAdjustToken(@Nullable String ltvAdjustToken) {
        this.ltvAdjustToken = ltvAdjustToken;
        return this;
    }

    public SdkLocalConfig setUmengPushSecret(@Nullable String umengPushSecret) {
        this.umengPushSecret = umengPushSecret;
        return this;
    }

    /**
     * Per-plugin on/off flags. Most start off, while taichi, aro and ltvAd start on. init can
     * change every flag except cardEnabled from the asset's pluginConfig section. The outer class
     * writes the private fields directly, which Java allows for a nested class.
     */
    public static class PluginConfig{
        private boolean umengEnabled = false;
        private boolean adjustEnabled = false;

        private boolean firebaseEnabled = false;

        private boolean yfEventEnabled = false;

        private boolean arsEnabled = false;
        private boolean billingEnabled = false;

        private boolean taichiEnabled = true;
        private boolean aroEnabled = true;
        private boolean ltvAdEnabled = true;
        private boolean cardEnabled = false;

        public boolean isYfEventEnabled() {
            return yfEventEnabled;
        }

        public PluginConfig setAdjustEnabled(boolean adjustEnabled) {
            this.adjustEnabled = adjustEnabled;
            return this;
        }

        public PluginConfig setCardEnabled(boolean cardEnabled) {
            this.cardEnabled = cardEnabled;
            return this;
        }

        public PluginConfig setUmengEnabled(boolean umengEnabled) {
            this.umengEnabled = umengEnabled;
            return this;
        }

        public PluginConfig setYfEventEnabled(boolean yfEventEnabled) {
            this.yfEventEnabled = yfEventEnabled;
            return this;
        }

        public boolean isAdjustEnabled() {
            return adjustEnabled;
        }

        public boolean isAroEnabled() {
            return aroEnabled;
        }

        public boolean isArsEnabled() {
            return arsEnabled;
        }

        public boolean isBillingEnabled() {
            return billingEnabled;
        }

        public boolean isFirebaseEnabled() {
            return firebaseEnabled;
        }

        public boolean isLtvAdEnabled() {
            return ltvAdEnabled;
        }

        public boolean isTaichiEnabled() {
            return taichiEnabled;
        }

        public boolean isUmengEnabled() {
            return umengEnabled;
        }
    }

    /**
     * Log category switches, all on by default. Each setter also updates the matching IxtafenLog
     * switch, while the getters only return the stored flag.
     */
    public static class LogCatConfig {
        /**
         * The asset file uses short keys such as "adLog". The Gson copy from saveToAdmin uses
         * these field names, such as "adLogEnabled", so renaming a field changes what a stored
         * copy can restore.
         */
        private boolean adLogEnabled = true;
        private boolean billingLogEnabled = true;
        private boolean sdkLogEnabled = true;
        private boolean eventLogEnabled = true;
        private boolean configLogEnabled = true;
        private boolean libLogEnabled = true;

        public LogCatConfig setAdLogEnabled(boolean adLogEnabled) {
            this.adLogEnabled = adLogEnabled;
            IxtafenLog.setAdLog(adLogEnabled);
            return this;
        }

        public LogCatConfig setBillingLogEnabled(boolean billingLogEnabled) {
            this.billingLogEnabled = billingLogEnabled;
            IxtafenLog.setBillingLog(billingLogEnabled);
            return this;
        }

        public LogCatConfig setConfigLogEnabled(boolean configLogEnabled) {
            this.configLogEnabled = configLogEnabled;
            IxtafenLog.setConfigLog(configLogEnabled);
            return this;
        }

        public LogCatConfig setEventLogEnabled(boolean eventLogEnabled) {
            this.eventLogEnabled = eventLogEnabled;
            IxtafenLog.setEventLog(eventLogEnabled);
            return this;
        }

        public LogCatConfig setLibLogEnabled(boolean libLogEnabled) {
            this.libLogEnabled = libLogEnabled;
            IxtafenLog.setLibLog(libLogEnabled);
            return this;
        }

        public LogCatConfig setSdkLogEnabled(boolean sdkLogEnabled) {
            this.sdkLogEnabled = sdkLogEnabled;
            IxtafenLog.setSdkLog(sdkLogEnabled);
            return this;
        }

        public boolean isAdLogEnabled() {
            return adLogEnabled;
        }

        public boolean isBillingLogEnabled() {
            return billingLogEnabled;
        }

        public boolean isConfigLogEnabled() {
            return configLogEnabled;
        }

        public boolean isEventLogEnabled() {
            return eventLogEnabled;
        }

        public boolean isLibLogEnabled() {
            return libLogEnabled;
        }

        public boolean isSdkLogEnabled() {
            return sdkLogEnabled;
        }
    }
}
