/*
 * Single-method callback carrying the splash ad's info and a success flag.
 */
package callback;

import androidx.annotation.NonNull;

/**
 * 开屏广告关闭回调
 */
public interface SplashCallback<T> {
    void onAdClose(@NonNull T adInfo, boolean success);
}
