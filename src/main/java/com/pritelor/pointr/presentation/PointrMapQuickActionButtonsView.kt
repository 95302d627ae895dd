/*
 * Builds a row of checkable Material chips, one for each highlight item in the UI state, for the
 * My Agenda and Recommendations quick actions. initConfig must run before render, because chip
 * labels and the icon choice read the lateinit config. Each render removes all chips and rebuilds
 * them, styling each with color state lists for the checked and unchecked states. Check changes
 * from any chip are forwarded to onCheckedChangeListener, and each chip's tag holds its highlight
 * type so the listener can tell the chips apart.
 */
package com.pritelor.pointr.presentation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightType.MyAgenda
import com.pritelor.pointr.presentation.model.PointrMapHighlightType.Recommendations
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import com.google.android.material.chip.Chip
import com.google.android.material.shape.ShapeAppearanceModel
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont

open class PointrMapQuickActionButtonsView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    lateinit var config: PointrConfig
    /**
     * Read at each check change, so it may be set before or after render; while it is null, events
     * are dropped.
     */
    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    fun initConfig(config: PointrConfig) {
        this.config = config
    }

    open fun render(uiState: PointrMapHighlightsUI) {
        // Rebuilding from scratch keeps the chips in the same order and checked state as items; an
        // empty list leaves no chips.
        removeAllViews()
        uiState.items.forEach { item ->
            addQuickActionButtonFilterChip(item.type, item.active)
        }
    }

    private fun buttonIcon(type: PointrMapHighlightType): Drawable? {
        // When icons are turned off, every chip gets a null icon and shows text only.
        return if (config.showQuickActionButtonIcons()) {
            when (type) {
                is MyAgenda -> ContextCompat.getDrawable(context, R.drawable.pointr_quick_action_agenda)
                is Recommendations -> ContextCompat.getDrawable(context, R.drawable.pointr_quick_action_recommendation)
            }
        } else {
            null
        }
    }

    private fun buttonText(type: PointrMapHighlightType): String {
        return when (type) {
            is MyAgenda -> config.myAgendaQuickActionButtonTitle()
            is Recommendations -> config.recommendationsQuickActionButtonTitle()
        }
    }

    /**
     * Both branches here and in the next three color methods use the same resources, so the two
     * chip types look alike; giving one type its own color needs a change only in its branch.
     */
    private fun buttonTextColor(type: PointrMapHighlightType): ColorStateList {
        return when(type) {
            is MyAgenda -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_title_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_title_unselected_color)
            )
            is Recommendations -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_title_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_title_unselected_color)
            )
        }
    }

    private fun buttonBackgroundColor(type: PointrMapHighlightType): ColorStateList {
        return when(type) {
            is MyAgenda -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_background_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_background_unselected_color)
            )
            is Recommendations -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_background_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_background_unselected_color)
            )
        }
    }

    private fun buttonBorderColor(type: PointrMapHighlightType): ColorStateList {
        return when(type) {
            is MyAgenda -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_border_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_border_unselected_color)
            )
            is Recommendations -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_border_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_border_unselected_color)
            )
        }
    }

    /**
     * The tint applies to the chip icon, which is null when icons are turned off.
     */
    private fun buttonIconTintColor(type: PointrMapHighlightType): ColorStateList {
        return when(type) {
            is MyAgenda -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_tint_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_tint_unselected_color)
            )
            is Recommendations -> createChipColorStateList(
                checkedColor = getColor(R.color.pointr_quick_action_toggle_tint_selected_color),
                uncheckedColor = getColor(R.color.pointr_quick_action_toggle_tint_unselected_color)
            )
        }
    }

    /**
     * Appends one chip at the end of the row, so chip order follows the order of calls from
     * render.
     */
    private fun addQuickActionButtonFilterChip(type: PointrMapHighlightType, checked: Boolean) {
        val chip = regularChip(type, checked)
        // A shared listener can read buttonView.tag to learn which highlight type changed.
        chip.tag = type
        chip.text = buttonText(type)
        chip.chipIcon = buttonIcon(type)
        // Registered after regularChip has set the initial checked state, so building a chip never
        // fires the listener.
        chip.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
        val params = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Uses the same horizontal margin on both sides and the small padding dimension above
            // and below each chip.
            setMargins(
                context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_button_horizontal_margin),
                context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_button_padding_small),
                context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_button_horizontal_margin),
                context.resources.getDimensionPixelSize(R.dimen.pointr_quick_action_button_padding_small)
            )
        }
        chip.layoutParams = params
        // Centers every chip vertically in this LinearLayout; repeated calls set the same gravity.
        setVerticalGravity(Gravity.CENTER_VERTICAL)
        addView(chip)
    }

    private fun regularChip(type: PointrMapHighlightType, isChecked: Boolean): Chip {
        // The wrapper gives the Chip the Material Components theme it needs, whatever theme the
        // host context has.
        return Chip(ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light), null).apply {
            CustomFont.getInstance(context).applyFont(this)
            isCheckable = true
            isClickable = true
            this.isChecked = isChecked
            gravity = Gravity.CENTER
            // Padding, corner radius and minimum height come from getDimension as pixel floats,
            // without rounding.
            chipStartPadding = resources.getDimension(R.dimen.pointr_quick_action_button_chip_padding)
            chipEndPadding = resources.getDimension(R.dimen.pointr_quick_action_button_chip_padding)
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCornerSizes(resources.getDimension(R.dimen.pointr_quick_action_filter_border_radius)).build()
            // With no checked icon, the checked state shows only through the color state lists
            // below.
            checkedIcon = null
            isCheckedIconVisible = false
            chipMinHeight = resources.getDimension(R.dimen.pointr_quick_action_min_height)
            setTextAppearance(R.style.PointrQuickActionButtonTextAppearance)
            // Set after the text appearance so that any color the style carries does not replace
            // this state list.
            setTextColor(buttonTextColor(type))
            chipBackgroundColor = buttonBackgroundColor(type)
            chipStrokeColor = buttonBorderColor(type)
            chipIconTint = buttonIconTintColor(type)
            setChipStrokeWidthResource(R.dimen.pointr_quick_action_border_width)
        }
    }

    private fun getColor(id: Int) = Theme.getColor(context, id)

    private fun createChipColorStateList(checkedColor: Int, uncheckedColor: Int): ColorStateList {
        // ColorStateList uses the first matching state set, so a checked chip matches the first
        // row and gets checkedColor; the negated attribute matches any unchecked chip, which gets
        // uncheckedColor.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val colors = intArrayOf(checkedColor, uncheckedColor)
        return ColorStateList(states, colors)
    }
}
