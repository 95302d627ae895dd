/*
 * Each getValidator call makes a new UserRoleValidator, handing it the UserManager app component
 * taken from the Product singleton; the private constructor leaves the class for static use only.
 */
package com.selbero.azimov.factories;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.validators.UserRoleValidator;

/**
 * Gives the app's {@link AccessRestrictionValidator}.
 */
public final class AccessRestrictionValidatorFactory {

    private AccessRestrictionValidatorFactory() {
    }

    public static AccessRestrictionValidator getValidator() {
        return new UserRoleValidator(Product.getInstance().getAppComponent(UserManager.class));
    }
}
