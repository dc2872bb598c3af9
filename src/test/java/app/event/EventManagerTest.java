/*
 * Checks that EventManager passes events and user properties through to the analytics agent: a
 * global parameter is added to each logged event, an event's own value wins over a global one with
 * the same key, and a property set once keeps its first value.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void eventReachesAnalyticsWithGlobalParams() {
        Application app = RuntimeEnvironment.getApplication();
        EventManager.init(app);
        EventManager.setGlobalParam("uid", 7);
        EventManager.setGlobalParam("level", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        EventManager.logEventMap("level_done", params);

        List<String> names = YFDataAgent.getEventNames();
        // The agent keeps event names and their parameter maps as parallel lists, so the index of
        // the last matching name also picks out that event's parameters.
        int last = names.lastIndexOf("level_done");
        Map<String, Object> sent = YFDataAgent.getEventParams().get(last);
        assertEquals(7, sent.get("uid"));
        // The level was set globally as 1 and per event as 3, so the event's own 3 must win.
        assertEquals(3, sent.get("level"));
    }

    @Test
    public void aPropertySetOnceKeepsItsFirstValue() {
        EventManager.init(RuntimeEnvironment.getApplication());
        EventManager.setUserPropertyOnce("once_test", "first");
        EventManager.setUserPropertyOnce("once_test", "second");
        assertEquals("first", YFDataAgent.getUserProperties().get("once_test"));
    }
}
