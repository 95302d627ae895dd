package com.selbero.azimov.services;

/**
 * The social networks a profile or its photo can be imported from.
 */
public enum SocialNetwork {
    FACEBOOK,
    LINKEDIN,
    TWITTER
}
