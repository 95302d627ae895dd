package com.selbero.azimov;

import android.app.Activity;

/**
 * Themes the Loader (splash) before its views are inflated: the app's AppCompat theme without an
 * action bar (Theme.AzimovTheme.Loader), whatever theme the manifest gives it.
 */
public class LoaderActivityThemer {

    public LoaderActivityThemer(Activity activity) {
        activity.setTheme(R.style.Theme_AzimovTheme_Loader);
    }
}
