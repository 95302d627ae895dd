/*
 * Collects items in a pending list, and snapshot moves them into an archive and returns a copy of
 * that archive. add keeps archive plus pending within capacity, dropping the oldest archived items
 * first and then the oldest pending ones. oldestTime takes the clock time when an add leaves
 * exactly one pending item, and earliestFlushed keeps the smallest such time across snapshots.
 */
package com.ralrelix.sdk.cache;

import com.ralrelix.sdk.util.Clock;

import java.util.ArrayList;
import java.util.List;

public final class RollingBuffer<T> {
    public ArrayList archive;
    public int capacity;
    public long earliestFlushed;
    public ArrayList items;
    public long oldestTime;

    public final Clock clock;

    public final synchronized void add(T item) {
        items.add(item);
        if (items.size() == 1) {
            this.oldestTime = this.clock.now();
        }
        // Example: capacity 1000, 995 archived and 6 pending after the add gives a count of 1001,
        // so one archived item is removed.
        while (archive.size() > 0 && count() > this.capacity) {
            archive.remove(0);
        }
        while (items.size() > this.capacity) {
            items.remove(0);
        }
    }

    public final int count() {
        return archive.size() + items.size();
    }

    public final void reset() {
        this.capacity = 1000;
        this.items = new ArrayList(1000);
        this.archive = new ArrayList(1000);
    }

    public final synchronized List<T> snapshot() {
        if (items.size() > 0) {
            for (Object item : items) {
                archive.add(item);
            }
            items.clear();
            this.earliestFlushed = Math.min(this.earliestFlushed, this.oldestTime);
            this.oldestTime = 4611686018427387903L;
        }
        return new ArrayList(this.archive);
    }

    public RollingBuffer(Clock clock) {
        this(1000, clock);
    }

    public RollingBuffer(int size, Clock clock) {
        this.oldestTime = 4611686018427387903L;
        this.earliestFlushed = 4611686018427387903L;
        this.clock = clock;
        reset();
    }
}
