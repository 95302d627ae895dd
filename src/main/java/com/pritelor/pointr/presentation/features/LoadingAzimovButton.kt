/*
 * Wraps an AzimovButton in a frame and layers an indeterminate ProgressBar on top, so the button
 * can switch into a loading state and back. Set the start icon and colours through this class
 * rather than on the inner button, because showLoading and hideLoading rebuild the icon from the
 * fields stored here. While loading, the icon is tinted with the last background colour so it
 * blends into the button, and the spinner is sized to it and placed at the start edge.
 */
package com.pritelor.pointr.presentation.features

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.pritelor.pointr.presentation.util.changeDrawableBackgroundColor
import com.selbero.azimov.view.AzimovButton

internal class LoadingAzimovButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val azimovButton: AzimovButton
    private val progressBar: ProgressBar
    private var drawableHiddenColor: Int? = null
    private var progressBarColor: Int? = null
    private var drawableStartIcon: Drawable? = null
    var text: String
        get() = azimovButton.text.toString()
        set(value) {
            azimovButton.text = value
        }

    init {
        // The inner button gets the same attributes and style as the frame, so XML attributes
        // declared on this view also style the button.
        azimovButton = AzimovButton(
            context, attrs, defStyleAttr
        )
        azimovButton.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT,
        )
        azimovButton.gravity = Gravity.CENTER
        addView(azimovButton)

        progressBar = ProgressBar(context)
        progressBar.visibility = View.GONE
        progressBar.isIndeterminate = true
        // Added after the button, so the spinner is drawn on top of it.
        addView(progressBar)

    }

    /**
     * With no start icon recorded, the spinner keeps its existing layout params and the icon tint
     * and reset steps are skipped.
     */
    fun showLoading() {
        drawableStartIcon?.let { drawable ->
            val size = drawable.intrinsicWidth
            // Gives the spinner the icon's intrinsic size, so a 24x24 icon yields a 24x24 spinner,
            // vertically centred at the start edge.
            progressBar.layoutParams =
                LayoutParams(size, drawable.intrinsicHeight).apply {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
            // setTint changes the stored drawable object itself, so this tint stays until
            // hideLoading changes it again.
            drawableHiddenColor?.let { color ->
                drawable.setTint(color)
            }
            azimovButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        }
        progressBar.visibility = View.VISIBLE
        azimovButton.isEnabled = false
        azimovButton.isClickable = true

    }

    fun hideLoading() {
        // Restores the icon's tint to the spinner colour, which is only set through
        // setIndeterminateTintList; if never set, a loading tint applied by showLoading is cleared.
        val color = progressBarColor
        if (color != null) {
            drawableStartIcon?.setTint(color)
        } else if (drawableHiddenColor != null) {
            drawableStartIcon?.setTintList(null)
        }
        azimovButton.isEnabled = true
        azimovButton.isClickable = false

        // Only the start drawable is put back, so any top, end or bottom drawables passed earlier
        // are replaced with null.
        azimovButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawableStartIcon,
            null,
            null,
            null
        )
        progressBar.visibility = View.GONE
    }

    fun setTextColor(color: Int) {
        azimovButton.setTextColor(color)
    }

    fun setBackgroundColorAndTint(color: Int) {
        changeDrawableBackgroundColor(azimovButton.background, color)
        changeDrawableBackgroundColor(background, color)
        // Stored so that showLoading can tint the start icon with the background colour.
        drawableHiddenColor = color
    }

    fun setIndeterminateTintList(color: Int) {
        progressBarColor = color
        progressBar.indeterminateTintList = ColorStateList.valueOf(color)
    }

    fun setCompoundDrawablesRelativeWithIntrinsicBounds(
        start: Drawable?,
        top: Drawable?,
        end: Drawable?,
        bottom: Drawable?
    ) {
        // Kept so that showLoading and hideLoading can re-apply and re-tint this icon.
        drawableStartIcon = start
        azimovButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            start,
            top,
            end,
            bottom
        )
    }
}
