/*
 * Restyles the two path-finding mode buttons so that the chosen one is highlighted. Each
 * updateButtonSelection call first reapplies both labels from the config and the themed text size.
 * It then fades the selected button's background, text color and start icon tint from the
 * unselected look to the selected look. The other button is reset at once, without animation. The
 * three animations run in parallel and share POINTR_NAVIGATION_MODE_ANIMATOR_DURATION.
 */
package com.pritelor.pointr.presentation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrMapFragmentBinding
import com.selbero.azimov.model.Theme

class NavigationModeSelectionHandler(
    private val context: Context,
    private val config: PointrConfig
) {
    /**
     * Only btnShortest and btnAccessible are styled; if selectedButton is neither of them, both
     * bound buttons are reset and none is highlighted.
     */
    fun updateButtonSelection(selectedButton: Button, binding: PointrMapFragmentBinding) {
        val defaultTextColor = Theme.getColor(context, R.color.pointr_navigation_view_pathfinding_mode_unselected_text_color)
        val selectedTextColor = Theme.getColor(context, R.color.pointr_navigation_view_pathfinding_mode_selected_text_color)
        binding.btnShortest.setText(config.pathFindingModeNormalButtonText())
        binding.btnAccessible.setText(config.pathFindingModeAccessibleButtonText())
        val textSize = Theme.getDimensionSp("pointr_navigation_view_pathfinding_mode_text_size",R.dimen.pointr_navigation_view_pathfinding_mode_text_size)
        binding.btnShortest.textSize = textSize
        binding.btnAccessible.textSize = textSize
        val defaultBackground = ContextCompat.getDrawable(context, R.drawable.pointr_difficulty_button_default_background)
        val selectedBackground: Drawable = Theme.getDrawable("pointr_navigation_view_pathfinding_mode_highlight_color",true)
        val allButtons = listOf(binding.btnShortest, binding.btnAccessible)
        for (button in allButtons) {
            // Compared by reference, so selectedButton must be the same view object as one of the
            // binding's buttons.
            val isSelected = button == selectedButton
            button.isSelected = isSelected
            if (isSelected) {
                applyBackgroundTransition(button, defaultBackground, selectedBackground)
                animateTextColor(button, defaultTextColor, selectedTextColor)
                animateIconTint(button, defaultTextColor, selectedTextColor)
            } else {
                resetButtonStyle(button, defaultTextColor)
            }
        }
        // Each button's isSelected follows the comparison above; the selected button is also
        // marked here.
        selectedButton.isSelected = true
    }
    private fun applyBackgroundTransition(button: Button, from: Drawable?, to: Drawable?) {
        // Layer 0 shows first, and startTransition cross-fades to layer 1, here over 300 ms from
        // the 300L constant.
        val transitionBackground = TransitionDrawable(arrayOf(from, to))
        button.background = transitionBackground
        transitionBackground.startTransition(POINTR_NAVIGATION_MODE_ANIMATOR_DURATION.toInt())
    }
    private fun animateTextColor(button: Button, from: Int, to: Int) {
        ValueAnimator.ofArgb(from, to).apply {
            duration = POINTR_NAVIGATION_MODE_ANIMATOR_DURATION
            addUpdateListener {
                button.setTextColor(it.animatedValue as Int)
            }
        }.start()
    }
    private fun animateIconTint(button: Button, from: Int, to: Int) {
        // Index 0 of the relative compound drawables is the start icon; a button without one gets
        // no tint animation.
        button.compoundDrawablesRelative[0]?.let { iconDrawable ->
            val wrapped = DrawableCompat.wrap(iconDrawable).mutate()
            ValueAnimator.ofArgb(from, to).apply {
                duration = POINTR_NAVIGATION_MODE_ANIMATOR_DURATION
                addUpdateListener {
                    DrawableCompat.setTint(wrapped, it.animatedValue as Int)
                }
            }.start()
        }
    }
    private fun resetButtonStyle(button: Button, defaultTextColor: Int) {
        // Replaces any TransitionDrawable left over from an earlier selection with the plain
        // default background.
        button.setBackgroundResource(R.drawable.pointr_difficulty_button_default_background)
        button.setTextColor(defaultTextColor)

        button.compoundDrawablesRelative[0]?.let { icon ->
            val wrapped = DrawableCompat.wrap(icon).mutate()
            DrawableCompat.setTint(wrapped, defaultTextColor)
        }
    }
    companion object {
        private const val POINTR_NAVIGATION_MODE_ANIMATOR_DURATION = 300L
    }
}
