package com.selbero.azimov.util;

/**
 * Puts the signed-in user's credentials into links that ask for them.
 */
public class UrlAuthReplacer {
}
