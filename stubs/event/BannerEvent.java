/* Stand-in for the ad-core library's BannerEvent (not in the project): an event for a named ad
 * component. */
package event;

public class BannerEvent {
    public final String source;
    public final String action;

    public BannerEvent(String source, String action) {
        this.source = source;
        this.action = action;
    }
}
