/*
 * Plays the Nav's video in a VideoView that fills the screen, and pops the back stack when
 * playback completes or the view is tapped.
 */
package com.selbero.azimov.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.selbero.azimov.pojo.Nav;

/**
 * A full-screen video shown between screens (/interstitial_video): the Nav's video plays once and
 * the screen closes at its end or on a tap.
 */
public class Interstitial_Video_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new VideoView(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final VideoView video = (VideoView) view;
        final Nav nav = getNav();
        // Listeners are set before the uri, so a very short video still reaches close() on
        // completion.
        video.setOnCompletionListener(mp -> close());
        video.setOnClickListener(v -> close());
        // Without a video uri nothing plays and only a tap closes the screen.
        if (nav != null && nav.getInterstitialVideoUri() != null) {
            video.setVideoURI(Uri.parse(nav.getInterstitialVideoUri()));
            video.start();
        }
    }

    void close() {
        // Completion or a tap can arrive after the fragment has left its manager; then nothing is
        // popped.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
