package com.selbero.azimov.listeners;

/**
 * Given a response code, says whether it handled it.
 */
public interface BooleanRunnableInt {
    boolean run(int value);
}
