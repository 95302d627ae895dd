/*
 * Builds one intro page in code from the Intro kept in its arguments: picture, title, description
 * and an optional action button. A button click goes to the presenter, which receives the Intro
 * and the beacon listener when it is created. The title is set through replaceUserFullNameInTitle,
 * which the presenter can call again later.
 */
package com.pritelor.screen.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.util.ImageUtil;

/**
 * One intro page: picture, title (settings placeholders such as the user's name filled in),
 * text, and the page's action button, which runs the intro type's action.
 */
public class IntroFragment extends MVPAzimovFragmentImpl<IntroView, IntroPresenter> implements IntroView {

    private static final String ARG_INTRO = "intro";

    /**
     * Kept in a field, not in the arguments, so only newInstance or onAttach sets it.
     * createPresenter passes on whatever it holds at that time, which may be null.
     */
    private OnRequestBeaconPermissionsListener mOnRequestBeaconPermissions;
    private TextView mTitle;

    /**
     * The Intro goes into the arguments and so survives recreation; the listener set on the field
     * does not.
     */
    static IntroFragment newInstance(Intro intro, OnRequestBeaconPermissionsListener onRequestBeaconPermissions) {
        final IntroFragment fragment = new IntroFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_INTRO, intro);
        fragment.setArguments(args);
        fragment.mOnRequestBeaconPermissions = onRequestBeaconPermissions;
        return fragment;
    }

    private Intro getIntro() {
        // Returns null when no arguments were set, as for a fragment not made by newInstance.
        return getArguments() == null ? null : (Intro) getArguments().getSerializable(ARG_INTRO);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A page recreated from saved state asks its pager, as the listener the adapter gives does.
        if (mOnRequestBeaconPermissions == null && getParentFragment() instanceof IntroPagerFragment) {
            final IntroPagerFragment pager = (IntroPagerFragment) getParentFragment();
            mOnRequestBeaconPermissions = () -> pager.getPresenter().onRequestBeaconPermissions();
        }
    }

    @Override
    protected IntroView createView() {
        return this;
    }

    @Override
    protected IntroPresenter createPresenter() {
        return new IntroPresenter(getIntro(), mOnRequestBeaconPermissions);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        final ImageView picture = new ImageView(inflater.getContext());
        picture.setAdjustViewBounds(true);
        page.addView(picture);
        mTitle = new TextView(inflater.getContext());
        page.addView(mTitle);
        final TextView text = new TextView(inflater.getContext());
        page.addView(text);
        final Button action = new Button(inflater.getContext());
        page.addView(action);

        final Intro intro = getIntro();
        if (intro != null) {
            // The picture loads only when the intro has a URL; otherwise the ImageView stays
            // empty.
            if (!TextUtils.isEmpty(intro.picture_url())) {
                ImageUtil.PopulateImageView.with(picture, intro.picture_url()).run();
            }
            text.setText(intro.getDesc());
            // Pages without action text hide the button entirely, so no click can reach the
            // presenter.
            if (TextUtils.isEmpty(intro.getActionText())) {
                action.setVisibility(View.GONE);
            } else {
                action.setText(intro.getActionText());
                action.setOnClickListener(v -> getPresenter().takeAction(this, intro));
            }
        }
        // Also called here so the title shows as soon as the view exists. It needs mTitle, which
        // was just created.
        replaceUserFullNameInTitle();
        return page;
    }

    @Override
    public void replaceUserFullNameInTitle() {
        final Intro intro = getIntro();
        // mTitle is null before onCreateView, so an earlier call from the presenter does nothing.
        if (mTitle != null && intro != null) {
            mTitle.setText(Settings.formatString(intro.name()));
        }
    }
}
