package callback;

/**
 * The user's answer to the privacy dialog.
 */
public interface PrivacyCallback {
    void onAccept();

    void onDisagree();

    /**
     * CallbackHelper.handleBackPressed answers a back press as onDisagree.
     */
    void onBackPressed();
}
