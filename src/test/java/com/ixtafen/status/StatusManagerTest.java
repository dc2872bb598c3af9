package com.ixtafen.status;

import static org.junit.Assert.assertEquals;

import com.ixtafen.status.imp.SharedPrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    @Test
    public void persistentValueIsReadBackByANewStore() {
        StatusManager.INSTANCE.setString("ew_test_status", "on");
        assertEquals("on", StatusManager.INSTANCE.getString("ew_test_status"));
        assertEquals("on", new SharedPrefsStore("ew_status_pool").getString("ew_test_status"));
    }
}
