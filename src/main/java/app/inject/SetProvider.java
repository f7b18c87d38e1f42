/*
 * Supplies one set built from many contributing providers, resolved lazily. Contributors given to
 * the constructor or to addContributor are held until the first get, which creates the backing set
 * and calls each held provider once. After that, addContributor resolves a new provider right away
 * and adds its value to the live set. Equal values merge, as they would in any Set.
 */
package app.inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

class SetProvider<T> implements Provider<Set<T>> {
    private volatile Set<T> values = null;
    private volatile Set<Provider<T>> contributors = Collections.newSetFromMap(new ConcurrentHashMap<>());

    SetProvider(Collection<Provider<T>> contributors) {
        this.contributors.addAll(contributors);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static SetProvider<?> of(Collection<Provider<?>> providers) {
        // The cast goes through the raw Set type, so the collection passed in must really be a Set
        // at runtime, or a ClassCastException is thrown here.
        Collection<Provider<Object>> objectProviders = (Collection<Provider<Object>>) (Set) providers;
        return new SetProvider<>(objectProviders);
    }

    /**
     * Only get calls this, under the lock and after values has been created. It resolves every
     * held provider into values and then drops the pending collection.
     */
    private synchronized void drainContributors() {
        for (Provider<T> provider : contributors) {
            values.add(provider.get());
        }
        contributors = null;
    }

    /**
     * Before the first get, the provider is only stored. After it, the provider is resolved now,
     * so its value shows up in sets that get has already returned.
     */
    synchronized void addContributor(Provider<T> contributor) {
        if (values == null) {
            contributors.add(contributor);
        }
        else {
            values.add(contributor.get());
        }
    }

    @Override
    public Set<T> get() {
        // The unlocked check skips the lock on every call after the first. The locked re-check
        // stops two threads from both draining the contributors.
        if (values == null) {
            synchronized (this) {
                if (values == null) {
                    // The set is created before draining because drainContributors adds into
                    // values.
                    values = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    drainContributors();
                }
            }
        }
        // Returns a read-only view of the live set, not a snapshot, so values added later through
        // addContributor appear in it.
        return Collections.unmodifiableSet(values);
    }
}
