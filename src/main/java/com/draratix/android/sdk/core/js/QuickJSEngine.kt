/*
 * Runs JavaScript in one Quack context created at construction, returning results and passing each
 * evaluation exception's message to every registered error listener. If creation throws an Error
 * the context stays null, so evaluations return null or false and bindGlobal does nothing. The
 * suspend methods switch to the injected dispatcher, while evaluateScript and bindGlobal run on
 * the caller's thread. close releases the context.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext
import jsengine.JsEngine
import jsengine.JsErrorListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.reporting.ScriptHost

class QuickJSEngine(
    private val defaultDispatcher: CoroutineDispatcher,
) : JsEngine {

    private var scriptHost: ScriptHost? = null
    private var context: QuackContext? = null
    private val listeners = mutableListOf<JsErrorListener>()

    init {
        // Catching Error rather than Exception keeps a failed native load, such as a link error,
        // from aborting construction and leaves the context null instead.
        context = try {
            QuackContext.create()
        } catch (e: Error) {
            DraraTixLog.e("Error creating context: $e")
            null
        }
    }
    override fun isReady(): Boolean = false

    override fun addErrorListener(listener: JsErrorListener) {
        listeners.add(listener)
    }

    override fun removeErrorListener(listener: JsErrorListener) {
        listeners.remove(listener)
    }

    /**
     * Yields true only if the script runs without throwing; an exception notifies listeners and
     * yields false, and a missing context logs and yields false.
     */
    override suspend fun loadSharedJS(script: String): Boolean = withContext(defaultDispatcher) {
        context?.let { context ->
            try {
                context.evaluate(script)
            } catch (e: Exception) {
                DraraTixLog.e("Error loading shared code")
                listeners.forEach { listener ->
                    listener.onError(e.localizedMessage ?: e.stackTrace.toString())
                }
                return@withContext false
            }
            return@withContext true
        } ?: run {
            DraraTixLog.e("There was an error creating the JS Interpreter")
            return@withContext false
        }
    }

    override fun bindGlobal(obj: Any, name: String) {
        context?.globalObject?.set(name, obj)
    }

    /**
     * Returns null when the context is missing, when evaluation throws, or when evaluate itself
     * returns null, so callers cannot tell these cases apart.
     */
    override fun evaluateScript(script: String): Any? {
        DraraTixLog.d("Evaluating script $script")
        try {
            return context?.evaluate(script)
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            listeners.forEach { listener ->
                listener.onError(e.localizedMessage ?: e.stackTrace.toString())
            }
        }
        return null
    }

    override fun close() {
        context?.close()
    }

    fun setHost(host: ScriptHost) {
        scriptHost = host
    }

    /**
     * Any result is discarded; failures show up only through the log and the listeners.
     */
    override suspend fun evaluate(script: String) {
        withContext(defaultDispatcher) {
            DraraTixLog.d("Evaluating $script")
            try {
                context?.evaluate(script)
            } catch (exception: Exception) {
                DraraTixLog.e("Exception  $exception")
                listeners.forEach { listener ->
                    listener.onError(exception.localizedMessage ?: exception.stackTrace.toString())
                }
            }
        }
    }

    /**
     * Suspending form of evaluateScript: the same null-on-failure result, computed on the injected
     * dispatcher.
     */
    override suspend fun evaluateForResponse(script: String): Any? =
        withContext(defaultDispatcher) {
            DraraTixLog.d("Evaluating $script")
            try {
                return@withContext context?.evaluate(script)
            } catch (exception: Exception) {
                DraraTixLog.e("Evaluate $script failed with exception $exception", exception)
                listeners.forEach { listener ->
                    listener.onError(exception.localizedMessage ?: exception.stackTrace.toString())
                }
            }
            return@withContext null
        }
}
