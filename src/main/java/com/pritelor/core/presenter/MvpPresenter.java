package com.pritelor.core.presenter;

import java.lang.ref.WeakReference;

/**
 * A presenter of a screen: it works on its view while the view is attached.
 */
public abstract class MvpPresenter<V> {

    private WeakReference<V> mView;

    public void attachView(V view) {
        mView = new WeakReference<>(view);
    }

    public void detachView() {
        mView = null;
    }

    /** The attached view, null when none is. */
    public V getView() {
        return mView == null ? null : mView.get();
    }
}
