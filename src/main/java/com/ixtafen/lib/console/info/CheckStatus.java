package com.ixtafen.lib.console.info;

/**
 * One row of a console check list. State: 0 none, 1 ok, 2 fail, 4 warn.
 */
public class CheckStatus {
    /**
     * The label shown for the row.
     */
    private String name;
    private String tag;
    /**
     * Only 0, 1, 2 and 4 are named; the setter accepts any int.
     */
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
