package com.ixtafen.lib.config.abtest.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Limits who may join a test: the channels it runs in (empty means all).
 */
public class ABCtrl {
    public List<String> channel = new ArrayList<>();

    public boolean check() {
        // A null or empty list admits every channel. Otherwise the app's channel must match
        // exactly.
        if (channel == null || channel.isEmpty()) return true;
        return channel.contains(com.ixtafen.lib.config.IxtafenABTest.getAppInfo().channel);
    }
}
