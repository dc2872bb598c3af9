package listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告事件监听<br>
 * Every event has an empty default, so a listener overrides only the events it needs.
 */
public interface AdEventListener<T> {

    /**
     * Each default does nothing, so an event a listener leaves out is simply ignored.
     */
    default void onAdShown(@NonNull T adInfo) {
    }

    default void onAdClicked(@NonNull T adInfo) {
    }

    default void onAdClosed(@NonNull T adInfo, boolean isRewarded) {
    }

    default void onAdRewarded(@NonNull T adInfo) {
    }

    default void onAdLoaded(@NonNull T adInfo) {
    }

    default void onAdRevenue(@NonNull T adInfo) {
    }

    /**
     * msg may be null, while adInfo is always given.
     */
    default void onAdFailedToLoad(@NonNull T adInfo, @Nullable String msg) {
    }

    /**
     * msg may be null, while adInfo is always given.
     */
    default void onAdFailedToShow(@NonNull T adInfo, @Nullable String msg) {
    }
}
