/*
 * Checks that EwEventSDK sends one event and one user property to Firebase Analytics,
 * MobclickAgent and YFDataAgent, whose recorded event names and properties the test reads back.
 * The user property is also copied into StatusManager, and EwEventSDK.getProperty reads it back
 * from there. A call through one EventPlatform constant must reach that platform alone.
 */
package com.ixtafen.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.status.StatusManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EwEventSDKTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventAndUserPropertyReachEachPlatform() {
        // The event carries a level parameter, but only its name is checked on each platform.
        EwEventSDK.logEvent(context, "ew_test_event", Collections.singletonMap("level", 3));
        assertTrue(FirebaseAnalytics.getInstance(context).getEventNames().contains("ew_test_event"));
        assertTrue(MobclickAgent.getEventNames().contains("ew_test_event"));
        assertTrue(YFDataAgent.getEventNames().contains("ew_test_event"));

        EwEventSDK.setUserProperty(context, "ew_test_rank", "gold");
        assertEquals("gold", FirebaseAnalytics.getInstance(context).getUserProperty("ew_test_rank"));
        assertEquals("gold", YFDataAgent.getUserProperties().get("ew_test_rank"));
        // The property is also copied into StatusManager, the store whose values RemoteConfigStore
        // filters read.
        assertEquals("gold", StatusManager.INSTANCE.getString("ew_test_rank"));
        assertEquals("gold", EwEventSDK.getProperty("ew_test_rank"));
    }

    @Test
    public void platformScopedEventReachesThatPlatformOnly() {
        // The UMENG constant sends only to MobclickAgent, so the two other platforms never see
        // this name.
        EwEventSDK.EventPlatform.UMENG.logEvent(context, "ew_umeng_only");
        assertTrue(MobclickAgent.getEventNames().contains("ew_umeng_only"));
        assertFalse(FirebaseAnalytics.getInstance(context).getEventNames().contains("ew_umeng_only"));
        assertFalse(YFDataAgent.getEventNames().contains("ew_umeng_only"));
    }
}
