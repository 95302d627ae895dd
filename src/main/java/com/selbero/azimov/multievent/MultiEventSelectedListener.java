/*
 * Switches the app to a chosen event, then authenticates the attendee for it. The login overload
 * sets the event code on the shared AppInfoProvider, waits on its appInfo stream for the first
 * emission carrying that event, and only then calls AttendeeApi.authenticate. The wait is disposed
 * if the activity is destroyed first. A true result runs the completion callback, false shows an
 * error dialog, and null clears stored credentials and the event code.
 */
package com.selbero.azimov.multievent;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

public class MultiEventSelectedListener {

    private static final String TAG = "MultiEventSelectedListener";

    /**
     * Logs in to the given event; runForCompletion runs only after a successful login
     *
     * @param event
     */
    public static void login(EventDTO event, FragmentActivity activity, Runnable runForCompletion  ) {
        // Passes runForCompletionAfterLogout as false, so a null login result runs no callback.
        login(event, activity, false, runForCompletion);
    }

    public static void login(EventDTO event,
                             FragmentActivity activity,
                             boolean runForCompletionAfterLogout,
                             Runnable runForCompletion ) {


        AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        appInfoProvider.setEventCode(event.getId());

        // make sure we wait for the state to change
        // if we call authenticate too early it will happen with the current event

        appInfoProvider.appInfo()
                .filter(data -> {
                    EventDTO edto = data.getEvent();

                    // An emission passes only when its event is present, its event code is
                    // non-null and its event id is non-empty and equal to the requested one;
                    // take(1) then ends the wait after the first match.
                    return edto != null && data.getEventCode() != null && !TextUtils.isEmpty(edto.getId()) && edto.getId().equals(event.getId());
                })
                .take(1)
                .doOnSubscribe(d -> activity.getLifecycle().addObserver((LifecycleEventObserver) (source, lifecycleEvent) -> {
                    if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
                        // Disposing drops the pending wait when the activity is destroyed, so no
                        // login starts for that activity afterwards.
                        d.dispose();
                    }
                }))
                .subscribe( (info) -> {
                    // try log in
                    AttendeeApi.getInstance().authenticate(activity, (loginSuccess) -> {
                        if (loginSuccess != null) {
                            if (loginSuccess) {
                                runForCompletion.run();
                            } else {
                                // login failed, show an error
                                Util.runOnUiThread(() -> {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(SEMANTICS.loginErrorGenericMessage());
                                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                                    });
                                    builder.create()
                                            .show();
                                });
                            }
                        } else {
                            // no login result, clear the username and password
                            AttendeeApi.getInstance().clearUsernamePassword();
                            // also clear the selected event
                            appInfoProvider.setEventCode(null);
                            // The callback runs after the logout only for callers that passed
                            // true.
                            if (runForCompletionAfterLogout) {
                                runForCompletion.run();
                            }
                        }
                    });
                }, (failure) -> {
                    // Errors on the appInfo stream are only logged, and no completion callback
                    // runs.
                    Log.d(TAG, failure.getMessage());
                });

    }


}
