/*
 * Checks which custom events declared in a per-app JSON asset have already been collected with all
 * of their declared parameters. loadEventChecks reads the EAS_APP_ID manifest meta-data, opens the
 * asset named after that id, and builds one EventCheckInfo per listed custom event with its
 * parameter names. It then sets isPass by comparing each one against the events held in
 * EventManager.getCollectEventInfo(). Results live in a static list that each load with an app id
 * clears and rebuilds.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.EventCheckInfo;

import app.event.EventManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCheckUtil {
    /**
     * Rebuilt by loadEventChecks and not synchronized.
     */
    private static final List<EventCheckInfo> eventChecks = new ArrayList<>();

    @Nullable
    public static String getAppId(Context context) {
        String eas_APP_ID = "EAS_APP_ID";
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    if (bundle.containsKey(eas_APP_ID)) {
                        return bundle.getString(eas_APP_ID);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadEventChecks(Context context) {
        String appId = getAppId(context);
        // Without an app id, nothing is cleared or loaded, so the results of an earlier load
        // remain.
        if (appId != null && !appId.isEmpty()) {
            eventChecks.clear();
            try {
                // For app id X, the asset read is X.json.
                String checkData = readString(context.getAssets().open(appId + ".json"));
                if (checkData != null && !checkData.isEmpty()) {
                    JSONObject object = new JSONObject(checkData);
                    // required fields; a missing one throws JSONException
                    object.getString("version");
                    object.getLong("create_time");
                    object.getString("app_id");
                    JSONObject data = object.getJSONObject("data");
                    data.optJSONObject("user_custom_prop");
                    JSONArray customEvents = data.optJSONArray("custom_event"); //custom event
                    // Events are built only when both custom_event and custom_prop exist; an event
                    // with no entry in custom_prop is still added with no parameters, so it passes
                    // once it has been seen.
                    if (customEvents != null) {
                        JSONObject customProps = data.optJSONObject("custom_prop"); //key = custom event
                        if (customProps != null) {
                            // A JSONException partway through leaves the events added so far in
                            // the list, and the pass check below still runs on them.
                            for (int i = 0; i < customEvents.length(); i++) {
                                String customEvent = customEvents.getString(i);
                                EventCheckInfo info = new EventCheckInfo();
                                info.eventName = customEvent;
                                if (customProps.has(customEvent)) {
                                    JSONArray props = customProps.optJSONArray(customEvent);
                                    if (props != null) {
                                        for (int j = 0; j < props.length(); j++) {
                                            JSONObject prop = props.optJSONObject(j);
                                            if (prop != null) {
                                                // Props whose f_zh text contains the marker string
                                                // are skipped, and props with an empty f_en add no
                                                // parameter.
                                                String f_zh = prop.optString("f_zh");
                                                if (f_zh.contains("弃用")) {
                                                    continue;
                                                }
                                                String f_en = prop.optString("f_en");
                                                if (!f_en.isEmpty()) {
                                                    info.parameters.add(f_en);
                                                }
                                            }
                                        }
                                    }
                                }
                                eventChecks.add(info);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // An event passes when it has been collected at least once and every declared
            // parameter name appears among its collected keys; for example, declared {a, b} with
            // collected keys {a} fails. Events that were never collected are not touched here.
            for (EventCheckInfo info : eventChecks) {
                for (CollectEventInfo.EventInfo item : EventManager.getCollectEventInfo().eventInfoList) {
                    if (info.eventName.equals(item.name)) {
                        info.isPass = true;
                        for (String parameter : info.parameters) {
                            boolean contains = false;
                            for (CollectEventInfo.ParameterInfo parameterInfo : item.parameterInfoList) {
                                if (parameter.equals(parameterInfo.name)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                info.isPass = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Nullable
    public static String readString(@NonNull InputStream input) {
        byte[] bytes = readBytes(input);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

    @Nullable
    public static byte[] readBytes(@NonNull InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[4096];
            int read;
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
