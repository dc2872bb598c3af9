/*
 * Events are kept in memory with a copy of their parameters, and onResume and onPause only move a
 * counter, whereas Umeng's SDK tracks session time from them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Umeng analytics (not served): keeps and logs the events and page states it is
 * given; nothing is sent anywhere.
 */
public class MobclickAgent {
    private static final List<String> eventNames = new ArrayList<>();
    private static final List<Map<String, Object>> eventParams = new ArrayList<>();
    private static int resumed = 0;
    private static boolean killed = false;

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> params) {
        eventNames.add(eventId);
        eventParams.add(params == null ? new HashMap<>() : new HashMap<>(params));
        Log.d("MobclickAgent", eventId + " " + params);
    }

    public static synchronized void onEvent(Context context, String eventId) {
        onEventObject(context, eventId, null);
    }

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        resumed--;
    }

    public static synchronized void onKillProcess(Context context) {
        killed = true;
    }

    public static synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    public static synchronized int getResumedCount() {
        return resumed;
    }
}
