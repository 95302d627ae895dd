package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.util.CustomFont;

/**
 * The app's radio button: it shows in the event's custom font.
 */
public class AzimovRadioButton extends AppCompatRadioButton {

    public AzimovRadioButton(Context context) {
        this(context, null);
    }

    public AzimovRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.getInstance(context).applyFont(this);
    }
}
