/*
 * Runs feedback work in two places: on the main thread through a Handler bound to the main Looper,
 * and on a single background worker thread. runOnMainThread runs the task inline when the caller
 * is already on the main thread and posts it otherwise, while runDelayed always posts. Background
 * tasks go to a one-thread pool with an unbounded queue, so they run one at a time in the order
 * they were given. After shutdownNow, execute and submit are rejected by the pool.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class FeedbackExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadPoolExecutor executor = new FeedbackThreadPool();

    public void runOnMainThread(@NonNull Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; running inline there
        // avoids waiting for the next message.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runInBackground(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    public void runDelayed(int delayMillis, @NonNull Runnable runnable) {
        // Always queued, even when called from the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void shutdownNow() {
        // Guarded so repeated calls do nothing once the pool is stopped.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @NonNull
    public Future<?> submitTask(@NonNull Runnable runnable) {
        // Any exception is captured in the returned Future instead of being thrown on the worker.
        return executor.submit(runnable);
    }

    static final class FeedbackThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FeedbackWorker");
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    static final class FeedbackThreadPool extends ThreadPoolExecutor {
        @Override
        protected void finalize() {
            // When the pool is finalized it is shut down so its worker thread can end.
            super.finalize();
            shutdown();
        }

        public FeedbackThreadPool() {
            // Core and maximum size are both 1 and the queue has no bound, so tasks never run in
            // parallel and are not refused before shutdown.
            super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new FeedbackThreadFactory());
        }
    }
}
