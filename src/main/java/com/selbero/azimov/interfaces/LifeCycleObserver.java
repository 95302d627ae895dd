/*
 * Empty default methods let an observer override only the lifecycle steps it needs.
 */
package com.selbero.azimov.interfaces;

/**
 * Follows an activity's lifecycle.
 */
public interface LifeCycleObserver {

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }
}
