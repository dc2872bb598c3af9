package com.adjust.sdk;

/**
 * Replacement for the Adjust log levels (not served).
 */
public enum LogLevel {
    /**
     * Only two of Adjust's levels; the real enum also has DEBUG, WARN, ERROR and more.
     */
    VERBOSE, INFO
}
