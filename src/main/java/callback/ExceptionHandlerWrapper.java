package callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class ExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {
    @Nullable
    private final Thread.UncaughtExceptionHandler origin;

    public ExceptionHandlerWrapper(@Nullable Thread.UncaughtExceptionHandler origin) {
        this.origin = origin;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        // Logged first, because the earlier handler may end the process.
        IxtafenLog.e("【崩溃】" + thread.getName(), throwable);
        // Without an earlier handler, only the log is written.
        if (origin != null) {
            origin.uncaughtException(thread, throwable);
        }
    }
}
