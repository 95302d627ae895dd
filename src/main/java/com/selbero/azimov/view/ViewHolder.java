package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * A list row's views by id (looked up once), and the id of the row's object.
 */
public class ViewHolder {

    private final View mView;
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mId;

    public ViewHolder(View view) {
        mView = view;
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
