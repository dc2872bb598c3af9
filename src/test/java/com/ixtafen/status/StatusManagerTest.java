/*
 * Checks that StatusManager persists a value into the "ew_status_pool" store, and that DateUtil
 * counts calendar days rather than 24-hour spans.
 */
package com.ixtafen.status;

import static org.junit.Assert.assertEquals;

import com.ixtafen.status.imp.SharedPrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    @Test
    public void persistentValueIsReadBackByANewStore() {
        StatusManager.INSTANCE.setString("ew_test_status", "on");
        assertEquals("on", StatusManager.INSTANCE.getString("ew_test_status"));
        // A new store on the same pool name reads the value back, so the value is stored in that
        // pool rather than held only by the manager.
        assertEquals("on", new SharedPrefsStore("ew_status_pool").getString("ew_test_status"));
    }

    @Test
    public void daysCountCalendarDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        // In this zone the two parsed days are split by the start of daylight saving time, so they
        // are 23 hours apart yet still count as one day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            assertEquals(1, DateUtil.INSTANCE.daysBetween(DateUtil.INSTANCE.parseDate("2024-03-10"), DateUtil.INSTANCE.parseDate("2024-03-11")));
        } finally {
            // The default zone is restored even if the assertion fails, so later tests keep their
            // own zone.
            TimeZone.setDefault(zone);
        }
    }
}
