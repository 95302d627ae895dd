package com.selbero.azimov.interfaces;

/**
 * A screen that handles the back button itself: true when it did.
 */
public interface OnBackPressListener {
    boolean onBackPress();
}
