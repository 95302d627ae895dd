/*
 * Applies the CustomFont font in all three constructors, so the button gets the font whether it is
 * built in code or inflated from XML, with or without a default style attribute.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.util.CustomFont;

/**
 * The app's button: it shows in the event's custom font.
 */
public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context) {
        super(context);
        CustomFont.getInstance(context).applyFont(this);
    }

    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.getInstance(context).applyFont(this);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFont.getInstance(context).applyFont(this);
    }
}
