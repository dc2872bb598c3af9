/*
 * Coroutine-style contract in which each method takes a Context and a Continuation and returns
 * Object, so an implementation can suspend. It loads a JSONObject, saves a nullable string as a
 * flag with a Boolean outcome, and fetches a Boolean flag.
 */
package app.services;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;

public interface AppDataSource {

    Object loadConfig(@NotNull Context context, @NotNull Continuation<? super JSONObject> continuation);

    Object saveFlag(@NotNull Context context, @Nullable String str, @NotNull Continuation<? super Boolean> continuation);

    Object fetchFlag(@NotNull Context context, @NotNull Continuation<? super Boolean> continuation);
}
