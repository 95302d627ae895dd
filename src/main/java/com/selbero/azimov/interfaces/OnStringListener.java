package com.selbero.azimov.interfaces;

/**
 * Told the text an API request answered (null when it failed).
 */
public interface OnStringListener {
    void onStringReady(boolean success, String response, boolean fromNetwork);
}
