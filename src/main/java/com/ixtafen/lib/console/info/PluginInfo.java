package com.ixtafen.lib.console.info;

/**
 * A console plugin: a name, an icon and the activity it opens.
 */
public class PluginInfo {
    public String name;
    public int iconId;
    /**
     * The activity the plugin opens; the field type does not limit it to activities.
     */
    public Class<?> activityClass;
}
