package com.selbero.azimov.util.alert;

import androidx.annotation.StringRes;

/**
 * A short message to the user: set its text and duration, then show it.
 */
public interface IAlertBuilder {

    enum Duration {
        SHORT, LONG
    }

    IAlertBuilder text(@StringRes int text);

    IAlertBuilder text(CharSequence text);

    IAlertBuilder duration(Duration duration);

    void show();
}
