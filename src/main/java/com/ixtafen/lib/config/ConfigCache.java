/*
 * Read-through, write-behind cache of int, long and string values over a SharedPreferences file
 * named "ab-test". Reads check a static in-memory map first and fill it from the preferences on a
 * miss. Writes update the map at once and commit to the preferences on a cached thread pool. init
 * must run before any read or write, because prefs stays null until then.
 */
package com.ixtafen.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ConfigCache {
	private static SharedPreferences prefs;
	/**
	 * Holds the boxed Integer, Long or String last read or set for each key; a key absent here is
	 * read from prefs.
	 */
	private static final Map<String, Object> memoryCache = new HashMap<>();
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static int getInt(String key, int defValue) {
		Object value = getCached(key);
		if (value == null) {
			value = prefs.getInt(key, defValue);
			cacheValue(key, value);
		}
		return (int) value;
	}

	public static long getLong(String key, long defValue) {
		Object value = getCached(key);
		if (value == null) {
			value = prefs.getLong(key, defValue);
			cacheValue(key, value);
		}
		return (long) value;
	}

	public static String getString(String key, @Nullable String defValue) {
		Object value = getCached(key);
		if (value == null) {
			value = prefs.getString(key, defValue);
			cacheValue(key, value);
		}
		return value == null ? null : (String) value;

	}

	private static void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// These put helpers run only through runAsync, so the blocking commit stays off the
		// caller's thread.
		editor.commit();
	}

	private static void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}


	/**
	 * A null value removes the key rather than storing null, so a later getString reads prefs
	 * again; for example, setString("k", null) clears the cached entry for "k".
	 */
	private static void cacheValue(String key, @Nullable Object value) {
		if (value != null) {
			memoryCache.put(key, value);
		} else {
			memoryCache.remove(key);
		}
	}

	public static void setInt(String key, int value) {
		// The map is updated before the write is queued, so a get right after a set sees the new
		// value even before the commit finishes.
		cacheValue(key, value);
		runAsync(() -> putInt(key, value));
	}

	public static void setLong(String key, long value) {
		cacheValue(key, value);
		runAsync(() -> putLong(key, value));
	}

	public static void setString(String key, @Nullable String value) {
		cacheValue(key, value);
		runAsync(() -> putString(key, value));
	}

	@Nullable
	private static Object getCached(String key) {
		return memoryCache.get(key);
	}

	public static void init(Context context) {
		// Every getter dereferences prefs on a cache miss, and every queued write dereferences it
		// as well.
		prefs = context.getSharedPreferences("ab-test", Context.MODE_PRIVATE);
	}

	private static void runAsync(Runnable runnable) {
		executor.execute(runnable);
	}

}
