package coroutine;

import execution.ExecutionContext;

import java.util.concurrent.CancellationException;

public final class CancelUtilKt {
    /**
     * Static entry point that only forwards to CancelSupport with the same arguments.
     */
    public static final void cancel(ExecutionContext context, CancellationException cause) {
        CancelSupport.cancel(context, cause);
    }
}
