/*
 * Builds a horizontal row of checkable Material chips, one for each highlight filter, and sends
 * their checked-state changes to a single listener. render clears the row and rebuilds all chips
 * from the given list, so that list alone decides which chips exist and how each one starts out
 * checked. The text, background and border colours of each chip come from two-state colour lists.
 * Each list uses the filter's own colour when it is set and a theme colour resource otherwise.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.pritelor.pointr.R
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI.PointrMapHighlightFilterUI
import com.google.android.material.chip.Chip
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont

open class PointrMapQuickActionFiltersView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    /**
     * Each chip reads this property at the moment it changes, so setting or replacing it after
     * render still reaches chips already on screen. While it is null, chip events are dropped.
     */
    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Chips are rebuilt rather than updated in place: an empty list leaves an empty row, and the
     * order of the list becomes the left-to-right order of the chips.
     */
    open fun render(uiState: List<PointrMapHighlightFilterUI>) {
        removeAllViews()
        uiState.forEach {
            addFilterChip(it)
        }
    }

    /**
     * Each of these three helpers pairs an active colour with an inactive one. For example, a
     * filter with textActiveColor null but textColor set uses the active text colour resource when
     * checked and its own textColor when unchecked.
     */
    private fun buttonTextColor(value: PointrMapHighlightFilterUI): ColorStateList {
        return createChipColorStateList(
            checkedColor = getColor(
                value.textActiveColor, R.color.pointr_quick_action_filter_text_active_color
            ),
            uncheckedColor = getColor(
                value.textColor, R.color.pointr_quick_action_filter_text_color
            )
        )
    }

    private fun buttonBackgroundColor(value: PointrMapHighlightFilterUI): ColorStateList {
        return createChipColorStateList(
            checkedColor = getColor(
                value.activeColor, R.color.pointr_quick_action_filter_background_active_color
            ),
            uncheckedColor = getColor(
                value.color, R.color.pointr_quick_action_filter_background_color
            )
        )
    }

    private fun buttonBorderColor(value: PointrMapHighlightFilterUI): ColorStateList {
        return createChipColorStateList(
            checkedColor = getColor(
                value.borderActiveColor, R.color.pointr_quick_action_filter_border_active_color
            ),
            uncheckedColor = getColor(
                value.borderColor, R.color.pointr_quick_action_filter_border_color
            )
        )
    }

    private fun addFilterChip(value: PointrMapHighlightFilterUI) {
        val button = regularChip(value)

        // The tag carries the filter id, so a listener can tell which filter was toggled from the
        // CompoundButton alone.
        button.tag = value.id
        button.text = value.text
        // This is attached after regularChip has already set isChecked, so the filter's initial
        // checked state does not fire the listener.
        button.setOnCheckedChangeListener { compoundButton, isChecked ->
            onCheckedChangeListener?.onCheckedChanged(compoundButton, isChecked)
        }

        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )

        // Both horizontal margins share one dimension, and both vertical margins share another.
        params.setMargins(
            context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_filter_button_horizontal_margin),
            context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_filter_button_padding_small),
            context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_filter_button_horizontal_margin),
            context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_filter_button_padding_small)
        )

        button.layoutParams = params

        setVerticalGravity(Gravity.CENTER_VERTICAL)

        addView(button)
    }

    private fun regularChip(value: PointrMapHighlightFilterUI): Chip {
        // The themed wrapper makes the Chip resolve its attributes from Material Components Light
        // instead of from the host context's theme.
        val chip = Chip(
            ContextThemeWrapper(
                context,
                com.google.android.material.R.style.Theme_MaterialComponents_Light
            ),
            null
        )

        CustomFont.getInstance(chip.context).applyFont(chip)

        chip.isCheckable = true
        chip.isClickable = true
        chip.isChecked = value.active
        chip.gravity = Gravity.CENTER
        // With the check icon removed, checked and unchecked chips differ only by the colour lists
        // set below.
        chip.checkedIcon = null
        chip.isCheckedIconVisible = false
        // This comes before the colour calls below because a text appearance can carry its own
        // text colour, which would otherwise replace the two-state list.
        chip.setTextAppearance(R.style.PointrQuickActionFilterButtonTextAppearance)

        chip.setTextColor(buttonTextColor(value))
        chip.chipBackgroundColor = buttonBackgroundColor(value)
        chip.chipStrokeColor = buttonBorderColor(value)
        chip.setChipStrokeWidthResource(R.dimen.pointr_quick_action_filter_border_width)

        return chip
    }

    /**
     * A non-null colour from the filter wins; a null colour falls back to the themed resource.
     */
    private fun getColor(value: Int?, @ColorRes defaultResId: Int): Int {
        return value ?: Theme.getColor(context, defaultResId)
    }

    private fun createChipColorStateList(

        @ColorInt checkedColor: Int,
        @ColorInt uncheckedColor: Int

    ) : ColorStateList {
        // Entries are matched in order. The first applies when the view is checked, and the
        // second, with the negated attribute, applies whenever it is not, so every state gets one
        // of the two colours.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                checkedColor,
                uncheckedColor
            )
        )
    }
}
