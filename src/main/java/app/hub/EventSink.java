/*
 * Contract for receiving an event with its data, key, placement, extra JSON and timestamp.
 */
package app.hub;

import event.EventData;

import org.json.JSONObject;

public interface EventSink {
    void onEvent(
            EventData data,
            String eventKey,
            String placement,
            JSONObject ext,
            long timestamp
    );
    boolean isEnabled();
}
