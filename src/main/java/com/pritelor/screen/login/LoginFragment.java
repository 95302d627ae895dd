/*
 * Builds a username and password form in code and has two ways to sign in. A passwordless Nav
 * sends its tokens to the attendee API as soon as the view exists; the button instead sends the
 * typed credentials through SyncLoginRequest. Both ways end in onLoggedIn, which on success either
 * posts the redirect or pops the back stack.
 */
package com.pritelor.screen.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The login screen (/login, /passwordless_login, /magic-link). A passwordless link carries its
 * token and refresh token and signs in at once; otherwise the user gives username and password,
 * sent by the login request. After signing in the Nav's redirect opens, else the screen closes.
 */
public class LoginFragment extends AzimovFragmentImpl {

    private EditText mUsername;
    private EditText mPassword;
    private TextView mMessage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mUsername = new EditText(inflater.getContext());
        // The ids let Android save and restore the typed text across recreation, because view
        // state is kept only for views that have an id.
        mUsername.setId(R.id.login_username);
        mUsername.setHint(R.string.login_username);
        root.addView(mUsername);
        mPassword = new EditText(inflater.getContext());
        mPassword.setId(R.id.login_password);
        mPassword.setHint(R.string.login_password);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mPassword);
        final Button login = new Button(inflater.getContext());
        login.setId(R.id.login_button);
        login.setText(R.string.login);
        login.setOnClickListener(v -> login());
        root.addView(login);
        mMessage = new TextView(inflater.getContext());
        root.addView(mMessage);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        if (nav != null && nav.isPasswordlessLogin()) {
            // This runs on every onViewCreated, so a recreated view with the same Nav
            // authenticates again.
            AttendeeApi.getInstance().passwordLessAuthenticate(nav.getToken(), nav.getRefresh(), this::onLoggedIn);
        }
    }

    void login() {
        final String username = mUsername.getText().toString().trim();
        // The username is trimmed but the password is not, so spaces typed in the password are
        // sent as they are.
        final String password = mPassword.getText().toString();
        // Empty input sends nothing and shows no message.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        SyncLoginRequest.run(getApplicationContext(), username, password, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onFullyFinished(boolean success, int error, String msg) {
                // onLoggedIn returns at once on failure, so showing the message below is the only
                // effect of a failed login.
                onLoggedIn(success);
                if (!success && msg != null) {
                    mMessage.post(() -> mMessage.setText(msg));
                }
            }

            @Override
            public void onNetworkError() {
                mMessage.post(() -> mMessage.setText(R.string.no_internet_connection));
            }
        });
    }

    void onLoggedIn(Boolean success) {
        // getView is null before the view exists and after it is destroyed, and then there is
        // nothing to post to.
        if (!Boolean.TRUE.equals(success) || getView() == null) {
            return;
        }
        // The work is posted onto the view's thread. isAdded is checked again because the fragment
        // can be detached before the posted task runs.
        getView().post(() -> {
            if (!isAdded()) {
                return;
            }
            final Nav nav = getNav();
            final Uri redirect = nav != null ? nav.getRedirect() : null;
            // A redirect whose string is empty counts as no redirect, so the screen just closes.
            if (redirect != null && !TextUtils.isEmpty(redirect.toString())) {
                ReplaceInfoUtil.post(new Nav(redirect));
            } else {
                getParentFragmentManager().popBackStack();
            }
        });
    }
}
