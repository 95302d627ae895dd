/*
 * Builds a vertical form in code with one text field per entry of KEYS, a button and a message
 * line. The button sends the trimmed values to the attendee API as key/value fields. The API's
 * reply is moved onto the UI thread through the message view. On success the parent manager's back
 * stack is popped; otherwise a failure text is shown.
 */
package com.pritelor.screen.createaccount;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an attendee account (/create_account): first name, last name, email and password go
 * to the attendee API; the screen closes once the account is made, else says it failed.
 */
public class CreateAccountFragment extends AzimovFragmentImpl {

    /**
     * KEYS and HINTS are parallel arrays: index i gives a field's server key and its hint. Both
     * must keep the same length and order.
     */
    private static final String[] KEYS = {"first_name", "last_name", "email", "password"};
    private static final int[] HINTS = {R.string.create_account_first_name, R.string.create_account_last_name,
            R.string.create_account_email, R.string.login_password};

    /**
     * Holds the fields in KEYS order, so create reads field i as the value for KEYS[i].
     */
    private final List<EditText> mFields = new ArrayList<>();
    private TextView mMessage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // onCreateView runs again when the view is recreated. Without clearing, create would read
        // the old view's fields at indices 0 to 3.
        mFields.clear();
        for (int i = 0; i < KEYS.length; i++) {
            final EditText field = new EditText(inflater.getContext());
            field.setHint(HINTS[i]);
            if ("password".equals(KEYS[i])) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if ("email".equals(KEYS[i])) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            mFields.add(field);
            root.addView(field);
        }
        final Button create = new Button(inflater.getContext());
        create.setText(R.string.create_account);
        create.setOnClickListener(v -> create());
        root.addView(create);
        mMessage = new TextView(inflater.getContext());
        root.addView(mMessage);
        return root;
    }

    void create() {
        final List<CreateAccountField> fields = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            // Every value is trimmed, the password included.
            fields.add(new CreateAccountField(KEYS[i], mFields.get(i).getText().toString().trim()));
        }
        AttendeeApi.getInstance().createAttendeeAccount(fields, success -> mMessage.post(() -> {
            // The reply can arrive after the fragment was removed, and getParentFragmentManager
            // throws when the fragment is not attached.
            if (!isAdded()) {
                return;
            }
            if (Boolean.TRUE.equals(success)) {
                getParentFragmentManager().popBackStack();
            } else {
                mMessage.setText(R.string.create_account_failed);
            }
        }));
    }
}
