package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter values fixed for everyone (or only for new users), ahead of any test.
 */
public class ABFixed {
    /**
     * Parameter names mapped to their fixed values.
     */
    public Map<String, String> parameterMap = new HashMap<>();
    public boolean isOnlyNew = false;
    public String desc;
}
