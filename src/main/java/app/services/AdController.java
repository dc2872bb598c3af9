/*
 * Contract for an ad: check whether it is ready, start a preload, and show it on an Activity with
 * a Kotlin callback.
 */
package app.services;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AdController {

    boolean isReady();

    void preloadAd();

    void showAd(@NotNull Activity act, @NotNull Function0<Unit> ValueSupplier);
}
