/*
 * Single-method callback, so a lambda can take the closed interstitial's info.
 */
package callback;

import androidx.annotation.NonNull;

/**
 * 插屏广告关闭回调
 */
public interface InterstitialCallback<T> {
    void onResult(@NonNull T adInfo);
}
