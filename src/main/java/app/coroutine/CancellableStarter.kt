package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * The failure is delivered to the continuation first and then rethrown, so the starter's caller
 * sees it too.
 */
private fun Continuation<*>.resumeAndRethrow(e: Throwable) {
    resumeWith(Result.failure(e))
    throw e
}

/**
 * Resumes this continuation with [e] as a failure, then rethrows [e].
 */
internal fun Continuation<*>.resumeWithException(e: Throwable) = run { resumeAndRethrow(e) }

/**
 * Starts this coroutine through its interceptor so that the start can be cancelled.
 * If starting fails, [completion] is resumed with the failure and the exception is rethrown.
 */
@InternalCoroutinesApi
internal fun <T> (suspend () -> T).startCoroutineCancellable(
        completion: Continuation<T>
) = runSafely(completion) {
    // Intercepting makes the start go through the dispatcher, where a cancelled job can stop it
    // before the body runs.
    createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
}


/**
 * Starts this coroutine with [receiver] through its interceptor so that the start can be cancelled;
 * [onCancellation] is passed on to the cancellable resumption.
 * If starting fails, [completion] is resumed with the failure and the exception is rethrown.
 */
@InternalCoroutinesApi
internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
        receiver: R, completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null

) = runSafely(completion) {
    // onCancellation is passed only to this first resumption.
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
}


/**
 * Resumes this already created coroutine through its interceptor so that the resumption can be cancelled.
 * If that fails, [caller] is resumed with the failure and the exception is rethrown.
 */
@InternalCoroutinesApi
internal fun Continuation<Unit>.resumeCancellable(caller: Continuation<*>) = runSafely(caller) {
    intercepted().resumeCancellableWith(Result.success(Unit))
}

/**
 * Every throwable from starting, errors included, is handed to the caller continuation and then
 * rethrown.
 */
private inline fun runSafely(caller: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        caller.resumeWithException(e)
    }
}
