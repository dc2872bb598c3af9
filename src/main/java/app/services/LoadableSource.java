/*
 * Coroutine-style contract with a single load step that completes with Unit.
 */
package app.services;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface LoadableSource {
    Object load(@NotNull Continuation<? super Unit> continuation);
}
