/*
 * Shows a centre-cropped image that closes itself. onViewCreated loads the Nav's image, makes a
 * tap close the screen, and schedules the same close on a main-thread handler after durationSecs
 * seconds. close() cancels the pending runnable and pops the back stack only while attached.
 * onDestroyView also cancels it, so the timer cannot fire after the view is gone.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pritelor.config.INFO;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;

/**
 * A full-screen picture shown between screens (/interstitial_image): the Nav's picture, closed on
 * a tap or after the Nav's duration (else the app's interstitial duration).
 */
public class Interstitial_Image_Fragment extends AzimovFragmentImpl {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the close that was posted.
     */
    private final Runnable mClose = this::close;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        if (nav != null && nav.getInterstitialImageUri() != null) {
            ImageUtil.PopulateImageView.with((ImageView) view, nav.getInterstitialImageUri()).run();
        }
        view.setOnClickListener(v -> close());
        // Seconds are turned into milliseconds, e.g. 5 seconds posts the close 5000 ms later.
        mHandler.postDelayed(mClose, durationSecs(nav) * 1000L);
    }

    static int durationSecs(Nav nav) {
        final int fromNav = nav != null ? nav.getInterstitialDuration() : 0;
        // A positive Nav duration wins; a duration of 0, a negative one or no Nav falls back to
        // the app setting, e.g. 5 gives 5, while 0 gives INFO.interstitialDurationSecs().
        return fromNav > 0 ? fromNav : INFO.interstitialDurationSecs();
    }

    void close() {
        // Cancelling first keeps a tap followed by the timeout from popping the back stack twice.
        mHandler.removeCallbacks(mClose);
        // Once detached there is no parent fragment manager to pop.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mClose);
        super.onDestroyView();
    }
}
