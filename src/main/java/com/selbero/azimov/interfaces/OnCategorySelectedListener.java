package com.selbero.azimov.interfaces;

/**
 * Told when a category row is chosen: its serial (-1 for the "all" row) and whether every leaf
 * below it is asked for instead of its next level.
 */
public interface OnCategorySelectedListener {
    void onCategorySelected(long serial, boolean getAllLeaves);
}
