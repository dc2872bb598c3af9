package com.umeng.cconfig;

/**
 * Replacement for Umeng online-config settings (not served): they only tune fetching, which the
 * replacement does not do, so nothing reads them.
 */
public class RemoteConfigSettings {
    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
