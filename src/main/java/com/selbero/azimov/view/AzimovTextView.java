package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.CustomFont;

/**
 * The app's text view: a TextView in the event's custom font.
 */
public class AzimovTextView extends AppCompatTextView {

    public AzimovTextView(Context context) {
        this(context, null);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.getInstance(context).applyFont(this);
    }
}
