package callback;

/**
 * Default bodies for the callback interfaces.
 */
public class CallbackHelper {

    /**
     * Backing out of the privacy dialog counts as not agreeing.
     */
    public static void handleBackPressed(PrivacyCallback callback) {
        // Only onDisagree is called, so a back press needs no handling of its own.
        callback.onDisagree();
    }
}
