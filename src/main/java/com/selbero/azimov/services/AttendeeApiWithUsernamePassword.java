package com.selbero.azimov.services;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * The attendee login with a username and a password (the event backend's live authenticate). A
 * wrong login keeps the form open with the backend's message; the listener hears true once signed
 * in, null when the user cancels.
 */
public class AttendeeApiWithUsernamePassword extends AttendeeApi {

    @Override
    public boolean needsRefresh() {
        long expires = (Long) Sync.get("Sync_token_expires", 0L);
        return isLoggedIn() && expires > 0 && expires * 1000L < System.currentTimeMillis();
    }

    @Override
    public void authenticate(FragmentActivity activity, OnFinishListener listener) {
        // callers may ask from a background thread (the event switch's app info stream); the form is the UI's
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> authenticate(activity, listener));
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText username = new EditText(activity);
        username.setId(R.id.login_username);
        username.setHint(R.string.login_username);
        EditText password = new EditText(activity);
        password.setId(R.id.login_password);
        password.setHint(R.string.login_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TextView message = new TextView(activity);
        form.addView(username);
        form.addView(password);
        form.addView(message);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.login)
                .setView(form)
                .setPositiveButton(R.string.login, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onFinish(null))
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                SyncLoginRequest.run(activity, username.getText().toString().trim(), password.getText().toString(),
                        new SyncLoginRequest.OnSyncLoginRequest() {
                            @Override
                            public void onFullyFinished(boolean success, int error, String msg) {
                                activity.runOnUiThread(() -> {
                                    if (success) {
                                        dialog.dismiss();
                                        listener.onFinish(true);
                                    } else {
                                        // a refused login has no message of its own: the text SyncLoginRequest falls back to
                                        message.setText(TextUtils.isEmpty(msg) ? SEMANTICS.loginDialogFailureDialogMessage() : msg);
                                    }
                                });
                            }

                            @Override
                            public void onNetworkError() {
                                activity.runOnUiThread(() -> message.setText(R.string.no_internet_connection));
                            }
                        })));
        dialog.show();
    }
}
