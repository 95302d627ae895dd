package com.selbero.azimov.controllers;

import android.app.Activity;

import com.selbero.azimov.interfaces.LifeCycleObserver;

/**
 * Watches an activity for the user's logout.
 */
public class LogoutController implements LifeCycleObserver {

    private final Activity mActivity;

    public LogoutController(Activity activity) {
        mActivity = activity;
    }
}
