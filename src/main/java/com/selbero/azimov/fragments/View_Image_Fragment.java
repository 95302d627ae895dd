/*
 * Shows one image scaled to fit inside the view while keeping its aspect ratio. imageUrl chooses
 * the Nav's image URL, or its target URL when the image URL is null or empty. With no URL, nothing
 * loads and no tap is wired. A tap builds a Nav for ZoomImage_Fragment with that URL and posts it
 * through ReplaceInfoUtil.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;

/**
 * Shows one picture (/view_image): the Nav's image URL, else its target URL; a tap opens it
 * zoomable (/zoom_image).
 */
public class View_Image_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView image = new ImageView(inflater.getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a final local so the click listener can capture it.
        final String url = imageUrl(getNav());
        if (url == null) {
            return;
        }
        ImageUtil.PopulateImageView.with((ImageView) view, url).run();
        view.setOnClickListener(v -> {
            final Nav zoom = Nav.byClassName(ZoomImage_Fragment.class);
            zoom.setImageUrl(url);
            com.selbero.azimov.util.ReplaceInfoUtil.post(zoom);
        });
    }

    /**
     * Shared with ZoomImage_Fragment so both screens pick the same picture. It returns null for a
     * null Nav and passes the target URL through even when that is null or empty.
     */
    static String imageUrl(Nav nav) {
        if (nav == null) {
            return null;
        }
        return !TextUtils.isEmpty(nav.getImageUrl()) ? nav.getImageUrl() : nav.getTargetUrl();
    }
}
