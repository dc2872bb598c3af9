/*
 * Checks logged events against a checklist of expected events loaded from a bundled JSON asset,
 * and keeps the result for each item in preferences so it survives restarts. loadConfig runs once
 * per process, lazily, from either public method: it restores saved results, reads the configs,
 * and seeds a CheckListInfo for each title not already restored. checkEvent matches an incoming
 * event to configs by name, evaluates each configured parameter rule, records pass or error on
 * that title's info, and saves all infos. getStatusList turns the infos into display states. The
 * static list and map are shared across calls and are not synchronized outside loadConfig.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.event.info.CheckListConfig;
import com.ixtafen.lib.event.info.CheckListInfo;
import com.google.gson.reflect.TypeToken;

import app.sdk.ActivityProvider;
import util.GsonProvider;
import tools.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckListUtil {

    /**
     * Checklist entries from the asset, kept in file order; several entries may share one
     * eventName.
     */
    private static final List<CheckListConfig> configs = new ArrayList<>();
    private static PrefsStore prefs;
    /**
     * Set to true before loading starts, so a failed load is never retried.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Results keyed by config title; entries restored from preferences take precedence over
     * freshly seeded ones.
     */
    private static final Map<String, CheckListInfo> infos = new HashMap<>();

    /**
     * Returns false only when a matching config's rules find an error; true means the event
     * matched cleanly or no matching config applied.
     */
    public static boolean checkEvent(String eventName, Map<String, Object> event) {
        loadConfig(ActivityProvider.getContext());
        // The first config with this event name whose fixed-value rules all match handles the
        // event and ends the scan; later configs for the same name are then skipped.
        for (CheckListConfig config : configs) {
            if (config.eventName.equals(eventName)) {
                CheckListInfo info = infos.get(config.title);
                if (info != null) {
                    // errorCheck tracks rule failures that mark the item as erroneous, while check
                    // tracks whether this config applies to the event at all.
                    boolean errorCheck = true;
                    boolean check = true;
                    Map<String, Object> map = new HashMap<>();
                    for (String key : config.parameter.keySet()) {
                        Object value = config.parameter.get(key);
                        Object or = event.get(key);
                        // A list rule only requires the key to be present; the event's value is
                        // not compared with the list here, and the configured list itself, not the
                        // event's value, is queued for info.refresh.
                        if (value instanceof ArrayList) {
                            if (or != null) {
                                map.put(key, value);
                            } else {
                                errorCheck = false;
                            }
                        } else if (value instanceof String) {
                            // #nonull# accepts any non-null value for the key.
                            if (value.equals("#nonull#")) {
                                if (or == null) {
                                    errorCheck = false;
                                }
                                continue;
                            } else if (value.equals("#null#")) {
                                // accepts any value and goes on with the next parameter
                                continue;
                            } else if (value.equals("#double#")) {
                                // #double# needs a Double above zero; for ad_impression,
                                // ad_revenue (both case-insensitive) or names starting with
                                // Total_Ads_Revenue it must also be below 1.0, so 0.002 passes and
                                // 1.5 fails. An Integer value also fails.
                                if (or instanceof Double) {
                                    double v = (double) or;
                                    // Because && binds tighter than ||, this reads as v <= 0, or a
                                    // revenue-type name with v >= 1.0.
                                    if ((v <= 0)
                                            || (eventName.equalsIgnoreCase("ad_impression") || eventName.startsWith("Total_Ads_Revenue") || eventName.equalsIgnoreCase("ad_revenue")) && v >= 1.0) {
                                        errorCheck = false;
                                    }
                                } else {
                                    errorCheck = false;
                                }
                            } else if (value.equals("#int#")) {
                                // #int# needs an Integer above zero; a Long or Double fails.
                                if (or instanceof Integer) {
                                    if ((int) or <= 0) {
                                        errorCheck = false;

                                    }
                                } else {
                                    errorCheck = false;
                                }
                            } else if (!value.equals(or)) {
                                // Any other string is an exact expected value; a mismatch means
                                // this config does not describe this event, so its remaining rules
                                // are skipped and the next config is tried.
                                check = false;
                                break;
                            }
                        }
                    }
                    if (check) {
                        // Once an error is recorded, isError stays set, so a later clean event
                        // cannot restore isPass.
                        info.isContains = true;
                        if (!errorCheck) {
                            info.isError = true;
                            info.isPass = errorCheck;
                        } else {
                            if (!info.isError) {
                                info.isPass = errorCheck;
                            }
                        }
                        for (String key : map.keySet()) {
                            Object obj = map.get(key);
                            if (key != null) {
                                info.refresh(key, obj);
                            }
                        }
                        // Saves every info, not only this one, under the same preference key that
                        // loadConfig reads.
                        prefs.putString("console_check_list", GsonProvider.getGson().toJson(infos));
                        return errorCheck;
                    }
                }
            }
        }
        // Also saves when nothing matched, so each call writes preferences exactly once.
        prefs.putString("console_check_list", GsonProvider.getGson().toJson(infos));
        return true;
    }

    /**
     * State 0 means the item's event has not been seen, 1 means info.check() passes, and 2 means
     * it fails; a title whose stored info is null gets no state set.
     */
    public static List<CheckStatus> getStatusList() {
        loadConfig(ActivityProvider.getContext());
        List<CheckStatus> checkStatuss = new ArrayList<>();
        for (CheckListConfig config : configs) {
            CheckStatus status = new CheckStatus();
            status.setName(config.title);
            status.setTag(config.eventName);
            if (infos.containsKey(config.title)) {
                CheckListInfo info = infos.get(config.title);
                if (info != null) {
                    if (!info.isContains) {
                        status.setState(0);
                    } else {
                        if (info.check()) {
                            status.setState(1);
                        } else {
                            status.setState(2);
                        }
                    }
                }
            } else {
                status.setState(0);
            }
            checkStatuss.add(status);
        }
        return checkStatuss;
    }

    /**
     * Only the first caller loads, because of getAndSet; since the method is synchronized, callers
     * arriving during the load wait for it to finish and then return.
     */
    private static synchronized void loadConfig(Context activity) {
        if (loaded.getAndSet(true)) {
            return;
        }
        try {
            prefs = PrefsStore.getInstance(activity);
            String infoStr = prefs.getString("console_check_list", null);
            if (infoStr != null) {
                Map<String, CheckListInfo> check = GsonProvider.getGson().fromJson(infoStr, new TypeToken<Map<String, CheckListInfo>>() {
                }.getType());
                // Restored infos are added first so that the seeding loop below keeps them instead
                // of replacing them.
                infos.putAll(check);
            }

            // A missing asset throws IOException, which skips the seeding loop and leaves configs
            // empty.
            String checkList = readString(activity.getAssets().open("ixtafen_event_check_list.json"));
            if (checkList != null && !checkList.isEmpty()) {
                List<CheckListConfig> list = GsonProvider.getGson().fromJson(checkList, new TypeToken<List<CheckListConfig>>() {
                }.getType());
                if (list != null) {
                    if (!list.isEmpty()) {
                        configs.addAll(list);
                    }
                }
            }

            for (CheckListConfig config : configs) {
                CheckListInfo info = new CheckListInfo();
                info.title = config.title;
                for (String key : config.parameter.keySet()) {
                    Object value = config.parameter.get(key);
                    // Each element of a list rule is passed to info.add under that key, seeding
                    // the values tracked for the item.
                    if (value instanceof ArrayList) {
                        ArrayList<Object> list = (ArrayList<Object>) value;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            info.add(key, list.get(i));
                        }
                    }
                }
                if (!infos.containsKey(info.title)) {
                    infos.put(info.title, info);
                }
            }
        } catch (IOException e) {
        }
    }

    @Nullable
    private static String readString(@NonNull InputStream input) {
        // Decodes the whole stream as UTF-8, or returns null when reading failed.
        byte[] bytes = readBytes(input);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

    @Nullable
    public static byte[] readBytes(@NonNull InputStream input) {
        // Copies the stream in 4096-byte chunks until read returns -1; on an IOException the
        // partial data is dropped and null is returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            int read;
            byte[] data = new byte[4096];
            while ((read = input.read(data)) != -1) {
                output.write(data, 0, read);
            }
            return output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
