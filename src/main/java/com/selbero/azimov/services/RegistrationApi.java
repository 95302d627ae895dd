package com.selbero.azimov.services;

/**
 * Registration with the event's registration service; a product that has one returns its own
 * from Product.getRegistrationApi(), the plain product has none.
 */
public abstract class RegistrationApi {
}
