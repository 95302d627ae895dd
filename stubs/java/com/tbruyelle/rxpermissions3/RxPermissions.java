/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served only by JitPack): asks
 * Android for runtime permissions from a FragmentActivity through a small headless fragment and
 * gives the answers as Observables. Only the members the app calls are here.
 */
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Map;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity mActivity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mActivity = activity;
    }

    /** Whether Android says a reason should be shown before asking for any of the permissions. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    /** Asks for the permissions not granted yet; true once all of them are granted. */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.ask(permissions);
    }

    /** Headless fragment that runs the system permission request. */
    public static class RequestFragment extends Fragment {

        private PublishSubject<Boolean> mAnswer;

        private final ActivityResultLauncher<String[]> mLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        Observable<Boolean> ask(String[] permissions) {
            mAnswer = PublishSubject.create();
            mLauncher.launch(permissions);
            return mAnswer;
        }

        private void onResult(Map<String, Boolean> results) {
            boolean all = !results.isEmpty();
            for (Boolean granted : results.values()) {
                all &= Boolean.TRUE.equals(granted);
            }
            if (mAnswer != null) {
                mAnswer.onNext(all);
                mAnswer.onComplete();
            }
        }
    }
}
