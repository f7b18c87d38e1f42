package app.inject;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import m2.a_2;
import m2.a_2.a_3;
import m2.b_2;

/**
 * Provider whose delegate can be supplied once, later; listeners added before that are
 * notified when it is supplied.
 */
class DelegateProvider<T> implements b_2<T>, a_2<T> {
    /**
     * Sentinel meaning "no delegate yet". provide2 and a compare against it by identity, not by
     * value.
     */
    private static final b_2<Object> NULL_PROVIDER = DelegateProvider::absent;
    private static final a_3<Object> NO_OP_LISTENER = DelegateProvider::ignore;

    private volatile b_2<T> delegate;
    @GuardedBy("this")
    private a_3<T> pendingListener;

    private DelegateProvider(a_3<T> listener, b_2<T> delegate) {
        this.pendingListener = listener;
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    static <T> DelegateProvider<T> create() {
        // Starts with the sentinel and a no-op listener, so provide2 always has a non-null pending
        // listener to invoke.
        return new DelegateProvider<>((a_3<T>) NO_OP_LISTENER, (b_2<T>) NULL_PROVIDER);
    }

    /**
     * Starts with its delegate, so provide2 throws before touching the null pending listener, and
     * a notifies every listener at once.
     */
    static <T> DelegateProvider<T> forProvider(b_2<T> delegate) {
        return new DelegateProvider<>(null, delegate);
    }

    void provide2(b_2<T> delegate) {
        // Only the first call after create() passes; any later call, or any call on a forProvider
        // instance, throws.
        if (this.delegate != NULL_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        a_3<T> listenerToNotify;
        synchronized (this) {
            listenerToNotify = this.pendingListener;
            this.pendingListener = null;
            this.delegate = delegate;
        }
        // Listeners are invoked after the lock is released, so they run without this provider's
        // monitor held.
        listenerToNotify.a(delegate);
    }

    @Override
    public void a(@NonNull a_3<T> listener) {
        b_2<T> currentDelegate = delegate;
        if (currentDelegate != (b_2<T>) NULL_PROVIDER) {
            // The delegate is already there: notify right away.
            listener.a(currentDelegate);
            return;
        }
        b_2<T> newlyProvidedDelegate = null;
        synchronized (this) {
            // Re-check under the lock, since provide2 may have installed the delegate after the
            // unlocked read.
            if (delegate == (b_2<T>) NULL_PROVIDER) {
                a_3<T> outerListener = this.pendingListener;
                // Chains onto the existing listener. On provide2, earlier listeners are notified
                // first and this one last.
                this.pendingListener =
                        new a_3<T>() {
                            @Override
                            public void a(b_2<T> provider) {
                                notifyBoth(outerListener, listener, provider);
                            }
                        };
            } else {
                newlyProvidedDelegate = this.delegate;
            }
        }

        if (newlyProvidedDelegate != null) {
            // The delegate was provided while the listener was being added.
            listener.a(newlyProvidedDelegate);
        }
    }

    @Override
    public T get() {
        // Before provide2 on a create() instance, this returns null through the sentinel.
        return delegate.get();
    }

    private static <T> void notifyBoth(
            a_3<T> listener1,
            a_3<T> listener2,
            b_2<T> provider) {
        listener1.a(provider);
        listener2.a(provider);
    }

    private static void ignore(b_2<Object> delegate) {
    }

    private static Object absent() {
        return null;
    }
}
