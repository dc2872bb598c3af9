package com.google.firebase.remoteconfig;

/**
 * Replacement for a Firebase Remote Config value (not served): its text, read as each type, and
 * where it came from (FirebaseRemoteConfig.VALUE_SOURCE_*). A text that is not of the asked type
 * throws IllegalArgumentException, as Firebase does.
 */
public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        String text = value.trim().toLowerCase(java.util.Locale.ROOT);
        if (text.matches("1|true|t|yes|y|on")) return true;
        if (text.matches("0|false|f|no|n|off|")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    public double asDouble() {
        // A static "" throws here and in asLong, while Firebase returns 0.
        return Double.parseDouble(value.trim());
    }

    public long asLong() {
        return Long.parseLong(value.trim());
    }

    public int getSource() {
        return source;
    }
}
