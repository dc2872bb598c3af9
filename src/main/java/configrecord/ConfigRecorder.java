package configrecord;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the last value served for each online-config key, for the debug console.
 */
public class ConfigRecorder {
    private final Map<String, String> records = new LinkedHashMap<>();

    public synchronized void record(String key, String value) {
        records.put(key, value);
    }

    public synchronized Map<String, String> getRecords() {
        // A copy in first-record order; a key recorded again keeps its first place.
        return new LinkedHashMap<>(records);
    }
}
