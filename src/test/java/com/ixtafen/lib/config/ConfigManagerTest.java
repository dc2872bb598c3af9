/*
 * Exercises ConfigManager and IxtafenABTest against remote-config defaults that are set once for
 * the whole class. The defaults are a plain "coins" value and an "ABTest" JSON document holding
 * one fixed parameter set and two tests. Each test first runs ConfigManager.init on the
 * Robolectric application, then reads values, plan names and join status back, so the defaults
 * must be in place before that init.
 */
package com.ixtafen.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @BeforeClass
    public static void giveRemoteConfig() {
        // Both values are strings, so getInt must parse "7" into 7. The "speedFixed" entry and the
        // "speedTest" data both set "speed", which is the clash the first test checks.
        Map<String, Object> values = new HashMap<>();
        values.put("coins", "7");
        values.put("ABTest", "{\"maxABSize\":2,"
                + "\"fixed\":{\"speedFixed\":{\"parameterMap\":{\"speed\":\"fast\"},\"isOnlyNew\":false}},"
                + "\"abList\":[{\"name\":\"levels\",\"appVer\":0,\"isOnlyEqualVer\":false,\"isOnlyNew\":false,"
                + "\"data\":[{\"level_gap\":\"3\"}]},"
                + "{\"name\":\"speedTest\",\"appVer\":0,\"isOnlyEqualVer\":false,\"isOnlyNew\":false,"
                + "\"data\":[{\"speed\":\"slow\"}]}]}");
        // This runs in @BeforeClass, so the defaults are set before any test calls init.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    private void init() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.init(app, true);
    }

    @Test
    public void resolvesValueAndPlanFromConfigJson_fixedValueWins() {
        init();
        assertEquals(7, ConfigManager.getInt("coins", 0));
        // "level_gap" comes from the single data entry of the "levels" test, whose plan the next
        // assertions name "levels_A".
        assertEquals("3", ConfigManager.getString("level_gap", "1"));
        assertTrue(IxtafenABTest.canTest("levels"));
        assertEquals("levels_A", IxtafenABTest.getPlanFullName("levels"));
        // the fixed value overrides the plan, and the clashing test is not joined
        assertEquals("fast", ConfigManager.getString("speed", "normal"));
        assertFalse(IxtafenABTest.canTest("speedTest"));
        assertEquals("fallback", ConfigManager.getString("unknown_key", "fallback"));
    }

    @Test
    public void invalidTestIsNotJoined() {
        init();
        // The test is registered with two entries, yet canTest still reports false for it.
        IxtafenABTest.createInvalidABTest("invalid", Arrays.asList("x", "y"));
        assertFalse(IxtafenABTest.canTest("invalid"));
    }

    @Test
    public void facadeOverrideSetsTheNamedParameter() {
        init();
        // "admin" is passed as given, and the value is read back through IxtafenABTest rather than
        // through the facade.
        ABTestFacade.setOverride("bonus", "5", "admin");
        assertEquals("5", IxtafenABTest.getString("bonus", null));
    }
}
