package app.inject;

import com.google.firebase.inject.Provider;

/**
 * Provider that memoizes the value returned from another provider using double-checked
 * locking. Once the value is memoized, the delegate is released.
 */
public class DoubleCheckLazy<T> implements Provider<T> {
  /**
   * Sentinel that no delegate result can equal, so a delegate that returns null still counts as
   * memoized.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object value = UNINITIALIZED;

  public DoubleCheckLazy(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T result = (T) value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock, because another thread may have stored the value after the
        // unlocked check.
        result = (T) value;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          value = result;
          // release delegate to GC
          delegate = null;
        }
      }
    }
    return result;
  }
}
