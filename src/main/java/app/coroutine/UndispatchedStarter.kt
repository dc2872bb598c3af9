@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.withCoroutineContext

/**
 * Runs this coroutine right away in the current thread, inside the thread context of [completion].
 * A failure while running is delivered to [completion]; a result that is not a suspension resumes it.
 */
@InternalCoroutinesApi
internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // The probe may wrap completion; only the returned continuation is used after this.
    val actual = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
            // Only the call runs inside the thread context; resuming below happens after it is
            // restored.
            withCoroutineContext(context, null) {
                @Suppress("UNCHECKED_CAST")
                (this as Function1<Continuation<T>, Any?>).invoke(actual)
            }
    } catch (e: Throwable) {
        // A synchronous throw is reported to the continuation and does not reach this caller.
        actual.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the continuation itself later, so nothing more is done here.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actual.resume(value as T)
    }
}

/**
 * See [startCoroutineUndispatched].
 */
@InternalCoroutinesApi
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val actual = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
            withCoroutineContext(context, null) {
                @Suppress("UNCHECKED_CAST")
                (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actual)
            }
    } catch (e: Throwable) {
        actual.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actual.resume(value as T)
    }
}

/**
 * Runs [block] with [receiver] right away, using [coroutine] as its continuation, and completes [coroutine]
 * with the outcome. Returns the result, or [COROUTINE_SUSPENDED] when the block suspended or
 * the coroutine still waits for children; an exceptional outcome is thrown.
 */
@Suppress("UNCHECKED_CAST")
@InternalCoroutinesApi
internal fun <T, R> startUndispatchedOrReturn(
        coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T
): Any? {
    // A throw becomes an exceptional state, so values and failures take the same completion path.
    var result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
    } catch (e: Throwable) { CompletedExceptionally(e) }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // If children are still running, the outcome arrives later through the coroutine, so this
    // reports suspension.
    val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedExceptionally) {
            throw state.cause
        } else {
            // unboxState strips the internal wrapping and leaves the plain result value.
            result = state.unboxState()
        }

    return result
}

/**
 * [startUndispatchedOrReturn] that does not throw a timeout of [coroutine] itself:
 * in that case the block's own result is returned, or its own exception is thrown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> startUndispatchedOrReturnIgnoreTimeout(
        coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T
): Any? {
    var result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
    } catch (e: Throwable) { CompletedExceptionally(e) }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = coroutine.makeCompletingOnce(result)
        when {
            state === COMPLETING_WAITING_CHILDREN ->
                return COROUTINE_SUSPENDED
            state is CompletedExceptionally -> {
                val exception = state.cause
                // Only a timeout raised by this coroutine itself is absorbed; other exceptions,
                // and timeouts from nested ones, are thrown.
                if (exception !is TimeoutCancellationException || exception.coroutine !== coroutine) {
                    throw exception
                }
                // If the block failed on its own, that exception wins over the timeout; otherwise
                // its plain result is returned.
                if (result is CompletedExceptionally) {
                    throw result.cause
                }

            }
            else -> {
                result = state.unboxState()
            }
        }
    return result
}
