package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the YFData analytics agent (not served): keeps and logs the events and user
 * properties it is given; nothing is sent anywhere.
 */
public class YFDataAgent {
    public static int a = 1;
    private static Info analyticsSDK;
    private static boolean logSwitch;
    private static final List<String> eventNames = new ArrayList<>();
    private static final List<Map<String, Object>> eventParams = new ArrayList<>();
    private static final Map<String, Object> userProperties = new HashMap<>();

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void init(Context context, AcquInitCallBack callBack) {
        analyticsSDK = new Info();
        callBack.onInitSuccess();
    }

    public static synchronized void trackEvents(String eventId, Map<String, Object> params) {
        eventNames.add(eventId);
        eventParams.add(params == null ? new HashMap<>() : new HashMap<>(params));
        if (logSwitch) Log.d("YFDataAgent", eventId + " " + params);
    }

    public static synchronized void trackUserSet(Map<String, Object> params) {
        userProperties.putAll(params);
        if (logSwitch) Log.d("YFDataAgent", "user " + params);
    }

    /** Sets only the properties that have no value yet. */
    public static synchronized void trackUserSetOnce(Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            userProperties.putIfAbsent(entry.getKey(), entry.getValue());
        }
        if (logSwitch) Log.d("YFDataAgent", "user once " + params);
    }

    public static synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    public static synchronized List<Map<String, Object>> getEventParams() {
        return new ArrayList<>(eventParams);
    }

    public static synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public static class Info {
        public String getVersion() {
            return "replacement";
        }
    }
}
