package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Intent;

import com.selbero.azimov.Loader;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.squareup.otto.Subscribe;

/**
 * Watches an activity for the user's logout: a logout that asks for the multi-event guide takes
 * the app back to it, as the Loader opens it (its own start with the /event_guide link).
 */
public class LogoutController implements LifeCycleObserver {

    private final Activity mActivity;

    public LogoutController(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume() {
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout logout) {
        if (logout.launchMultiEventGuide) {
            mActivity.startActivity(new Intent(mActivity, Loader.getLoaderClass())
                    .setData(new Nav(Nav.PATH_EVENT_GUIDE).toUri())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            mActivity.finish();
        }
    }
}
