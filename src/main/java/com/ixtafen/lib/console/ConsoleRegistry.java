/*
 * Keeps the debug console's registrations in static collections shared by the whole process:
 * plugins and system services keyed by name, plus lists of custom services, switches, check lists
 * and launcher callbacks. Every add and every read is synchronized on the class, and reads return
 * copies, so a screen can iterate while others keep registering.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.SwitchInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything registered with the debug console, kept in registration order.
 */
class ConsoleRegistry {
    /**
     * LinkedHashMap keeps first-registration order; registering a key again replaces its value
     * without moving it.
     */
    private static final Map<String, PluginInfo> plugins = new LinkedHashMap<>();
    private static final Map<String, ServiceImp> systemServices = new LinkedHashMap<>();
    /**
     * Lists keep duplicates, so adding the same object twice shows it twice.
     */
    private static final List<ServiceImp> customServices = new ArrayList<>();
    private static final List<SwitchInfo> switches = new ArrayList<>();
    private static final List<CheckImp> checkList = new ArrayList<>();
    private static final List<LauncherCallback> launcherCallbacks = new ArrayList<>();

    /**
     * Holding the class lock means the next getter sees each add whole.
     */
    static synchronized void addPlugin(String key, PluginInfo info) {
        plugins.put(key, info);
    }

    static synchronized void addSystemService(String key, ServiceImp service) {
        systemServices.put(key, service);
    }

    static synchronized void addCustomService(ServiceImp service) {
        customServices.add(service);
    }

    static synchronized void addSwitch(SwitchInfo info) {
        switches.add(info);
    }

    static synchronized void addCheck(CheckImp check) {
        checkList.add(check);
    }

    static synchronized void addLauncherCallback(LauncherCallback callback) {
        launcherCallbacks.add(callback);
    }

    /**
     * The copy is shallow: the map is new, but it holds the registered PluginInfo objects.
     */
    static synchronized Map<String, PluginInfo> getPlugins() {
        return new LinkedHashMap<>(plugins);
    }

    static synchronized Map<String, ServiceImp> getSystemServices() {
        return new LinkedHashMap<>(systemServices);
    }

    static synchronized List<ServiceImp> getCustomServices() {
        return new ArrayList<>(customServices);
    }

    static synchronized List<SwitchInfo> getSwitches() {
        return new ArrayList<>(switches);
    }

    static synchronized List<CheckImp> getCheckList() {
        return new ArrayList<>(checkList);
    }

    static synchronized List<LauncherCallback> getLauncherCallbacks() {
        return new ArrayList<>(launcherCallbacks);
    }
}
