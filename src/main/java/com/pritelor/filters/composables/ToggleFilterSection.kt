/*
 * Draws a full-width filter row with a title and a circle check icon, with a divider beneath it. A
 * tap on the row or on the icon calls the same `onToggle` callback. The caller owns the selected
 * state: the code only reads `selected`, so the look changes only when the caller passes a new
 * value. All colors and text styling come from a ToggleFilterSectionTheming, and two previews show
 * both states.
 */
package com.pritelor.filters.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.filters.composables.model.ToggleFilterSectionTheming
import com.pritelor.ui.composables.theme.boldFontFamily
import com.selbero.azimov.R

@Composable
fun ToggleFilterSection(
    title: String,
    selected: Boolean,
    theming: ToggleFilterSectionTheming,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = theming.backgroundColor,
    ) {
        Column {
            // `selectable` with `Role.RadioButton` makes the whole row one touch target that
            // accessibility services report as a radio button. Padding is applied after it, so the
            // padded area is also clickable. The test tag comes from a string resource, so tests
            // must look up the same resource.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(selected, onClick = onToggle, role = Role.RadioButton)
                    .padding(
                        horizontal = dimensionResource(R.dimen.margin_medium),
                        vertical = dimensionResource(R.dimen.margin_medium)
                    )
                    .testTag(stringResource(R.string.parent_category)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = theming.textColor,
                    fontSize = theming.fontSize,
                    fontFamily = theming.fontFamily
                )
                // Starts from the default toggle colors and replaces the content colors. The icon
                // is tinted `selectedColor` when `checked` is true and `unselectedColor`
                // otherwise, and the disabled state uses `unselectedColor` too.
                val colors = IconButtonDefaults.iconToggleButtonColors()
                    .copy(
                        contentColor = theming.unselectedColor,
                        disabledContentColor = theming.unselectedColor,
                        checkedContentColor = theming.selectedColor
                    )
                // The boolean passed to `onCheckedChange` is ignored, so a tap on the icon does
                // exactly what a tap on the row does.
                IconToggleButton(checked = selected, onCheckedChange = { onToggle() }, colors = colors) {
                    // The drawable switches with `selected` as well as the tint, so each state
                    // differs in shape and in color.
                    Icon(
                        painter = painterResource(if (selected) R.drawable.checked_circle else R.drawable.unchecked_circle),
                        contentDescription = null,
                    )
                }
            }
            // Sits inside the Column, below the padded row, so it spans the full width without the
            // row's padding.
            HorizontalDivider(
                thickness = dimensionResource(R.dimen.entity_list_divider_thickness),
                color = theming.dividerColor,
            )
        }
    }
}

@Preview
@Composable
fun ToggleFilterSectionSelectedPreview() {
    val theming = toggleFilterSectionPreviewColors()
    ToggleFilterSection(
        title = "Featured",
        selected = true,
        theming = theming,
        onToggle = {},
    )
}

@Preview
@Composable
fun ToggleFilterSectionUnselectedPreview() {
    val theming = toggleFilterSectionPreviewColors()
    ToggleFilterSection(
        title = "Featured",
        selected = false,
        theming = theming,
        onToggle = {},
    )
}

/**
 * Builds the theming from color resources with a fixed 18.sp bold font, and only the two previews
 * use it.
 */
@Composable
private fun toggleFilterSectionPreviewColors() =
    ToggleFilterSectionTheming(
        backgroundColor = colorResource(R.color.entity_filters_background_color),
        selectedColor = colorResource(R.color.entity_filters_toggle_selected_color),
        unselectedColor = colorResource(R.color.entity_filters_toggle_unselected_color),
        dividerColor = colorResource(R.color.entity_filters_toggle_divider_color),
        textColor = colorResource(R.color.entity_filters_list_item_text_color),
        fontSize = 18.sp,
        fontFamily = boldFontFamily,
    )
