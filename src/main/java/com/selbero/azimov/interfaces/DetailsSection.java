package com.selbero.azimov.interfaces;

/**
 * A section of a detail screen.
 */
public interface DetailsSection {
}
