package com.ixtafen.lib.event.info;

import java.util.HashMap;
import java.util.Map;

/**
 * One rule of the event check list: the event it watches and the parameters it expects (a list
 * value names the allowed values).
 */
public class CheckListConfig {
    public String title;
    public String eventName;
    /**
     * Parameter name to expected value; a List value names every allowed value. Starts empty.
     */
    public Map<String, Object> parameter = new HashMap<>();
}
