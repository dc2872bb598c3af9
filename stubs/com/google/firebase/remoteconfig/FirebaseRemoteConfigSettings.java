package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config settings (not served): they only tune fetching, which the
 * replacement does not do, so nothing reads them.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        /**
         * The interval is ignored here; Firebase uses it to limit how often it fetches.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
