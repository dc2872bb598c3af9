package util;

import androidx.annotation.Nullable;

/**
 * Looks a class up by name, for optional modules and libraries; null when it is not in the app.
 */
public class ClassFinder {

    @Nullable
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
