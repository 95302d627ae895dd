/*
 * Listener registry that holds each listener through a WeakReference and offers hooks for
 * subclasses. onFirstAdded runs when an add makes the list size one, and onEmpty runs when a
 * remove leaves the list empty. All public methods synchronize on the list, and iteration goes
 * through a SnapshotIterator over the references. remove stops at the first match and prunes
 * cleared references it passes along the way.
 */
package com.ralrelix.sdk.storage;

import com.ralrelix.sdk.util.SnapshotIterator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Internal class which is used to hold lists of weakly referenced listeners.
 *
 * @param <T> listener type
 */
public class WeakListenerList<T> implements Iterable<T> {

    private ArrayList<WeakReference<T>> listeners = new ArrayList<WeakReference<T>>();

    public final synchronized void add(T listener) {
        // Null listeners are ignored and fire no hook.
        if (listener != null) {
            listeners.add(new WeakReference<T>(listener));
            // size counts references, including cleared ones, so onFirstAdded runs only when the
            // list held no reference at all beforehand.
            if (listeners.size() == 1) {
                onFirstAdded();
            }
        }
    }

    public final synchronized void remove(T listener) {
        if (listeners.size() > 0) {
            ListIterator<WeakReference<T>> it = listeners
                    .listIterator();
            while (it.hasNext()) {
                T localListener = it.next().get();
                if (localListener == listener) {
                    it.remove();
                    break;
                }
                // Only cleared references before the match are pruned; those after it stay until a
                // later remove reaches them.
                if (localListener == null) {
                    // Also remove weak references that go null as a side effect
                    // of this
                    it.remove();
                }
            }
            if (listeners.size() == 0) {
                onEmpty();
            }
        }
    }

    public final synchronized int size() {
        return listeners.size();
    }

    @Override
    public final synchronized Iterator<T> iterator() {
        return new SnapshotIterator<T>(listeners);
    }

    public void onEmpty() {

    }

    public void onFirstAdded() {

    }
}
