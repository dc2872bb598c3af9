package com.ixtafen.lib.config.abtest.info;

/**
 * A participation as the v2 history stored it: the plan index and the single value.
 */
public class ABValueInfoOld {
    /**
     * Stays -1 until a plan index is set.
     */
    public int position = -1;
    public String value;
}
