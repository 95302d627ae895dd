package com.selbero.azimov.interfaces;

/**
 * Decides whether the user may open restricted content.
 */
public abstract class AccessRestrictionValidator {
}
