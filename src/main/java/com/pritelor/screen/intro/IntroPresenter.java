/*
 * Backs one intro page: holds its Intro and the beacon-permission callback from the pager, runs
 * the intro type's action, and posts OnNextIntroPage events that the pager presenter consumes over
 * the Otto bus. While attached it also reacts to attendee login.
 */
package com.pritelor.screen.intro;

import androidx.fragment.app.Fragment;

import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;

class IntroPresenter extends MvpPresenter<IntroView> {

    private final Intro mIntro;
    private final OnRequestBeaconPermissionsListener onRequestBeaconPermissions;

    IntroPresenter(Intro intro, OnRequestBeaconPermissionsListener onRequestBeaconPermissions) {
        mIntro = intro;
        this.onRequestBeaconPermissions = onRequestBeaconPermissions;
    }

    public Intro getIntro() {
        return mIntro;
    }

    @Override
    public void attachView(IntroView view) {
        super.attachView(view);
        BusProvider.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        BusProvider.unregister(this);
    }

    void takeAction(Fragment fragment, Intro intro) {
        // Acts on the intro passed in, not on mIntro, and hands the type the pager's
        // beacon-permission callback.
        intro.getIntroType().takeAction(fragment, onRequestBeaconPermissions);
    }

    void skipToNextIntroPage() {
        // true makes the pager presenter advance through its current list without rebuilding it.
        BusProvider.post(new OnNextIntroPage(true));
    }

    void goToNextIntroPage() {
        BusProvider.post(new OnNextIntroPage(false));
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin response) {
        // A login-type page advances on login; any other page, or a null intro, refreshes the
        // user's name in its title.
        if (mIntro != null && mIntro.getIntroType() == IntroType.Companion.getLOGIN_TYPE()) {
            // on login we need to skip intro
            goToNextIntroPage();
        } else {
            IntroView view = getView();
            if (view != null) {
                view.replaceUserFullNameInTitle();
            }
        }
    }
}
