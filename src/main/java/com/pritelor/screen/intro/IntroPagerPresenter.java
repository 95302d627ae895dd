/*
 * Drives the intro pager: loads intros for one page off the main thread, keeps the enabled subset
 * cut at the first mandatory intro plus the current index, and moves the view forward or finishes
 * it. Navigation runs over the Otto bus: page presenters and permission flows post
 * OnNextIntroPage, and onNextIntroPage either skips with the current list or rebuilds the enabled
 * list from all intros and advances by sort order. Push, microphone, location and Bluetooth
 * results are tracked to analytics, then advance the pager or start the next step of the beacon
 * permission chain. detachView unregisters from the bus and disposes the pending load.
 */
package com.pritelor.screen.intro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.bluetooth.BluetoothHelper;
import com.pritelor.core.location.BackgroundLocationHelper;
import com.pritelor.core.model.Product;
import com.pritelor.core.notifications.PushNotificationHelper;
import com.pritelor.core.permissions.MicrophonePermissionHelper;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.push.PushAppComponent;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class IntroPagerPresenter extends MvpPresenter<IntroPagerView> {

    /**
     * Static, so one helper is shared by all presenters; it reads its message through the
     * application context when the class is initialised.
     */
    public static final MicrophonePermissionHelper microphonePermissionHelper =
            new MicrophonePermissionHelper(1400, Controller.getContext().getString(R.string.error_message_microphone_required_webview));
    private static final String ARG_POSITION = "ARG_POSITION";

    private static final int BEACON_LOCATION_REQUEST_FG = 1010;
    private static final int PUSH_LOCATION_REQUEST_FG = 1011;
    /**
     * Not passed to any helper here; it is only compared against incoming request codes.
     */
    private static final int BEACON_LOCATION_REQUEST_BG = 2020;
    private static final int BLUETOOTH_REQUEST = 1212;
    /**
     * Push results are recognised by the first permission name, not by request code.
     */
    private static final String PUSH_POST_NOTIFICATION_TAG = Manifest.permission.POST_NOTIFICATIONS;

    private final Intro.IntroPage mPage;
    private final Context context = Controller.getContext();
    private final AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
    private final BackgroundLocationHelper beaconLocationHelper = new BackgroundLocationHelper(
            BEACON_LOCATION_REQUEST_FG,
            context.getString(R.string.error_message_location_required_bluetooth),
            context.getString(R.string.error_message_location_required_bluetooth_all_the_time),
            context.getString(R.string.error_message_location_required_bluetooth_x),
            context.getString(R.string.error_message_location_required_bluetooth_app_in_use)
    );
    private final BackgroundLocationHelper pushLocationHelper = new BackgroundLocationHelper(
            PUSH_LOCATION_REQUEST_FG,
            context.getString(R.string.error_message_location_require_push),
            context.getString(R.string.error_message_location_require_push_all_the_time),
            context.getString(R.string.error_message_location_require_push_x),
            context.getString(R.string.error_message_location_required_push_app_in_use)
    );
    private final PushNotificationHelper pushNotificationHelper = new PushNotificationHelper(
            1300,
            context.getString(R.string.error_message_push_notification)
    );
    private final BluetoothHelper beaconBtHelper = new BluetoothHelper(
            BLUETOOTH_REQUEST, context.getString(R.string.error_message_bluetooth_required_beacon)
    );
    private Disposable disposable;
    /**
     * Every intro from the last successful load, kept so onNextIntroPage can rebuild the enabled
     * list.
     */
    private List<Intro> mIntros = new ArrayList<>();
    /**
     * The list the view shows; positions and getMaxIndex refer to this list.
     */
    private List<Intro> mEnabledIntros = new ArrayList<>();
    private int mCurrentIndex = 0;

    IntroPagerPresenter(Intro.IntroPage page) {
        mPage = page;
    }

    void onSetInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key restores position 0.
            mCurrentIndex = savedInstanceState.getInt(ARG_POSITION, 0);
        }
    }

    @Override
    public void attachView(IntroPagerView view) {
        super.attachView(view);

        // Registration is what lets onNextIntroPage receive events; detachView undoes it.
        BusProvider.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        BusProvider.unregister(this);

        if (disposable != null) {
            // Disposing stops a load still in flight from delivering after detach.
            disposable.dispose();
        }
    }

    void setSelectedIndex(int selectedIndex) {
        mCurrentIndex = selectedIndex;
    }

    /**
     * An index at or past size() is clamped to the last position; an index of 0 is left as is. An
     * empty list gives -1 when the index exceeds 0.
     */
    int getCurrentIndex() {
        if (mCurrentIndex > 0 && mCurrentIndex >= mEnabledIntros.size()) {
            mCurrentIndex = mEnabledIntros.size() - 1;
        }
        return mCurrentIndex;
    }

    /**
     * One less than the size, so an empty list gives -1.
     */
    int getMaxIndex() {
        if (mEnabledIntros != null) {
            return mEnabledIntros.size() - 1;
        }
        return 0;
    }

    void skipToNextIntroPage() {
        nextIntroPage(mEnabledIntros);
    }

    /**
     * Maps the current position into enabledIntros by sort order, because that list may differ
     * from mEnabledIntros. Example: current sort order 20 and new orders [10, 20, 30] match at i =
     * 1, giving position 2; new orders [10, 30] stop at 30 > 20, giving position 1.
     */
    private void nextIntroPage(List<Intro> enabledIntros) {
        final IntroPagerView view = getView();
        if (view == null) {
            return;
        }

        int newPosition = 0;
        if (mEnabledIntros != null && !mEnabledIntros.isEmpty() && enabledIntros != null) {
            int index = getCurrentIndex();
            if (index < mEnabledIntros.size()) {
                Intro intro = mEnabledIntros.get(index);
                // The intro being left is marked shown before the move.
                intro.setHasBeenShown();
                int currentSortOrder = intro.getSortOrder();

                // find the position following the current intro in the new list
                for (int i = 0; i < enabledIntros.size(); i++) {
                    int sortOrder = enabledIntros.get(i).getSortOrder();
                    if (currentSortOrder == sortOrder) {
                        newPosition = i + 1;
                        break;
                    }
                    if (sortOrder > currentSortOrder) {
                        newPosition = i;
                        break;
                    }
                }
            }
        }

        // Replaced before getMaxIndex so the bound comes from the new list.
        mEnabledIntros = enabledIntros;

        // Example: a new list of three gives max index 2; a new position of 3 marks every intro
        // shown and finishes the screen.
        if (newPosition > getMaxIndex()) {
            for (Intro intro : mEnabledIntros) {
                intro.setHasBeenShown();
            }

            view.done();
        } else {
            // The index is set before setCurrentItem, whose button updates read it through
            // isIntroMandatory.
            mCurrentIndex = newPosition;
            view.setCurrentItem(newPosition);
        }
    }

    void skipToLast() {
        IntroPagerView view = getView();
        if (view != null && mEnabledIntros != null) {
            // mCurrentIndex is not set here; the pager's page callback in the fragment reports the
            // new position through setSelectedIndex.
            view.setCurrentItem(getMaxIndex());
        }
    }

    boolean isIntroMandatory() {
        // True only when the list is non-empty and the intro at the clamped current index is
        // mandatory.
        return !(mEnabledIntros == null || mEnabledIntros.isEmpty() || !mEnabledIntros.get(getCurrentIndex()).isMandatory());
    }

    void loadIntros() {
        // With a null page nothing loads, so setData is never called.
        if (mPage != null) {
            // getIntrosForPage is evaluated on io; results are delivered on the main thread.
            disposable = Observable.fromCallable(() -> Intro.getIntrosForPage(mPage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(intros -> {
                                // enabled intros up to and including the first mandatory one
                                List<Intro> enabledIntros = getEnabledIntros(intros);

                                IntroPagerView view = getView();
                                // Results that arrive with no view attached are dropped, and
                                // neither list is updated.
                                if (view != null) {
                                    mIntros = intros;
                                    mEnabledIntros = enabledIntros;
                                    view.setData(mEnabledIntros);
                                }
                            },
                            e -> {
                                IntroPagerView view = getView();
                                if (view != null) {
                                    // On error the view gets an empty list, while mIntros and
                                    // mEnabledIntros keep their earlier values.
                                    view.setData(Collections.emptyList());
                                }
                            });
        }
    }

    /**
     * Example: [A enabled, B disabled, C enabled and mandatory, D enabled] gives [A, C]; a
     * mandatory intro of a disabled type is skipped and does not stop the scan.
     */
    private List<Intro> getEnabledIntros(List<Intro> intros) {
        List<Intro> list = new ArrayList<>();
        for (int i = 0; i < intros.size(); i++) {
            Intro intro = intros.get(i);
            if (intro.getIntroType().isEnabled()) {
                list.add(intro);
                if (intro.isMandatory()) {
                    return list;
                }
            }
        }

        return list;
    }

    @Subscribe
    public void onNextIntroPage(OnNextIntroPage event) {
        IntroPagerView view = getView();
        if (view == null) {
            return;
        }

        // Skipped events advance through the current list without rebuilding it from mIntros.
        if (event.getSkipped()) {
            skipToNextIntroPage();
            return;
        }

        List<Intro> enabledIntros = getEnabledIntros(mIntros);
        // The view gets the rebuilt list first, so the adapter holds it when nextIntroPage moves
        // the pager.
        view.setData(enabledIntros);

        nextIntroPage(enabledIntros);
    }

    private void handlePushPermissionCase() {
        // Copies the current notification permission state into the push service's user-enabled
        // flag.
        Product.getInstance().getAppComponent(PushAppComponent.class).getService().setUserEnabled(pushNotificationHelper.hasEnabledPermission());
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IntroPagerView view = getView();
        Fragment fragment = null;
        FragmentActivity activity = null;
        if (view instanceof Fragment) {
            fragment = (Fragment) view;
            activity = fragment.getActivity();
        }
        if (fragment == null || activity == null) {
            // don't handle permission results if not attached to activity
            return;
        }

        // POST NOTIFICATIONS PERMISSIONS
        if (permissions.length > 0 && PUSH_POST_NOTIFICATION_TAG.equals(permissions[0])) {
            // A null callback value neither tracks nor advances; the return skips the location
            // handling below.
            pushNotificationHelper.hasEnabledPermission(pushAllowed -> {
                if (pushAllowed != null) {
                    handlePushPermissionCase();

                    final String action = pushAllowed ? "allow" : "disallow";
                    IntroScreenTrackEvent introScreenTrackEvent = new IntroScreenTrackEvent("push_notifications.v1", action, "push_intro", mEnabledIntros.get(getCurrentIndex()).name());
                    analyticsComponent.getAnalyticsTrackUseCase().track(introScreenTrackEvent, trackFailure -> trackFailure);
                    goToNextIntroPage();
                }
            });
            return;
        }

        // MIC PERMISSIONS
        if (permissions.length > 0 && Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
            // Unlike the push branch this one does not return, so the location checks below still
            // run for the same result.
            microphonePermissionHelper.hasEnabledPermission(microphoneAllowed -> {
                if (microphoneAllowed != null) {
                    String action = microphoneAllowed ? "allow" : "disallow";
                    IntroScreenTrackEvent introScreenTrackEvent = new IntroScreenTrackEvent("intro_screen_microphone_permissions.v1", action, "microphone_intro", mEnabledIntros.get(getCurrentIndex()).name());
                    analyticsComponent.getAnalyticsTrackUseCase().track(introScreenTrackEvent, trackFailure -> trackFailure);
                    goToNextIntroPage();
                }
            });
        }


        // LOCATION PERMISSION
        // hook push location result first
        Boolean result = pushLocationHelper.onRequestPermissionsResult(fragment, requestCode, grantResults, null);
        if (result != null) {
            if (result) {
                goToNextIntroPage();
            }

            return;
        }

        if (requestCode == BEACON_LOCATION_REQUEST_FG) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            String event = hasPermission ? "allow_while_using" : "disallow";
            if (hasPermission) {
                // A foreground grant goes on to the beacon helper's enable flow; a denial is
                // tracked and the pager advances.
                beaconLocationHelper.enable(fragment, null);
            } else {
                IntroScreenTrackEvent introScreenTrackEvent = new IntroScreenTrackEvent("intro_screen_location_permissions.v1", event, "location_intro", mEnabledIntros.get(getCurrentIndex()).name());
                analyticsComponent.getAnalyticsTrackUseCase().track(introScreenTrackEvent, trackFailure -> trackFailure);
                goToNextIntroPage();
            }
            return;
        } else if (requestCode == BEACON_LOCATION_REQUEST_BG) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Tracked whether granted or not; a grant advances only once beacons report enabled.
            String event = hasPermission ? "allow_all_time" : "allow_while_using";

            IntroScreenTrackEvent introScreenTrackEvent = new IntroScreenTrackEvent("intro_screen_location_permissions.v1", event, "location_intro", mEnabledIntros.get(getCurrentIndex()).name());
            analyticsComponent.getAnalyticsTrackUseCase().track(introScreenTrackEvent, trackFailure -> trackFailure);

            if (hasPermission) {
                enableBeaconsAndContinue(activity);
            } else {
                goToNextIntroPage();
            }

            return;
        }

        // BLUETOOTH PERMISSION
        if (requestCode == BLUETOOTH_REQUEST) {
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            String bluetoothAction = hasPermission ? "allow" : "disallow";
            IntroScreenTrackEvent introScreenTrackEvent = new IntroScreenTrackEvent("intro_screen_bluetooth_permissions.v1", bluetoothAction, "bluetooth_intro", mEnabledIntros.get(getCurrentIndex()).name());
            analyticsComponent.getAnalyticsTrackUseCase().track(introScreenTrackEvent, trackFailure -> trackFailure);
            if (hasPermission) {
                // With Bluetooth granted, beacons are enabled only if both location levels are
                // present; otherwise the location request starts.
                if (beaconLocationHelper.hasMinimumPermission()
                        && beaconLocationHelper.bgLocationPermissionEnabled()) {
                    enableBeaconsAndContinue(activity);
                } else {
                    beaconLocationHelper.enable(fragment, null);
                }
            } else {
                goToNextIntroPage();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, FragmentActivity activity) {
        // Result codes 34 and REQUEST_ENABLE_BT come from flows started outside this class. OK on
        // 34 enables beacons; cancel on REQUEST_ENABLE_BT moves on.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                enableBeaconsAndContinue(activity);
            }
        } else if (requestCode == Util.REQUEST_ENABLE_BT) {
            Util.onBluetoothRequestResult(resultCode);
            // Only a cancel advances here; other result codes leave the pager on its page.
            if (resultCode == Activity.RESULT_CANCELED) {
                goToNextIntroPage();
            }
        }
    }

    private void enableBeaconsAndContinue(FragmentActivity activity) {
        Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager()
                .setUserEnabled(activity, true, enabled -> {
                    // A false result leaves the pager on the current page.
                    if (enabled) {
                        goToNextIntroPage();
                    }
                });
    }

    private void goToNextIntroPage() {
        // Goes through the bus so onNextIntroPage rebuilds the enabled list before advancing.
        BusProvider.post(new OnNextIntroPage(false));
    }

    /**
     * Checks in order: with both minimum permissions it enables beacons or first asks for
     * background location; otherwise Bluetooth is requested before location.
     */
    public void onRequestBeaconPermissions() {
        IntroPagerView view = getView();
        Fragment fragment = null;
        FragmentActivity activity = null;
        if (view instanceof Fragment) {
            fragment = (Fragment) view;
            activity = fragment.getActivity();
        }

        if (fragment == null || activity == null) {
            // nothing to request if not attached to activity
            return;
        }

        if (beaconLocationHelper.hasMinimumPermission() && beaconBtHelper.hasMinimumPermission()) {
            if (beaconLocationHelper.bgLocationPermissionEnabled()) {
                enableBeaconsAndContinue(activity);
            } else {
                final FragmentActivity finalActivity = activity;
                beaconLocationHelper.enable(fragment, enabledBeacons -> enableBeaconsAndContinue(finalActivity));
            }

            return;
        }

        if (!beaconBtHelper.hasMinimumPermission()) {
            beaconBtHelper.enable(fragment, res -> {
                // Only an explicit FALSE advances; other values wait for the permission result
                // handled in onRequestPermissionsResult.
                if (Boolean.FALSE.equals(res)) {
                    goToNextIntroPage();
                }
            });
        } else if (!beaconLocationHelper.hasMinimumPermission()) {
            // No callback; the outcome returns through onRequestPermissionsResult with
            // BEACON_LOCATION_REQUEST_FG.
            beaconLocationHelper.enable(fragment, null);
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null) {
            // Stored as an autoboxed Integer, which getInt reads back in onSetInstanceState.
            outState.putSerializable(ARG_POSITION, mCurrentIndex);
        }
    }
}
