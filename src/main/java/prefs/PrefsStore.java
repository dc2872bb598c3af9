/*
 * Static front for the default tools.PrefsStore file, so callers need no Context after start-up.
 * init must come first: until then store is null and every get or put throws NullPointerException.
 */
package prefs;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Static access to the SDK's default preferences file; init must run before any read or write.
 */
public class PrefsStore {
    private static tools.PrefsStore store;

    public static void init(Context context) {
        // A later init gets the same cached instance back, since tools.PrefsStore keeps one per
        // name.
        store = tools.PrefsStore.getInstance(context);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // As with SharedPreferences, the default is returned only when the key is absent.
        return store.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        store.putInt(key, value);
    }

    public static long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        store.putLong(key, value);
    }

    public static float getFloat(String key, float defValue) {
        return store.getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        store.putFloat(key, value);
    }

    @Nullable
    public static String getString(String key, @Nullable String defValue) {
        return store.getString(key, defValue);
    }

    public static void putString(String key, @Nullable String value) {
        store.putString(key, value);
    }
}
