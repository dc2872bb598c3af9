/*
 * Collects event parameters into a Bundle, keeping String, Boolean, Integer, Long and Double as
 * their own types and storing any other value as its text.
 */
package tracking;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Event parameters built into a Bundle; a null value is left out.
 */
public final class EventParams {

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder put(@NonNull String key, @Nullable Object value) {
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value != null) {
                bundle.putString(key, String.valueOf(value));
            }
            return this;
        }

        public Bundle build() {
            // The builder's own bundle, not a copy; further puts change it.
            return bundle;
        }
    }

    private EventParams() {
    }
}
