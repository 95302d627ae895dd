/*
 * Builds a form in code: a message box at least three lines tall, an anonymity checkbox and a send
 * button. Pressing send trims the text and checks that the screen's Nav names a stream serial and
 * that the text is non-empty. Only then does it hand the message to SessionLiveStreamMessages as a
 * MESSAGE with the checkbox state and pop this screen off the back stack. Otherwise nothing
 * happens and the screen stays open.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.Nav;

/**
 * Writes a message to a session's live stream (/session_live_stream_compose, serial = the
 * stream): the message, optionally anonymous, is kept for the stream sync and the screen closes.
 */
public class SessionLiveStreamComposer_F extends AzimovFragmentImpl {

    /**
     * Both views are set in onCreateView and read by send, which only the button can trigger once
     * they exist.
     */
    private EditText mMessage;
    private CheckBox mAnonymous;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mMessage = new EditText(inflater.getContext());
        // Views with ids save their state, so the typed text and the checked box survive when the
        // fragment is recreated.
        mMessage.setId(android.R.id.edit);
        mMessage.setMinLines(3);
        root.addView(mMessage);
        mAnonymous = new CheckBox(inflater.getContext());
        mAnonymous.setId(android.R.id.checkbox);
        mAnonymous.setText(R.string.live_stream_anonymous);
        root.addView(mAnonymous);
        final Button send = new Button(inflater.getContext());
        send.setId(android.R.id.button1);
        send.setText(R.string.send);
        send.setOnClickListener(v -> send());
        root.addView(send);
        return root;
    }

    void send() {
        final Nav nav = getNav();
        // Trimming first means a message of only spaces counts as empty and is not sent, and
        // surrounding spaces never reach the stream.
        final String text = mMessage.getText().toString().trim();
        if (nav == null || nav.getSerial() == null || TextUtils.isEmpty(text)) {
            return;
        }
        SessionLiveStreamMessages.addStreamMessageSentFromUser(nav.getSerial(), text,
                SessionLiveStreamMessages.StreamType.MESSAGE, null, mAnonymous.isChecked());
        // The screen closes only after the message was handed over; the early return above leaves
        // it open.
        getParentFragmentManager().popBackStack();
    }
}
