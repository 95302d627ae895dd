/*
 * Uses the image view's selected state to stand for the object's favorite flag.
 * initInBackgroundFavoriteViewWith stores the object, reads its flag on the disk thread and posts
 * setSelected back to the view's thread. A click flips the selected state at once and then writes
 * the change through the object.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.ThreadManager;

/**
 * The favorite star of a row: shows whether the object is a favorite and toggles it on a click. The
 * state is read off the main thread.
 */
public class FavoriteView extends AppCompatImageView {

    private DataObject mObject;
    private int mSeparatorColor;
    private boolean mShowSeparator;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this::toggle);
    }

    public void initInBackgroundFavoriteViewWith(DataObject object, String iconName, FragmentActivity activity) {
        initInBackgroundFavoriteViewWith(object, iconName, activity, false);
    }

    public void initInBackgroundFavoriteViewWith(DataObject object, String iconName, FragmentActivity activity, boolean showSeparator) {
        mObject = object;
        mShowSeparator = showSeparator;
        // isFavorite runs off the UI thread; post() brings the result back to the view's thread
        // before touching its state.
        ThreadManager.disk().run(() -> {
            boolean favorite = object.isFavorite();
            post(() -> setSelected(favorite));
        });
    }

    public void setSeparatorColor(int color) {
        mSeparatorColor = color;
    }

    public void showSeparator(boolean show) {
        mShowSeparator = show;
    }

    private void toggle(View view) {
        // Taps before any object is bound are ignored.
        if (mObject == null) return;
        // The new value comes from the current selected state, so the star changes before the
        // object's favorite is stored or removed.
        boolean favorite = !isSelected();
        setSelected(favorite);
        if (favorite) mObject.setFavorite(getContext());
        else mObject.removeFavorite(getContext());
    }
}
