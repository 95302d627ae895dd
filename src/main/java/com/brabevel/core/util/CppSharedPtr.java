package com.brabevel.core.util;

/**
 * Handle of a shared pointer held by the native core; the core hands these out and takes them
 * back, the Kotlin/Java side only passes them along.
 */
public class CppSharedPtr {
    private long ptr;

    public CppSharedPtr() {
    }

    public CppSharedPtr(long ptr) {
        this.ptr = ptr;
    }

    public long get() {
        return ptr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CppSharedPtr && ((CppSharedPtr) o).ptr == ptr;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }
}
