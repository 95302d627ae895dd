package com.selbero.azimov.interfaces;

import androidx.annotation.Nullable;

import com.selbero.azimov.pojo.EventWithRestriction;

/**
 * Decides whether the user may open restricted content.
 */
public abstract class AccessRestrictionValidator {

    /** Bus event: the roles the restrictions are checked against changed. */
    public static class OnRolesUpdated {
    }

    /** Whether the user may open the item. */
    protected abstract boolean matchesAccessRestriction(@Nullable EventWithRestriction item);
}
