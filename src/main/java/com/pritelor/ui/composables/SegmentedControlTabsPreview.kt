/*
 * Renders SegmentedControlTabs in three fixed setups: two options, three options with one long
 * label, and an empty list. Each call reads the same six colors from R.color resources and adds
 * 16dp padding, so only the options and selectedIndex differ between them. The onOptionSelected
 * handlers are empty lambdas, so the selection shown stays at the index passed in.
 */
package com.pritelor.ui.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.selbero.azimov.R

@Composable
@SampleDevices
private fun SegmentedControlTabsTwoTabsPreview() {
    // selectedIndex 0 marks the first option, "All", as the active tab.
    SegmentedControlTabs(
        options = listOf("All", "Recommended"),
        onOptionSelected = {},
        selectedIndex = 0,
        backgroundColor = colorResource(R.color.segmented_control_background_color),
        borderColor = colorResource(R.color.segmented_control_border_color),
        activeContainerColor = colorResource(R.color.segmented_control_selected_background_color),
        inactiveContainerColor = colorResource(R.color.segmented_control_unselected_background_color),
        selectedTextColor = colorResource(R.color.segmented_control_selected_text_color),
        unselectedTextColor = colorResource(R.color.segmented_control_unselected_text_color),
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
@SampleDevices
private fun SegmentedControlTabsThreeTabsPreview() {
    // The first label is much longer than the other two, and selectedIndex 1 marks the middle
    // option, "Map", as active.
    SegmentedControlTabs(
        options = listOf("List with really long text", "Map", "Schedule"),
        onOptionSelected = {},
        selectedIndex = 1,
        backgroundColor = colorResource(R.color.segmented_control_background_color),
        borderColor = colorResource(R.color.segmented_control_border_color),
        activeContainerColor = colorResource(R.color.segmented_control_selected_background_color),
        inactiveContainerColor = colorResource(R.color.segmented_control_unselected_background_color),
        selectedTextColor = colorResource(R.color.segmented_control_selected_text_color),
        unselectedTextColor = colorResource(R.color.segmented_control_unselected_text_color),
        modifier = Modifier.padding(16.dp),
    )
}

@Composable
@SampleDevices
private fun SegmentedControlTabsEmptyListPreview() {
    // With no options, selectedIndex 1 points past the end of the list, so this call shows what
    // SegmentedControlTabs draws when the index names no option.
    SegmentedControlTabs(
        options = emptyList<String>(),
        onOptionSelected = {},
        selectedIndex = 1,
        backgroundColor = colorResource(R.color.segmented_control_background_color),
        borderColor = colorResource(R.color.segmented_control_border_color),
        activeContainerColor = colorResource(R.color.segmented_control_selected_background_color),
        inactiveContainerColor = colorResource(R.color.segmented_control_unselected_background_color),
        selectedTextColor = colorResource(R.color.segmented_control_selected_text_color),
        unselectedTextColor = colorResource(R.color.segmented_control_unselected_text_color),
        modifier = Modifier.padding(16.dp)
    )
}
