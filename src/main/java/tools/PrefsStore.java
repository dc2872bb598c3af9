/*
 * Wraps one SharedPreferences file per name, cached in a synchronized registry so every caller of
 * a name shares one instance. Gets read the file's in-memory values; puts go through apply, which
 * updates memory at once and writes to disk later, so a get right after a put already sees the new
 * value.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A named SharedPreferences file; one instance per name.
 */
public class PrefsStore {
    /**
     * The file the SDK keeps its own values in when no name is given.
     */
    public static final String DEFAULT_NAME = "ixtafen_sdk";
    /**
     * Guarded by the synchronized getInstance; entries are never removed.
     */
    private static final Map<String, PrefsStore> instances = new HashMap<>();

    private final SharedPreferences prefs;

    private PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsStore getInstance(Context context) {
        return getInstance(context, DEFAULT_NAME);
    }

    /**
     * Synchronized so two threads asking for a new name at once cannot both create and store an
     * instance.
     */
    public static synchronized PrefsStore getInstance(Context context, String name) {
        PrefsStore store = instances.get(name);
        if (store == null) {
            // The application context is used, so the cached instance holds no activity.
            store = new PrefsStore(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            instances.put(name, store);
        }
        return store;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, @Nullable String value) {
        // A null value removes the key, as SharedPreferences.Editor does.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading a key stored with another type throws ClassCastException.
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
