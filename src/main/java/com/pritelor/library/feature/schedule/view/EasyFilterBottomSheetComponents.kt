/*
 * Provides the Compose pieces of a filter bottom sheet: a stateless single-choice selector and a
 * theme wrapper that maps FilterTheme colors onto a Material palette. The selector keeps no state;
 * the caller passes selectedOption, receives taps through onOptionSelected and confirms through
 * onApply. The preview shows the intended wiring, with the selector placed inside the wrapper and
 * driven by remembered state.
 */
package com.pritelor.library.feature.schedule.view

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pritelor.library.feature.discover.view.theme.shapes
import com.pritelor.library.feature.discover.view.theme.typography
import com.pritelor.library.feature.filters.view.theme.FilterTheme

@Composable
fun PrivatePublicSelector(
    applyText: String,
    showText: String,
    theme: FilterTheme,
    selectorOptions: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    onApply: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .padding(16.dp)
    ) {
        Text(
            text = showText,
            color = Color(theme.filterListItemTextColor)
        )

        // Options are matched to selectedOption by string equality, so a selectedOption that
        // matches no option leaves every button unselected.
        selectorOptions.forEach { text ->
            val isSelected = text == selectedOption
            // The radio button gets this one color for both of its states, so the selected or
            // unselected theme color is picked here.
            val color =
                if (isSelected) theme.radioButtonOptionSelected else theme.radioButtonOptionUnselected

            // Making the whole row selectable with the same callback lets a tap on the label
            // select the option too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(text) }
                    )
            ) {
                RadioButton(
                    selected = text == selectedOption,
                    onClick = { onOptionSelected(text) },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color(color),
                        unselectedColor = Color(color)
                    )
                )
                Text(
                    text = text,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = Color(theme.filterListItemTextColor)
                )
            }
        }

        // onApply defaults to an empty lambda, so the button does nothing unless the caller
        // supplies an action.
        Button(
            onClick = onApply,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(applyText)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PrivatePublicSelectorPreview() {
    val theme = MockPreviewTheme()

    EasyFilterBottomSheetTheme(
        theme = theme,
        darkTheme = false
    ) {

        val selectorOptions = listOf(
            "All",
            "Public Sessions",
            "Private Meetings"
        )

        // Destructuring the MutableState gives the current value and its setter, which matches the
        // (String) -> Unit callback; the selection starts at the first option, "All".
        val (selectedOption, onOptionSelected) = remember { mutableStateOf(selectorOptions[0]) }

        PrivatePublicSelector(
            applyText = "Apply",
            showText = "Show",
            theme = theme,
            selectorOptions = selectorOptions,
            selectedOption = selectedOption,
            onOptionSelected = onOptionSelected
        )
    }
}

@Composable
fun EasyFilterBottomSheetTheme(
    theme: FilterTheme,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {

    // Only primary, secondary and onPrimary come from the theme; every other slot keeps Material's
    // light defaults.
    val lightColors = lightColors(
        primary = Color(theme.applyButtonBackgroundColor),
        secondary = Color(theme.filterButtonIconColor.defaultColor),
        onPrimary = Color(theme.applyButtonTextColor),
    )

    // With darkTheme true, only isLight changes and the palette colors stay the light ones;
    // darkTheme defaults to the system setting.
    val colors = lightColors.copy(
        isLight = darkTheme.not()
    )

    // Typography and shapes are shared with the discover feature's theme.
    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = shapes,
        content = content
    )
}
