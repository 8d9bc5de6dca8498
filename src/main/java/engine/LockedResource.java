package engine;

import androidx.core.util.Pools;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;
import java.util.Objects;

/**
 * Wraps a resource so that recycle() is held back until unlock() has run. Instances are reused
 * through a pool created with size 20, so each one must be fully reset before it is handed out
 * again.
 */
final class LockedResource<Z> implements Resource<Z>, FactoryPools.Poolable {
    private static final Pools.Pool<LockedResource<?>> POOL = FactoryPools.threadSafe(
            20,
            new FactoryPools.Factory<LockedResource<?>>() {
                @Override
                public LockedResource<?> create() {
                    return new LockedResource<>();
                }
            });
    private Resource<Z> resource;
    private boolean isLocked;
    private boolean isRecycled;
    private final StateVerifier stateVerifier = StateVerifier.newInstance();

    private void setResource(Resource<Z> newResource) {
        // Both flags must be reset here because a pooled instance still carries the flags from its
        // previous use.
        isRecycled = false;
        isLocked = true;
        resource = newResource;
    }

    static <Z> LockedResource<Z> obtain(Resource<Z> resource) {
        LockedResource locked = Objects.requireNonNull(POOL.acquire());
        locked.setResource(resource);
        return locked;
    }

    private void clearForPool() {
        resource = null;
        POOL.release(this);
    }

    @Override
    public int getSize() {
        return resource.getSize();
    }

    @Override
    public Class<Z> getResourceClass() {
        return resource.getResourceClass();
    }

    @Override
    public StateVerifier getVerifier() {
        return stateVerifier;
    }

    @Override
    public synchronized void recycle() {
        stateVerifier.throwIfRecycled();
        // The release request is recorded even while the resource is locked, so that a later
        // unlock() can complete it.
        isRecycled = true;
        if (!isLocked) {
            // The wrapped resource must be released before clearForPool() nulls the field and
            // returns this wrapper to the pool for reuse.
            resource.recycle();
            clearForPool();
        }
    }

    @Override
    public Z get() {
        return resource.get();
    }

    synchronized void unlock() {
        stateVerifier.throwIfRecycled();
        if (!isLocked)
            throw new IllegalStateException("Already unlocked");
        isLocked = false;
        if (isRecycled) {
            // This finishes a recycle() that arrived while the resource was still locked.
            recycle();
        }
    }
}
