package com.adjust.sdk.oaid;

/**
 * Replacement for the Adjust OAID plugin (not served): records that reading was asked for; no
 * device id is read.
 */
public class AdjustOaid {
    private static boolean reading;

    public static void readOaid() {
        reading = true;
    }

    public static boolean isReading() {
        return reading;
    }
}
