package coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

public final class CancelUtilKt {
    /**
     * Static entry point that only forwards to JobKt with the same arguments.
     */
    public static final void cancel(CoroutineContext context, CancellationException cause) {
        JobKt.cancel(context, cause);
    }
}
