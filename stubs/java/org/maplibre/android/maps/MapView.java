/*
 * Stand-in for MapLibre Android (org.maplibre.gl:android-sdk), whose renderer needs its native
 * library, which cannot load here: only the members the SDK calls, holding their state.
 */
package org.maplibre.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map's view: a plain container; it draws nothing. */
public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
