// Part of the androidx.camera stand-in (CameraX is not served by any registry here): a ListenableFuture
// that is already done, for the stand-in camera's calls that finish at once.
package androidx.camera.core.impl;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class DoneFuture<V> implements ListenableFuture<V> {

    private final V mValue;

    private DoneFuture(V value) {
        mValue = value;
    }

    public static <V> ListenableFuture<V> of(V value) {
        return new DoneFuture<>(value);
    }

    /** Done already: the listener runs on its executor straight away. */
    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return mValue;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return mValue;
    }
}
