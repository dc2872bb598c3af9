/*
 * Checks three parts of remote config: how the remote source picks an int value, the filter rules
 * in RemoteConfigStore, and the status the Ixtafen platform reaches when its server can't be
 * reached. A value comes first from a per-key debug system property, then from Firebase Remote
 * Config, and then from the caller's default. Store parameters take the value of a conditional
 * entry whose filter matches the current StatusManager values, and otherwise their defaultValue.
 */
package com.ixtafen.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.config.platform.IxtafenConfigPlatform;
import com.ixtafen.config.util.RemoteConfigStore;
import com.ixtafen.status.StatusManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import app.calls.CallSet;

// ConfigProxy reads the debug switch once, when it loads: the instrumented package gives this
// class a sandbox of its own, so that the switch set below is the one it reads.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.config")
public class EwConfigSDKTest {

    @Test
    public void valueComesFromDebugOverrideThenFirebaseThenDefault() {
        // Turning the debug switch on lets per-key properties under this name override values, as
        // the last check shows.
        ShadowSystemProperties.override("debug.ewanalytics.config", "true");
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ew_test_level", 7);
        defaults.put("ew_test_word", "abc");
        // These Firebase defaults are what the source reads for keys that have no debug override.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        EwConfigSDK.RemoteSource source = EwConfigSDK.getRemoteSource();

        assertEquals(7, source.getIntValue("ew_test_level", 3));
        // Neither source has this key, so the caller's 3 comes back.
        assertEquals(3, source.getIntValue("ew_test_unknown", 3));
        // a value that is not a number gives the default
        assertEquals(3, source.getIntValue("ew_test_word", 3));
        // The per-key property is the switch name plus a dot and the key, and its 9 wins over the
        // Firebase 7.
        ShadowSystemProperties.override("debug.ewanalytics.config.ew_test_level", "9");
        assertEquals(9, source.getIntValue("ew_test_level", 3));
    }

    @Test
    public void ixtafenJsonValueFollowsItsFilters() throws Exception {
        // The filters read these status values: level 12 passes $gte 10, and beta-7 passes
        // $startsWith beta.
        StatusManager.INSTANCE.setInt("level", 12);
        StatusManager.INSTANCE.setString("channel", "beta-7");
        RemoteConfigStore store = new RemoteConfigStore();
        // The nowhere filter asks for region XX, which the status does not match, so its 30 is not
        // chosen.
        store.loadConfig(new JSONObject("{\"type\":\"filters\","
                + "\"filters\":{\"nowhere\":{\"region\":\"XX\"},\"high_level\":{\"level\":{\"$gte\":10}},"
                + "\"beta\":{\"channel\":{\"$startsWith\":\"beta\"}}},"
                + "\"parameters\":{\"coins\":{\"defaultValue\":10,\"conditionalValues\":["
                + "{\"filters\":[\"nowhere\"],\"value\":30},{\"filters\":[\"high_level\"],\"value\":50}]},"
                + "\"gems\":{\"defaultValue\":1,\"conditionalValues\":[{\"filters\":[\"beta\"],\"value\":2}]}}}"));
        // coins gets 50 from high_level and gems gets 2 from beta. Values come back as strings.
        assertEquals("50", store.getValue("coins").getString());
        assertEquals("2", store.getValue("gems").getString());

        // the filter is evaluated again when the status it read changes
        StatusManager.INSTANCE.setInt("level", 3);
        assertEquals("10", store.getValue("coins").getString());
    }

    @Test
    public void ixtafenSourceReportsLoadedWhenItsServerCannotBeReached() throws Exception {
        IxtafenConfigPlatform platform = new IxtafenConfigPlatform();
        platform.initialize(RuntimeEnvironment.getApplication(), new CallSet<>());
        // The platform answers from another thread, so the loop waits in real time and idles the
        // main looper until status 2 comes. It runs at most 100 rounds of 20 ms, about two
        // seconds.
        for (int i = 0; i < 100 && platform.getStatus() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, platform.getStatus());
    }
}
