/*
 * Static entry point for a debug console. It records plugins, services, switches, checks and
 * launcher callbacks in ConsoleRegistry, returns them through the getAll methods, and opens the
 * console screen through a deep-link intent. init schedules the one-time background version
 * collection in SdkVersionCollector.
 */
package com.ixtafen.lib.console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenConsole {

    /**
     * Lets init schedule the version collection at most once per process. getAndSet makes this
     * hold even when init is called from several threads at once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init(Context context) {
        if (!initialized.getAndSet(true)) {
            SdkVersionCollector.initAsync(context);
        }
    }



    /**
     * 注册插件
     * @param name 展示名称
     * @param iconId 展示图标
     * @param clazz 插件对应activity
     */
    public static void registerPlugin(@NonNull String name, @DrawableRes int iconId, @NonNull Class<?> clazz){
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.iconId = iconId;
        info.activityClass = clazz;

        // Plugins are keyed by the activity class's simple name, so activities with the same
        // simple name in different packages share one key.
        ConsoleRegistry.addPlugin(clazz.getSimpleName(), info);
    }

    /**
     * 注册系统服务
     * @param key 系统服务键（config, analysis, ad, event, billing）
     * @param service 系统服务回调
     */
    public static void registerService(String key, @NonNull ServiceImp service){
        // Each of the five listed keys goes to the system services under its own name, and
        // "custom" goes to the custom list. Any other key is dropped without notice, and a null
        // key throws NullPointerException from the string switch.
        switch (key) {
            case "config":
            case "analysis":
            case "billing":
            case "ad":
            case "event":
                ConsoleRegistry.addSystemService(key, service);
                break;
            case "custom":
                ConsoleRegistry.addCustomService(service);
                break;
        }
    }

    /**
     * 注册开关
     * @param name 开关展示名
     * @param callback 开关回调
     */
    public static void registerSwitch(@NonNull String name, @NonNull SwitchCallback callback){
        SwitchInfo info = new SwitchInfo();
        info.name = name;
        info.callback = callback;

        ConsoleRegistry.addSwitch(info);
    }

    /**
     * 注册检查
     * @param check 检查内容
     */
    public static void registerCheckList(@NonNull CheckImp check){
        ConsoleRegistry.addCheck(check);
    }

    /**
     * 注册初始化回调
     * @param callback 初始化回调
     */
    public static void registerLauncherCallback(@NonNull LauncherCallback callback){
        ConsoleRegistry.addLauncherCallback(callback);
    }

    public static void startConsoleActivity(Context context, String oaid){
        try {
            Intent intent = new Intent();
            // The oaid is appended as is as the token query parameter, so a null oaid gives the
            // text "null".
            intent.setData(Uri.parse("ew://sdk.console.example/main?token="+oaid));
            // NEW_TASK lets a non-Activity context, such as the application context, start an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithLog(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<CheckImp> getAllCheckList(){
        return ConsoleRegistry.getCheckList();
    }

    public static List<ServiceImp> getAllCustomService(){
        return ConsoleRegistry.getCustomServices();
    }

    public static List<LauncherCallback> getAllLauncherCallback(){
        return ConsoleRegistry.getLauncherCallbacks();
    }

    public static Map<String, PluginInfo> getAllPlugin(){
        return ConsoleRegistry.getPlugins();
    }

    public static List<SwitchInfo> getAllSwitch(){
        return ConsoleRegistry.getSwitches();
    }

    public static Map<String, ServiceImp> getAllSystemService(){
        return ConsoleRegistry.getSystemServices();
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityWithLog(Context context, Intent intent) {
        // The fixed marker is logged before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
