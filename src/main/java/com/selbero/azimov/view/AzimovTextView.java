package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.CustomFont;

/**
<<<<<<< HEAD
 * The app's text view: a TextView in the event's custom font.
=======
 * The app's text view: it shows in the event's custom font.
>>>>>>> part-core
 */
public class AzimovTextView extends AppCompatTextView {

    public AzimovTextView(Context context) {
<<<<<<< HEAD
        this(context, null);
=======
        super(context);
        CustomFont.getInstance(context).applyFont(this);
>>>>>>> part-core
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.getInstance(context).applyFont(this);
    }
<<<<<<< HEAD
=======

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFont.getInstance(context).applyFont(this);
    }
>>>>>>> part-core
}
