/*
 * An ArrayList whose mutating methods each call checkModifiable before delegating to ArrayList. A
 * subclass blocks changes by throwing from that hook. Because the hook runs first, a rejected call
 * leaves the list untouched.
 */
package app.net.http;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public abstract class GuardedArrayList<E> extends ArrayList<E> {

    /**
     * The capacity only sizes the backing array; the list starts empty.
     */
    public GuardedArrayList(int initialCapacity) {
        super(initialCapacity);
    }
    
    /**
     * Implementations decide whether the list may change: returning normally lets the mutation go
     * ahead, throwing aborts it before any element moves.
     */
    public abstract void checkModifiable();

    @Override
    public boolean add(E e) {
        checkModifiable();
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        checkModifiable();
        return super.addAll(collection);
    }

    @Override
    public void clear() {
        // The check runs even when the list is already empty, so clearing a blocked empty list
        // still fails.
        checkModifiable();
        super.clear();
    }

    @Override
    public E remove(int index) {
        checkModifiable();
        return super.remove(index);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkModifiable();
        return super.removeAll(collection);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        checkModifiable();
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkModifiable();
        return super.retainAll(collection);
    }

    @Override
    public E set(int index, E element) {
        checkModifiable();
        return super.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        checkModifiable();
        super.add(index, element);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        checkModifiable();
        return super.addAll(index, collection);
    }

    @Override
    public boolean remove(Object object) {
        checkModifiable();
        return super.remove(object);
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter) {
        // The check runs before the predicate is applied, so a blocked list throws even if no
        // element would match.
        checkModifiable();
        return super.removeIf(filter);
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator) {
        checkModifiable();
        super.replaceAll(operator);
    }

    @Override
    public void sort(Comparator<? super E> c) {
        // Sorting counts as a change even with zero or one element, so it is rejected on a blocked
        // list regardless of size.
        checkModifiable();
        super.sort(c);
    }
}
