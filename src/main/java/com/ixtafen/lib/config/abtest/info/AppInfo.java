package com.ixtafen.lib.config.abtest.info;

/**
 * First-install and current version facts the A/B tests are matched against.
 */
public class AppInfo {
    /**
     * Zero until the version codes are filled in.
     */
    public int firstVerCode = 0;
    public int nowVerCode = 0;
    public String firstVerName;
    public String nowVerName;
    public String firstDate;
    public long firstTime = 0L;
    public String channel;
}
