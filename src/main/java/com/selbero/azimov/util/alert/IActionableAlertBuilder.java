package com.selbero.azimov.util.alert;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * A message to the user with a button that does something.
 */
public interface IActionableAlertBuilder extends IAlertBuilder {

    @Override
    IActionableAlertBuilder text(@StringRes int text);

    @Override
    IActionableAlertBuilder text(CharSequence text);

    @Override
    IActionableAlertBuilder duration(Duration duration);

    IActionableAlertBuilder setAction(@StringRes int label, View.OnClickListener listener);
}
