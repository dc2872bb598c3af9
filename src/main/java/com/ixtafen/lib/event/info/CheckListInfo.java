package com.ixtafen.lib.event.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of one check-list rule: whether a matching event was seen, whether one was wrong, and
 * which of the allowed parameter values have been seen.
 */
public class CheckListInfo {
    public String title;
    public boolean isContains = false;
    public boolean isError = false;
    public boolean isPass = false;
    /**
     * parameter name to (allowed value to seen)
     */
    public Map<String, Map<String, Boolean>> values = new HashMap<>();

    /**
     * Registers an allowed value as not yet seen. Values are keyed by String.valueOf, so 1 and "1"
     * are one entry, and adding one again resets it to unseen.
     */
    public void add(String key, Object value) {
        Map<String, Boolean> map = values.get(key);
        if (map == null) {
            map = new HashMap<>();
            values.put(key, map);
        }
        map.put(String.valueOf(value), false);
    }

    /**
     * Marks a value seen only if add registered it under this key; any other key or value is
     * ignored.
     */
    public void refresh(String key, Object value) {
        Map<String, Boolean> map = values.get(key);
        String text = String.valueOf(value);
        if (map != null && map.containsKey(text)) {
            map.put(text, true);
        }
    }

    /**
     * Passes when no wrong event was seen and every allowed value has been seen.
     */
    public boolean check() {
        // isPass gates the result, and a rule with no allowed values passes on isPass alone.
        if (!isPass) return false;
        for (Map<String, Boolean> map : values.values()) {
            for (Boolean seen : map.values()) {
                if (!Boolean.TRUE.equals(seen)) return false;
            }
        }
        return true;
    }
}
