/*
 * Builds its view as a bare ListView with the id android.R.id.list. Once the view exists, it calls
 * initDataset so the subclass can attach an adapter and start loading. getListView and
 * setListAdapter need onCreateView to have run first, since mListView is null before then.
 * ObjectRowAdapter binds cursor rows into the row_2lines layout, and subclasses choose the title
 * and, optionally, the subtitle.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.R;

/**
 * A screen made of one list; subclasses fill it in {@link #initDataset()}.
 */
public abstract class AzimovList_F extends AzimovFragmentImpl {

    private ListView mListView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        mListView.setId(android.R.id.list);
        return mListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDataset runs for each new view, after onCreateView has set mListView, so subclasses
        // can use the list inside it.
        initDataset();
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    protected abstract void initDataset();

    /**
     * Rows of an object list: the object's serial in the row tag, its name and a subtitle, read
     * by the screen from the cursor row.
     */
    protected abstract static class ObjectRowAdapter extends CursorAdapter {

        private final View.OnClickListener mOnClickListener;

        protected ObjectRowAdapter(Context context, View.OnClickListener onClickListener) {
            // Flags 0 turn off auto-requery and content-observer registration. The adapter starts
            // with no cursor, and rows appear when a loader swaps one in.
            super(context, null, 0);
            mOnClickListener = onClickListener;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.row_2lines, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The serial is read first so that the title and subtitle overrides can use it.
            final long serial = serial(cursor);
            ((TextView) view.findViewById(R.id.title)).setText(title(cursor, serial));
            final TextView subtitle = view.findViewById(R.id.subtitle);
            final String sub = subtitle(cursor, serial);
            subtitle.setText(sub);
            // A null or empty subtitle hides its view, so such a row shows only the title.
            subtitle.setVisibility(sub == null || sub.isEmpty() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
            // The serial is stored boxed as a Long; click listeners read it back from the view's
            // tag.
            view.setTag(serial);
            view.setOnClickListener(mOnClickListener);
        }

        protected long serial(Cursor cursor) {
            // Rows need an _id column; getColumnIndexOrThrow fails when the cursor lacks one.
            return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }

        protected abstract String title(Cursor cursor, long serial);

        protected String subtitle(Cursor cursor, long serial) {
            return null;
        }
    }
}
