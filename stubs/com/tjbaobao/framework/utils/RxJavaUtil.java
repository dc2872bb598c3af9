// Replacement for the tjbaobao framework (not served), written from the project's calls: runs a
// task's work on a background thread and hands its result to the main thread.
package com.tjbaobao.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RxJavaUtil {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static <T> void runOnIOToUI(final RxTask<T> task) {
        IO.execute(() -> {
            final T result = task.onIOThreadBack();
            UI.post(() -> task.onUIThread(result));
        });
    }

    public abstract static class RxTask<T> {
        public abstract T onIOThreadBack();

        public abstract void onUIThread(T t);
    }
}
