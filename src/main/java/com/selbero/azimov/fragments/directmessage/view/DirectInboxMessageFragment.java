/*
 * Lists conversations from DirectMessages.getDirectMessagesInbox, one row per other attendee. The
 * adapter takes each row's serial from column 1, titles the row with that attendee's name read
 * through Attendee, and shows column 2 as the subtitle. A click opens the conversation for the
 * serial the row view holds as its tag. The loader restarts on every resume, so new or read
 * messages show when the user returns.
 */
package com.selbero.azimov.fragments.directmessage.view;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.userData.DirectMessages;

/**
 * The direct message inbox (/inbox): one row per attendee the user wrote with, newest
 * conversation first, with its last message; a row opens the conversation.
 */
public class DirectInboxMessageFragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;

    @Override
    protected void initDataset() {
        mAdapter = new ObjectRowAdapter(requireContext(), v -> DirectMessageConversation_Fragment.launch((Long) v.getTag())) {
            @Override
            protected long serial(Cursor cursor) {
                // Column 1 holds the other attendee's serial, so the title and the click refer to
                // that attendee, not to the message row.
                return cursor.getLong(1);
            }

            @Override
            protected String title(Cursor cursor, long serial) {
                final Attendee attendee = new Attendee(serial);
                final String first = attendee.firstName(), last = attendee.lastName();
                // A space is inserted only when both names exist; the title is empty when neither
                // does.
                return (first == null ? "" : first) + (first != null && last != null ? " " : "") + (last == null ? "" : last);
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                return cursor.getString(2);
            }
        };
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier result and queries again, where initLoader would hand
        // back the cached cursor.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DirectMessages.getDirectMessagesInbox(getApplicationContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
