/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (com.commonsware.cwac:merge), which no Maven
 * registry serves: one ListAdapter showing, in order, the views and adapters added to it. Only
 * the members the app calls (addView, addAdapter) and the ListAdapter contract are here; as in the
 * library, addView(view, enabled) says whether the row is enabled (selectable), addView(view) adds it disabled.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class MergeAdapter extends BaseAdapter {

    /** The pieces: a ListAdapter, or a single View shown as one row. */
    private final List<Object> mPieces = new ArrayList<>();

    /** The single views added as enabled (selectable) rows. */
    private final Set<View> mEnabledViews = Collections.newSetFromMap(new IdentityHashMap<>());

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** Adds a single view as a disabled (not selectable) row. */
    public void addView(View view) {
        addView(view, false);
    }

    /** Adds a single view as a row; enabled says whether the list treats it as selectable. */
    public void addView(View view, boolean enabled) {
        mPieces.add(view);
        if (enabled) mEnabledViews.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : mPieces) {
            count += piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Object piece : mPieces) {
            final int size = piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
            if (position < size) {
                return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(position) : piece;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (Object piece : mPieces) {
            final int size = piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
            if (position < size) {
                return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(position) : -1;
            }
            position -= size;
        }
        return -1;
    }

    /** Each adapter's view types are kept apart; single views are never recycled. */
    @Override
    public int getViewTypeCount() {
        int types = 1;
        for (Object piece : mPieces) {
            if (piece instanceof ListAdapter) types += ((ListAdapter) piece).getViewTypeCount();
        }
        return types;
    }

    @Override
    public int getItemViewType(int position) {
        int base = 1;
        for (Object piece : mPieces) {
            if (piece instanceof ListAdapter) {
                final ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    final int type = adapter.getItemViewType(position);
                    return type < 0 ? type : base + type;
                }
                position -= adapter.getCount();
                base += adapter.getViewTypeCount();
            } else {
                if (position == 0) return IGNORE_ITEM_VIEW_TYPE;
                position--;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Object piece : mPieces) {
            final int size = piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
            if (position < size) {
                return piece instanceof ListAdapter ? ((ListAdapter) piece).isEnabled(position) : mEnabledViews.contains(piece);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Object piece : mPieces) {
            if (piece instanceof ListAdapter) {
                final ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) return adapter.getView(position, convertView, parent);
                position -= adapter.getCount();
            } else {
                if (position == 0) return (View) piece;
                position--;
            }
        }
        return null;
    }
}
