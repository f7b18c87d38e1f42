package app.inject;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Deferred.DeferredHandler;
import com.google.firebase.inject.Provider;

/**
 * Provider whose delegate can be supplied once, later; listeners added before that are
 * notified when it is supplied.
 */
class DelegateProvider<T> implements Provider<T>, Deferred<T> {
    /**
     * Sentinel meaning "no delegate yet". provide and whenAvailable compare against it by identity, not by
     * value.
     */
    private static final Provider<Object> NULL_PROVIDER = DelegateProvider::absent;
    private static final DeferredHandler<Object> NO_OP_LISTENER = DelegateProvider::ignore;

    private volatile Provider<T> delegate;
    @GuardedBy("this")
    private DeferredHandler<T> pendingListener;

    private DelegateProvider(DeferredHandler<T> listener, Provider<T> delegate) {
        this.pendingListener = listener;
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    static <T> DelegateProvider<T> create() {
        // Starts with the sentinel and a no-op listener, so provide always has a non-null pending
        // listener to invoke.
        return new DelegateProvider<>((DeferredHandler<T>) NO_OP_LISTENER, (Provider<T>) NULL_PROVIDER);
    }

    /**
     * Starts with its delegate, so provide throws before touching the null pending listener, and
     * whenAvailable notifies every listener at once.
     */
    static <T> DelegateProvider<T> forProvider(Provider<T> delegate) {
        return new DelegateProvider<>(null, delegate);
    }

    void provide(Provider<T> delegate) {
        // Only the first call after create() passes; any later call, or any call on a forProvider
        // instance, throws.
        if (this.delegate != NULL_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        DeferredHandler<T> listenerToNotify;
        synchronized (this) {
            listenerToNotify = this.pendingListener;
            this.pendingListener = null;
            this.delegate = delegate;
        }
        // Listeners are invoked after the lock is released, so they run without this provider's
        // monitor held.
        listenerToNotify.handle(delegate);
    }

    @Override
    public void whenAvailable(@NonNull DeferredHandler<T> listener) {
        Provider<T> currentDelegate = delegate;
        if (currentDelegate != (Provider<T>) NULL_PROVIDER) {
            // The delegate is already there: notify right away.
            listener.handle(currentDelegate);
            return;
        }
        Provider<T> newlyProvidedDelegate = null;
        synchronized (this) {
            // Re-check under the lock, since provide may have installed the delegate after the
            // unlocked read.
            if (delegate == (Provider<T>) NULL_PROVIDER) {
                DeferredHandler<T> outerListener = this.pendingListener;
                // Chains onto the existing listener. On provide, earlier listeners are notified
                // first and this one last.
                this.pendingListener =
                        new DeferredHandler<T>() {
                            @Override
                            public void handle(Provider<T> provider) {
                                notifyBoth(outerListener, listener, provider);
                            }
                        };
            } else {
                newlyProvidedDelegate = this.delegate;
            }
        }

        if (newlyProvidedDelegate != null) {
            // The delegate was provided while the listener was being added.
            listener.handle(newlyProvidedDelegate);
        }
    }

    @Override
    public T get() {
        // Before provide on a create() instance, this returns null through the sentinel.
        return delegate.get();
    }

    private static <T> void notifyBoth(
            DeferredHandler<T> listener1,
            DeferredHandler<T> listener2,
            Provider<T> provider) {
        listener1.handle(provider);
        listener2.handle(provider);
    }

    private static void ignore(Provider<Object> delegate) {
    }

    private static Object absent() {
        return null;
    }
}
