package com.pritelor.core.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

/**
 * A screen with a presenter: the presenter is made with the screen and has the view attached
 * while the screen's view exists.
 */
public abstract class MVPAzimovFragmentImpl<V, P extends MvpPresenter<V>> extends AzimovFragmentImpl {

    private P mPresenter;

    protected abstract V createView();

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.attachView(createView());
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        super.onDestroyView();
    }
}
