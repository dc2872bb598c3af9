/* The event type of the ad SDK's tracked-event hub (not served), as EventSink takes it: only a
 * parameter type, whose members nothing calls. */
package event;

public class EventData {
}
