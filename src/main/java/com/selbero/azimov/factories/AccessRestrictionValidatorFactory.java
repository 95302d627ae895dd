package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;

/**
 * Gives the app's {@link AccessRestrictionValidator}.
 */
public final class AccessRestrictionValidatorFactory {

    private AccessRestrictionValidatorFactory() {
    }

    public static AccessRestrictionValidator getValidator() {
        return new AccessRestrictionValidator() {
        };
    }
}
