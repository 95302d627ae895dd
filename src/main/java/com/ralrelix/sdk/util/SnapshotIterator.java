package com.ralrelix.sdk.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a copy of a list of weak references, skipping cleared ones; current is the next element to hand out.
 */
public final class SnapshotIterator<T> implements Iterator<T> {

    private final List<WeakReference<T>> snapshot;
    private int index;
    public T current;

    public SnapshotIterator(List<WeakReference<T>> references) {
        this.snapshot = new ArrayList<>(references);
        advance();
    }

    /**
     * Moves current to the next element still referenced, or null at the end.
     */
    public void advance() {
        current = null;
        while (current == null && index < snapshot.size()) {
            current = snapshot.get(index++).get();
        }
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    @Override
    public T next() {
        if (current == null) {
            throw new NoSuchElementException();
        }
        T value = current;
        advance();
        return value;
    }
}
