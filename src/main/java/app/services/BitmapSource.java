/*
 * Coroutine-style contract, taking a Continuation, that loads a bitmap for a nullable string as a
 * LoadResult or preloads it and completes with Unit.
 */
package app.services;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface BitmapSource {

    Object loadBitmap(@Nullable String str, @NotNull Continuation<? super LoadResult<Bitmap>> continuation);

    Object preload(@Nullable String str, @NotNull Continuation<? super Unit> continuation);
}
