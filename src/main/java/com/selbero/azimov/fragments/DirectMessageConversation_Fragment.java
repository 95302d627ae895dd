/*
 * Builds a message list and an input bar in code. A CursorAdapter shows each message as one line,
 * aligned to the end when the user sent it and to the start otherwise. Loader 0 queries the
 * messages exchanged with the attendee whose serial the Nav carries. It restarts after each send
 * and after every direct message sync event from the bus. Opening the screen flags that
 * conversation as read.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.squareup.otto.Subscribe;

/**
 * One direct message conversation (/messages, serial = the other attendee): the messages oldest
 * first, a field to write; Send stores the message and runs the direct message sync.
 */
public class DirectMessageConversation_Fragment extends AzimovFragmentImpl implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onViewCreated; its cursor comes only from the loader callbacks.
     */
    private CursorAdapter mAdapter;
    private EditText mInput;

    /**
     * The serial travels as a string in the Nav and is parsed back by getOtherAttendeeSerial.
     */
    public static void launch(long attendeeSerial) {
        final Nav nav = Nav.byClassName(DirectMessageConversation_Fragment.class);
        nav.setSerial(String.valueOf(attendeeSerial));
        ReplaceInfoUtil.post(nav);
    }

    /**
     * Returns -1 when there is no Nav, and passes -1 as the parse default for the Nav's serial.
     */
    private long getOtherAttendeeSerial() {
        final Nav nav = getNav();
        return nav == null ? -1 : MathUtil.parseLong(nav.getSerial(), -1L);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        // Always scrolling to the end keeps the newest message in view, since messages are listed
        // oldest first.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final LinearLayout bar = new LinearLayout(inflater.getContext());
        mInput = new EditText(inflater.getContext());
        mInput.setId(android.R.id.edit);
        bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button send = new Button(inflater.getContext());
        send.setId(android.R.id.button1);
        send.setText(R.string.send);
        send.setOnClickListener(v -> send());
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new CursorAdapter(requireContext(), null, 0) {
            @Override
            public View newView(android.content.Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            @Override
            public void bindView(View row, android.content.Context context, Cursor cursor) {
                final TextView text = (TextView) row;
                text.setText(cursor.getString(cursor.getColumnIndexOrThrow(DirectMessages.COL_MESSAGE)));
                // A sent flag of 1 marks a message written by the user, which is aligned to the
                // end.
                final boolean sent = cursor.getInt(cursor.getColumnIndexOrThrow(DirectMessages.COL_SENT)) == 1;
                text.setGravity(sent ? Gravity.END : Gravity.START);
            }
        };
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(mAdapter);
        // Registers this fragment on the bus so onMessagesSynced receives sync events.
        registerForBus();
        DirectMessages.flagAsRead((int) getOtherAttendeeSerial());
        // initLoader reuses an existing loader with id 0 rather than querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public CharSequence getTitle() {
        final long serial = getOtherAttendeeSerial();
        // Without a serial, the default title is kept.
        if (serial == -1) {
            return super.getTitle();
        }
        final Attendee attendee = new Attendee(serial);
        final String first = attendee.firstName(), last = attendee.lastName();
        // First "Ann" and last "Lee" give "Ann Lee". With only the first name the result is "Ann"
        // with no trailing space, and with neither it is "".
        return (first == null ? "" : first) + (first != null && last != null ? " " : "") + (last == null ? "" : last);
    }

    void send() {
        final String message = mInput.getText().toString().trim();
        // Input that is empty after trimming sends nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        DirectMessages.addDirectMessageSentFromUser((int) getOtherAttendeeSerial(), message);
        mInput.setText("");
        // Restarting the loader shows the stored message at once, without waiting for the sync.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        AttendeeMessagingApi.getInstance().syncDirectMessages(getApplicationContext());
    }

    @Subscribe
    public void onMessagesSynced(AttendeeMessagingApi.OnNewDirectMessagesSynced event) {
        // A sync event can arrive after the fragment is detached, when its loader manager is no
        // longer usable.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DirectMessages.getDirectMessagesByAttendee(getApplicationContext(), getOtherAttendeeSerial());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor is used because the loader owns the cursor and closes the old one itself.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
