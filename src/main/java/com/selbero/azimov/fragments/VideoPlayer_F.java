/*
 * Plays a video in a VideoView that is the whole screen, with a MediaController for play, pause
 * and seek. Playback starts only when the Nav has a target URL; otherwise the player stays empty.
 */
package com.selbero.azimov.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.selbero.azimov.pojo.Nav;

/**
 * Plays the video at the Nav's target URL (/video) with the platform's player controls.
 */
public class VideoPlayer_F extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new VideoView(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView returns the VideoView itself, so this cast holds.
        final VideoView video = (VideoView) view;
        final MediaController controls = new MediaController(requireContext());
        // Anchoring shows the controls over the video view.
        controls.setAnchorView(video);
        video.setMediaController(controls);
        final Nav nav = getNav();
        if (nav != null && nav.getTargetUrl() != null) {
            video.setVideoURI(Uri.parse(nav.getTargetUrl()));
            video.start();
        }
    }
}
