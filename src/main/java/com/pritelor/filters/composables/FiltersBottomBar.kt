/*
 * Draws a filter screen's bottom action bar with a clear button and an apply button side by side,
 * each taking half the free width. The caller owns all state: clearEnabled and resultCount set
 * each button's enabled state, border and label, and taps go back through onClear and onApply.
 * Colours, font size and font family come from the passed FiltersBottomBarTheming. Four previews
 * render the bar for counts of 7, 0, 1 and a ten-digit number, using theming that a private helper
 * builds from colour resources.
 */
package com.pritelor.filters.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.pritelor.filters.composables.model.FiltersBottomBarTheming
import com.pritelor.ui.composables.theme.defaultFontFamily
import com.selbero.azimov.R

/**
 * Stateless, so each recomposition derives everything from the arguments. The apply label arrives
 * already formatted, so callers must rebuild applyButtonShowResultsText when resultCount changes
 * (the previews do this with pluralStringResource).
 */
@Composable
fun FiltersBottomBar(
    clearEnabled: Boolean,
    resultCount: Int,
    theming: FiltersBottomBarTheming,
    clearButtonText: String,
    applyButtonNoResultsText: String,
    applyButtonShowResultsText: String,
    onClear: () -> Unit,
    onApply: () -> Unit
) {
    // Apply is enabled only for a positive count, so a count of 0 disables it and shows the
    // no-results text below.
    val applyEnabled = resultCount > 0

    // Use the appropriate text
    val applyButtonText =
        if (resultCount == 0) applyButtonNoResultsText else applyButtonShowResultsText

    // The theming background colour fills the whole bar behind the divider and the button row.
    Surface(color = theming.backgroundColor) {
        // Draws a fixed 1.dp divider in the theming divider colour; the thickness does not come
        // from a dimension resource.
        HorizontalDivider(color = theming.dividerColor, thickness = 1.dp)
        // SpaceBetween has no effect here, because both buttons use weight(1f) and fill all width
        // left after the row padding and the spacer.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.margin_small)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The testTag reads its tag from a string resource, so UI tests must look the button
            // up with that same resource.
            Button(
                onClick = onClear,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = dimensionResource(id = R.dimen.margin_small))
                    .testTag(stringResource(R.string.entity_filters_clear_button_tag)),
                enabled = clearEnabled,
                shape = RoundedCornerShape(
                    dimensionResource(R.dimen.margin_tiny)
                ),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theming.clearButtonBackgroundColor,
                    contentColor = theming.clearButtonTextColor
                ),
                border = BorderStroke(
                    if (clearEnabled) dimensionResource(id = R.dimen.filter_button_border_width) else 0.dp,
                    if (clearEnabled) theming.clearButtonBorderColor else theming.clearButtonBorderColor.copy(
                        alpha = 0.1f
                    )
                )
            ) {
                // Font size and family come from theming; a TextUnit.Unspecified size falls back
                // to the size of the inherited text style.
                Text(
                    text = clearButtonText,
                    fontSize = theming.actionButtonFontSize,
                    fontFamily = theming.actionButtonFontFamily
                )
            }

            // Fixed gap between the two weighted buttons. It is taken out of the width before the
            // two buttons split what remains equally.
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.margin_small)))

            // Mirrors the clear button, but end padding replaces start padding, enablement follows
            // applyEnabled, and contentPadding is margin_small instead of the ButtonDefaults
            // padding the clear button keeps.
            Button(
                onClick = onApply,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(end = dimensionResource(id = R.dimen.margin_small))
                    .testTag(stringResource(R.string.entity_filters_apply_button_tag)),
                enabled = applyEnabled,
                shape = RoundedCornerShape(
                    dimensionResource(R.dimen.margin_tiny)
                ),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theming.applyButtonBackgroundColor,
                    contentColor = theming.applyButtonTextColor
                ),
                border = BorderStroke(
                    if (applyEnabled) dimensionResource(id = R.dimen.filter_button_border_width) else 0.dp,
                    if (applyEnabled) theming.applyButtonBorderColor else theming.applyButtonBorderColor.copy(
                        alpha = 0.1f
                    )
                ),
                contentPadding = PaddingValues(dimensionResource(id = R.dimen.margin_small)),
            ) {
                // Shows the label chosen from resultCount. Long plural text must fit inside half
                // the bar's width.
                Text(
                    text = applyButtonText,
                    fontSize = theming.actionButtonFontSize,
                    fontFamily = theming.actionButtonFontFamily
                )
            }
        }
    }
}

/**
 * Shows the enabled state. A count of 7 gives an active apply button whose show-results label is
 * formatted with 7.
 */
@Preview
@Composable
fun FiltersBottomBarPreview() {
    val theming = filterBottomPreviewColors()
    // Passed twice to pluralStringResource below: first as the quantity that picks the plural
    // form, then as the format argument placed in the text.
    val resultCount = 7
    FiltersBottomBar(
        clearEnabled = true,
        resultCount = resultCount,
        theming = theming,
        clearButtonText = "Clear",
        applyButtonNoResultsText = stringResource(R.string.SEMANTICS_entity_filters_apply_button_no_results_text),
        applyButtonShowResultsText = pluralStringResource(
            R.plurals.SEMANTICS_entity_filters_apply_button_show_results_text,
            resultCount,
            resultCount
        ),
        onClear = { },
        onApply = { }
    )
}

/**
 * Shows the state with everything disabled. Clear is off and a count of 0 disables apply, so both
 * borders get 0.dp width and the no-results text is used.
 */
@Preview
@Composable
fun FiltersBottomBarDisabledPreview() {
    val theming = filterBottomPreviewColors()
    val resultCount = 0
    FiltersBottomBar(
        clearEnabled = false,
        resultCount = resultCount,
        theming = theming,
        clearButtonText = "Clear",
        applyButtonNoResultsText = stringResource(R.string.SEMANTICS_entity_filters_apply_button_no_results_text),
        applyButtonShowResultsText = pluralStringResource(
            R.plurals.SEMANTICS_entity_filters_apply_button_show_results_text,
            resultCount,
            resultCount
        ),
        onClear = { },
        onApply = { }
    )
}

/**
 * A count of 1 selects the plural resource's quantity-one form in locales that have one.
 */
@Preview
@Composable
fun FiltersBottomBarOneResultPreview() {
    val theming = filterBottomPreviewColors()
    val resultCount = 1
    FiltersBottomBar(
        clearEnabled = true,
        resultCount = resultCount,
        theming = theming,
        clearButtonText = "Clear",
        applyButtonNoResultsText = stringResource(R.string.SEMANTICS_entity_filters_apply_button_no_results_text),
        applyButtonShowResultsText = pluralStringResource(
            R.plurals.SEMANTICS_entity_filters_apply_button_show_results_text,
            resultCount,
            resultCount
        ),
        onClear = { },
        onApply = { }
    )
}

/**
 * Checks how a very long count label fits in the half-width apply button.
 */
@Preview
@Composable
fun FiltersBottomBarTextTooLongResult() {
    val theming = filterBottomPreviewColors()
    // Ten digits, still below Int's maximum of 2147483647, so the value needs no Long.
    val resultCount = 1234567890
    FiltersBottomBar(
        clearEnabled = true,
        resultCount = resultCount,
        theming = theming,
        clearButtonText = "Clear",
        applyButtonNoResultsText = stringResource(R.string.SEMANTICS_entity_filters_apply_button_no_results_text),
        applyButtonShowResultsText = pluralStringResource(
            R.plurals.SEMANTICS_entity_filters_apply_button_show_results_text,
            resultCount,
            resultCount
        ),
        onClear = { },
        onApply = { }
    )
}

@Composable
private fun filterBottomPreviewColors() = FiltersBottomBarTheming(
    backgroundColor = colorResource(R.color.entity_filters_bottom_bar_buttons_background_color),
    clearButtonBackgroundColor = colorResource(id = R.color.entity_filters_clear_button_background),
    applyButtonBackgroundColor = colorResource(id = R.color.entity_filters_results_button_background),
    clearButtonTextColor = colorResource(R.color.entity_filters_clear_button_text_color),
    applyButtonTextColor = colorResource(R.color.entity_filters_results_button_text_color),
    clearButtonBorderColor = colorResource(R.color.entity_filters_clear_button_stroke),
    applyButtonBorderColor = colorResource(R.color.entity_filters_results_button_stroke),
    dividerColor = colorResource(R.color.entity_filters_toggle_divider_color),
    actionButtonFontSize = TextUnit.Unspecified,
    actionButtonFontFamily = defaultFontFamily
)
