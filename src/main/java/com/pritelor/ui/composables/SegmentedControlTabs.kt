package com.pritelor.ui.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import com.pritelor.ui.composables.theme.Material3Theme
import com.pritelor.ui.composables.theme.defaultFontFamily
import com.selbero.azimov.R

/**
 * A segmented control composable that displays a row of tabs.
 *
 * This is a customizable segmented control with tabs
 *
 * @param options the tab labels
 * @param selectedIndex selected item index
 * @param onOptionSelected called with the selected index on user interaction
 * @param modifier modifier applied to the root component
 * @param fontFamily font of tab labels
 * @param backgroundColor background behind the tab labels
 * @param borderColor border color around the segmented buttons
 * @param activeContainerColor background of selected tab label
 * @param inactiveContainerColor background of unselected tab label
 * @param selectedTextColor text color of selected tab
 * @param unselectedTextColor text color of unselected tab
 *
 */
@Composable
fun SegmentedControlTabs(
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (Int) -> Unit,
    backgroundColor: Color,

    borderColor: Color,

    activeContainerColor: Color,
    inactiveContainerColor: Color,

    selectedTextColor: Color,
    unselectedTextColor: Color,

    modifier: Modifier = Modifier,
    fontFamily: FontFamily = defaultFontFamily,
) {
    // The background is applied before fillMaxWidth, so it covers the full width of the row.
    SingleChoiceSegmentedButtonRow(
        modifier = modifier
            .background(backgroundColor)
            .fillMaxWidth(),
    ) {
        // Nothing checks selectedIndex against the list. An index outside 0 until options.size
        // leaves every tab unselected, and an empty list renders an empty row.
        options.forEachIndexed { index, label ->
            val isSelected = index == selectedIndex
            // itemShape rounds only the outer corners of the first and last index, so count must
            // be the full options size for the ends of the row to be shaped correctly.
            val shape = SegmentedButtonDefaults.itemShape(
                index = index,
                count = options.size,
            )

            // The same border color is used for active and inactive states, so only the container
            // color shows which tab is selected. All other colors come from the theme defaults.
            val containerColors = SegmentedButtonDefaults.colors().copy(
                activeContainerColor = activeContainerColor,
                activeBorderColor = borderColor,

                inactiveContainerColor = inactiveContainerColor,
                inactiveBorderColor = borderColor,
            )

            // This local shadows the selectedTextColor parameter. The parameter is read inside the
            // when branch before the local exists, so the true branch still picks the caller's
            // color.
            val selectedTextColor = when (isSelected) {
                true -> selectedTextColor
                else -> unselectedTextColor
            }

            // Selection is not stored here. Clicking only reports the index, and the highlight
            // moves only when the caller passes a new selectedIndex.
            SegmentedButton(
                selected = isSelected,
                onClick = { onOptionSelected(index) },
                shape = shape,
                modifier = Modifier
                    .semantics {
                        // Role.Tab makes each button announce as a tab rather than a plain button.
                        role = Role.Tab
                        // Selected tabs get an empty state description and unselected ones get
                        // "Not selected", so only unselected tabs announce a state through this
                        // property. The string is hard-coded and not taken from a resource.
                        this.stateDescription =
                            if (isSelected) "" else "Not selected"
                    }
                    .testTag(
                        tag = stringResource(id = R.string.segmented_control_test_tag),
                    )
                ,
                colors = containerColors,
                // Empty icon so no check mark is shown on the selected tab
                icon = {},
            ) {
                // fillMaxWidth with centered alignment keeps each label centered in its segment.
                // Long labels are cut to one line with an ellipsis.
                Text(
                    text = label,
                    modifier = Modifier.fillMaxWidth(),
                    color = selectedTextColor,
                    fontSize = fontDimensionResource(R.dimen.segmented_control_text_size),
                    fontFamily = fontFamily,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

@Preview
@Composable
fun SegmentedControlTabsPreview_Default() = Material3Theme {
    SegmentedControlTabs(
        options = listOf("1", "2"),
        selectedIndex = 0,
        onOptionSelected = {},
        backgroundColor = Color.Transparent,
        borderColor = Color.Gray,
        activeContainerColor = Color.Red,
        inactiveContainerColor = Color.Blue,
        selectedTextColor = Color.Gray,
        unselectedTextColor = Color.Red,
        modifier = Modifier
    )
}

@Preview
@Composable
fun SegmentedControlTabsPreview_ThreeTabs() = Material3Theme {
    SegmentedControlTabs(
        options = listOf("1", "2", "3"),
        selectedIndex = 0,
        onOptionSelected = {},
        backgroundColor = Color.Transparent,
        borderColor = Color.Gray,
        activeContainerColor = Color.Red,
        inactiveContainerColor = Color.Blue,
        selectedTextColor = Color.Gray,
        unselectedTextColor = Color.Red,
        modifier = Modifier
    )
}

@Preview
@Composable
fun SegmentedControlTabsPreview_NoTabs() = Material3Theme {
    // With an empty options list this preview shows the background-only row.
    SegmentedControlTabs(
        options = listOf(),
        selectedIndex = 0,
        onOptionSelected = {},
        backgroundColor = Color.Transparent,
        borderColor = Color.Gray,
        activeContainerColor = Color.Red,
        inactiveContainerColor = Color.Blue,
        selectedTextColor = Color.Gray,
        unselectedTextColor = Color.Red,
        modifier = Modifier
    )
}
