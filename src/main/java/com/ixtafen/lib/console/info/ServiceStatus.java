/*
 * Plain status holder for one console service, the value that ServiceImp.onGetStatus returns. It
 * has no constructor arguments and no checks, so every field stays null, or 0 for state, until its
 * setter is called.
 */
package com.ixtafen.lib.console.info;

/**
 * Status of a console service. State: 0 none, 1 ok, 2 fail, 4 warn.
 */
public class ServiceStatus {
    private String name;
    private String content;
    private String tip;
    /**
     * Uses the same codes as CheckStatus; a status that is never set reads as 0.
     */
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
