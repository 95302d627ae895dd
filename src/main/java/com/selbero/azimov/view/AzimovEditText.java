package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selbero.azimov.util.CustomFont;

/**
 * The app's text box: an EditText in the event's custom font.
 */
public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context) {
        this(context, null);
    }

    public AzimovEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.getInstance(context).applyFont(this);
    }
}
