package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Firebase Analytics (not served): keeps and logs the events and user properties
 * it is given; nothing is sent anywhere.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private Bundle defaultEventParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name is kept here; Firebase drops events with invalid names.
        eventNames.add(name);
        // As Firebase does, the default parameters go with every event, under its own.
        Bundle sent = new Bundle(defaultEventParameters);
        if (params != null) sent.putAll(params);
        eventParams.add(sent);
        Log.d("FirebaseAnalytics", name + " " + sent);
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
