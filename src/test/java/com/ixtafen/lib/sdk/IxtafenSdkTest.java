/*
 * Tests IxtafenSdk's start-up and its privacy gate. The first test counts the application's
 * lifecycle callbacks through reflection, to show that repeated init calls register nothing new,
 * then checks the AB-test flag and the channel user property. The second test checks that Umeng's
 * resumed count stays steady while privacy is unagreed, then watches agreePrivacy replay the held
 * onResume.
 */
package com.ixtafen.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.sdk.ActivityProvider;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.lib.config.IxtafenABTest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IxtafenSdkTest {

    @Test
    public void initRunsOnceAndSetsUpConfigAbTestAndEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // The list is the live field, so the baseline size must be taken before init is called
        // again.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        // After init, the channel must read back from YFDataAgent's user properties under
        // "latest_channel".
        ActivityProvider.setChannel("Google Play");
        // MyApplication, named in the manifest, has already run init at start: these add nothing.
        IxtafenSdk.init(app);
        IxtafenSdk.init(app);
        assertEquals(before, callbacks.size());
        assertTrue(IxtafenABTest.isInit());
        assertEquals("Google Play", YFDataAgent.getUserProperties().get("latest_channel"));
    }

    @Test
    public void lifecycleIsHeldUntilPrivacyIsAgreedThenReplayed() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityProvider.init(app);
        ActivityProvider.setInChina(true);
        ActivityProvider.setPrivacyAgreed(false);
        // as at a process start: an earlier test's launch flow may have agreed in this sandbox
        ReflectionHelpers.setStaticField(IxtafenSdk.class, "privacyPending", true);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            int resumed = MobclickAgent.getResumedCount();
            IxtafenSdk.onCreate(activity);
            IxtafenSdk.onResume(activity);
            // The count is unchanged because onResume was held, not passed on.
            assertEquals(resumed, MobclickAgent.getResumedCount());

            IxtafenSdk.agreePrivacy(activity);
            // agreePrivacy replays the held onResume, adding one; the onPause that follows brings
            // the count back to the baseline.
            assertEquals(resumed + 1, MobclickAgent.getResumedCount());
            IxtafenSdk.onPause(activity);
            assertEquals(resumed, MobclickAgent.getResumedCount());
        } finally {
            // The China flag is restored in finally, since ActivityProvider state outlives this
            // test within the sandbox.
            ActivityProvider.setInChina(false);
        }
    }
}
