package com.ixtafen.lib.console.info;

import com.ixtafen.lib.console.imp.SwitchCallback;

/**
 * A named console switch.
 */
public class SwitchInfo {
    public String name;
    /**
     * Reads and applies this switch's state; each switch has its own callback.
     */
    public SwitchCallback callback;
}
