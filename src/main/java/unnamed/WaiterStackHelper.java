/*
 * Implements the lock-free primitives a future needs with reflective field updaters. The updaters
 * cover a waiter node's thread and next fields, and a future's waiter stack head, listener stack
 * and value. The three CAS methods swap in a new value only while the field still holds the
 * expected one. The two take methods replace a stack with its TOMBSTONE marker and return the old
 * stack to the caller. The put methods write node fields with lazySet.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WaiterStackHelper extends ApiIds {

    /**
     * Each updater names a volatile field by its one-letter name; a wrong name or type makes class
     * initialization fail.
     */
    public static final AtomicReferenceFieldUpdater threadUpdater;
    public static final AtomicReferenceFieldUpdater nextUpdater;
    public static final AtomicReferenceFieldUpdater headUpdater;
    public static final AtomicReferenceFieldUpdater tailUpdater;
    public static final AtomicReferenceFieldUpdater valueUpdater;

    static {
        threadUpdater = AtomicReferenceFieldUpdater.newUpdater(
                WaiterNode.class,
                Thread.class,
                "a");
        nextUpdater = AtomicReferenceFieldUpdater.newUpdater(
                WaiterNode.class,
                WaiterNode.class,
                "b");
        headUpdater = AtomicReferenceFieldUpdater.newUpdater(
                BaseFuture.class,
                WaiterNode.class,
                "Z");
        tailUpdater = AtomicReferenceFieldUpdater.newUpdater(
                BaseFuture.class,
                ListenerNode.class,
                "Y");
        valueUpdater = AtomicReferenceFieldUpdater.newUpdater(
                BaseFuture.class,
                Object.class,
                "X");
    }

    @Override
    public final boolean casHead(BaseFuture future, WaiterNode waiter, WaiterNode newWaiter) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        // compareAndSet fails when the field differs from the expected value; the loop retries
        // only if a re-read still shows that value. Example: expected head W1, another thread has
        // installed W2, so the CAS fails, the re-read gives W2, and the method returns false.
        do {
            atomicReferenceFieldUpdater = headUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(future, waiter, newWaiter))
                return true;
        } while (atomicReferenceFieldUpdater.get(future) == waiter);
        return false;
    }

    @Override
    public final boolean casTail(DirectFuture future, ListenerNode node, ListenerNode newNode) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = tailUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(future, node, newNode))
                return true;
        } while (atomicReferenceFieldUpdater.get(future) == node);
        return false;
    }

    @Override
    public final WaiterNode takeHead(DirectFuture future) {
        WaiterNode node;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = headUpdater;
        // After the swap, a later casHead that expects the old head fails, because the field now
        // holds the marker.
        node = WaiterNode.TOMBSTONE;
        return (WaiterNode) atomicReferenceFieldUpdater.getAndSet(future, node);
    }

    @Override
    public final ListenerNode takeTail(DirectFuture future) {
        ListenerNode node;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = tailUpdater;
        node = ListenerNode.TOMBSTONE;
        // Same swap for listeners: the caller gets the whole old listener stack, and the field
        // keeps the marker.
        return (ListenerNode) atomicReferenceFieldUpdater.getAndSet(future, node);
    }

    @Override
    public final boolean casValue(BaseFuture future, Object expectedValue, Object newValue) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = valueUpdater;
            // Retries on the same rule as casHead; it returns false once another thread has stored
            // a different value.
            if (atomicReferenceFieldUpdater.compareAndSet(future, expectedValue, newValue))
                return true;
        } while (atomicReferenceFieldUpdater.get(future) == expectedValue);
        return false;
    }

    @Override
    public final void putThread(WaiterNode node, Thread newValue) {
        // lazySet makes an ordered write that may become visible later, which is cheaper than a
        // full volatile write.
        threadUpdater.lazySet(node, newValue);
    }

    @Override
    public final void putNext(WaiterNode node, WaiterNode newValue) {
        // Writes the link to the next waiter with the same delayed-visibility ordered write.
        nextUpdater.lazySet(node, newValue);
    }
}
