/* Stand-in for the ad-core library's EventDispatcher (not in the project): nothing in the
 * project subscribes, so a posted event is only logged. */
package event;

import android.util.Log;

public class EventDispatcher {
    public static void post(Object event) {
        Log.d("EventDispatcher", String.valueOf(event));
    }
}
