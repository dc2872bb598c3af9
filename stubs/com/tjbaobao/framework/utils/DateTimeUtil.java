// Replacement for the tjbaobao framework's DateTimeUtil (not served), written from the project's
// calls: the DAOs store getNowMsTime() in their *_time columns (varchar(19)) and order rows by it.
package com.tjbaobao.framework.utils;

public class DateTimeUtil {
    /** The current time in milliseconds as a 13-digit string, so text order is time order. */
    public static String getNowMsTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
