package com.selbero.azimov.view;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * A video tile: plays the video at a URL, muted and looping, once it is prepared.
 */
public class AzimovVideoView extends VideoView {

    public AzimovVideoView(Context context) {
        super(context);
    }

    public void setVideo(String url) {
        if (url == null || url.isEmpty()) return;
        setOnPreparedListener(player -> {
            player.setVolume(0f, 0f);
            player.setLooping(true);
            start();
        });
        setVideoURI(Uri.parse(url));
    }
}
