package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread, one task at a time in the order given.
 */
public class AsyncRunner {
    /**
     * A single thread for the process, so one slow task delays every later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
