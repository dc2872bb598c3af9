package callback;

/**
 * Hears SDK-wide changes.
 */
public interface SdkListener {
    /**
     * Called with the count of active days after it changes.
     */
    void onActiveDaysChanged(int days);
}
