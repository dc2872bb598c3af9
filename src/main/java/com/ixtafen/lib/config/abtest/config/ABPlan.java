package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One plan of a test: its weight in the draw and the parameter values it sets.
 */
public class ABPlan {
    /**
     * Every plan weighs 1 unless the config sets another weight.
     */
    public int weight = 1;
    public Map<String, String> parameter = new HashMap<>();
}
