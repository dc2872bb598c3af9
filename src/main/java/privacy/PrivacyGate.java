package privacy;

/**
 * Says whether ads (and the SDKs that need consent) may run.
 */
public interface PrivacyGate {
    /**
     * Asked before ads run; false means ads and consent-dependent SDKs may not start.
     */
    boolean isAdAllowed();
}
