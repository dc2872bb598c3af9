package callback;

import androidx.annotation.NonNull;

/**
 * 激励广告结果回调: rewarded is true only when the ad was watched to its reward.
 */
public interface AdCallback<T> {
    /**
     * adInfo is never null; false means any outcome short of the reward.
     */
    void onResult(@NonNull T adInfo, boolean rewarded);
}
