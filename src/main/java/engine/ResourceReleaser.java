package engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/**
 * Releases {@link Resource}s, deferring a release requested while another one is
 * in progress to the main thread through a {@link Handler}.
 */
class ResourceReleaser {
    private boolean isReleasing;
    private final Handler handler =
            new Handler(Looper.getMainLooper(), new ReleaseCallback());

    /**
     * Because this method is synchronized, only a nested call from inside resource.recycle() on
     * the same thread can see isReleasing set. Such a call is posted to the main thread instead of
     * running nested.
     */
    synchronized void release(Resource<?> resource) {
        if (isReleasing) {
            handler.obtainMessage(1, resource).sendToTarget();
        } else {
            isReleasing = true;
            resource.recycle();
            isReleasing = false;
        }
    }

    private static final class ReleaseCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // What 1 matches the messages posted by release(). Any other message returns false,
            // meaning it was not handled.
            if (message.what == 1) {
                Resource<?> result = (Resource<?>) message.obj;
                result.recycle();
                return true;
            }
            return false;
        }
    }
}
