package util;

import com.google.gson.Gson;

/**
 * One shared Gson for the SDK.
 */
public class GsonProvider {
    /**
     * Gson is thread-safe, so this one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
