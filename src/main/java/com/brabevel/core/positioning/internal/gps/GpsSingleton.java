/*
 * Holds one eagerly created instance that only this package can reach.
 */
package com.brabevel.core.positioning.internal.gps;

public final class GpsSingleton {
    static final GpsSingleton instance = new GpsSingleton();

    private GpsSingleton() {
    }
}
