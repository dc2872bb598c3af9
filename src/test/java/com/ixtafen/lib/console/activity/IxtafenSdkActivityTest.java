/*
 * Checks the SDK's admin screen. IxtafenSdk.showAdminActivity and
 * IxtafenConsole.startConsoleActivity must each start an intent that resolves to
 * IxtafenSdkActivity, and the opened activity must list the registered services and log switches
 * in order. The find helper walks the view tree to collect rows by type. One switch is then
 * clicked to show that it writes through to the local log configuration.
 */
package com.ixtafen.lib.console.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.layout.StateItemLayout;
import com.ixtafen.lib.ui.console.layout.SwitchLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A sandbox of its own (another instrumentation setting), so that the program starts afresh here,
 * on a device with the SDK's debug property on: only such a start registers its console parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixtafen.lib.console")
public class IxtafenSdkActivityTest {

    @BeforeClass
    public static void debugDevice() {
        ShadowSystemProperties.override("debug.ixtafen.sdk.debug", "true");
    }

    @Test
    public void adminActivityListsWhatTheStartRegisteredAndFlipsASwitch() {
        Application app = RuntimeEnvironment.getApplication();
        IxtafenSdk.showAdminActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving the intent through the package manager checks that the manifest maps it to the
        // expected activity, not merely that some intent was sent.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(IxtafenSdkActivity.class.getName(), resolved.activityInfo.name);

        // setup() drives create, start and resume, so the rows exist before the search.
        IxtafenSdkActivity activity = Robolectric.buildActivity(IxtafenSdkActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        List<String> services = new ArrayList<>();
        // Rows come back in depth-first view order, which is why the list comparison below depends
        // on order.
        for (StateItemLayout row : find(content, StateItemLayout.class)) {
            services.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(List.of("在线配置", "深度埋点", "分析服务", "广告服务"), services);
        List<String> switches = new ArrayList<>();
        for (SwitchLayout row : find(content, SwitchLayout.class)) {
            switches.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        // the ad card's two come first: the sdkx ad component starts it before config and events
        assertEquals(List.of("内推卡片广告测试模式", "内推卡片广告详细日志", "在线配置日志", "埋点日志"), switches);

        // Index 3 is the fourth switch, in the order just asserted above.
        SwitchLayout eventLog = find(content, SwitchLayout.class).get(3);
        boolean before = ActivityProvider.getLocalConfig().getLogCatConfig().isEventLogEnabled();
        // The click goes to the inner switchCompat, not the row. The assertion only checks that
        // the flag changed, so it holds whichever way the flag started.
        eventLog.findViewById(R.id.switchCompat).performClick();
        assertNotEquals(before, ActivityProvider.getLocalConfig().getLogCatConfig().isEventLogEnabled());
    }

    @Test
    public void consoleLinkOpensTheConsoleScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // "oaid" is passed as given; only the resolved target activity is checked.
        IxtafenConsole.startConsoleActivity(app, "oaid");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(IxtafenSdkActivity.class.getName(), resolved.activityInfo.name);
    }

    /**
     * Depth-first search. A matching view is added and its children are not searched. A
     * non-matching ViewGroup has each child searched in index order, and any other view yields
     * nothing. For example, a LinearLayout holding a SwitchLayout and a TextView gives a
     * one-element list when searching for SwitchLayout.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
