package com.adjust.sdk.imei;

/**
 * Replacement for the Adjust IMEI plugin (not served): records that reading was asked for; no
 * device id is read.
 */
public class AdjustImei {
    private static boolean reading;

    public static void readImei() {
        reading = true;
    }

    public static boolean isReading() {
        return reading;
    }
}
