package com.pritelor.ui.theming

import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout

/** Tints the button in [color], faded while it is disabled. */
fun Button.setButtonTint(context: Context, color: Int) {
    backgroundTintList = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
        intArrayOf(ColorUtils.setAlphaComponent(color, DISABLED_ALPHA), color)
    )
}

/** The hint in [hintColor] while empty, in [textColor] once it floats over the entered text. */
fun TextInputLayout.setHintTextColor(hintColor: Int, textColor: Int) {
    defaultHintTextColor = ColorStateList.valueOf(hintColor)
    hintTextColor = ColorStateList.valueOf(textColor)
}

private const val DISABLED_ALPHA = 97
