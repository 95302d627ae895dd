package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * An advertising banner: its picture and the link a tap opens.
 */
public interface IBanner {

    long serial();

    String name();

    String url_link();

    String pictureUrl();

    String altText();

    void loadPicture(Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener);

    /** The kind of banner, as the click tracking names it. */
    String getTypeName();
}
