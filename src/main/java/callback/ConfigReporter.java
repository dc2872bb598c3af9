package callback;

/**
 * The custom remote-config source: the host app answers each key, or null when it has no value.
 */
public interface ConfigReporter {
    /**
     * Null marks a key the host app has no value for.
     */
    String getOnlineParam(String key);
}
