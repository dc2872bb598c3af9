package com.ixtafen.lib.console.imp;

/**
 * Backs a console switch: reads its state and applies a change.
 */
public interface SwitchCallback {
    /**
     * Reads the current state that the switch shows.
     */
    boolean onGet();

    /**
     * Applies the state the user chose.
     */
    void onChange(boolean state);
}
