package com.selbero.azimov.interfaces;

import java.util.Map;

/**
 * Told the outcome of reading the user's profile from a social network.
 */
public interface OnSocialNetworkProfileListener {
    void onSocialNetworkProfileSuccess(Map<String, String> profile);

    void onSocialNetworkProfileCancel();

    void onSocialNetworkProfileFail(String failMessage);
}
