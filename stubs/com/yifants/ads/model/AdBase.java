/* Stand-in for the Yifants ads SDK's AdBase (not served): the ad's ids and its extra values. */
package com.yifants.ads.model;

import java.util.HashMap;
import java.util.Map;

public class AdBase {
    public String adId;
    public String type;
    public String name;
    public String page;
    private final Map<String, String> ext = new HashMap<>();

    public String getExt(String key) {
        return ext.get(key);
    }

    public void putExt(String key, String value) {
        ext.put(key, value);
    }
}
