package com.selbero.azimov.interfaces;

/**
 * The detail screen a section is shown in.
 */
public interface DetailsView {
}
