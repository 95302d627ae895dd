/*
 * Draws one collapsible filter group: a header row with the title, an optional selected-count
 * label and an arrow, then a divider, then a wrapping set of filter chips shown only while
 * expanded. Only the expanded flag is held here. Chip selection and the count come from the
 * caller, and taps go back out through onChipToggle with the chip id. The caller must recompose
 * with updated chips and count for the chips and counter to change. Every colour and font comes
 * from the theming object. Two previews build sample data, with theming read from colour resources
 * by a private helper.
 */
package com.pritelor.filters.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritelor.filters.composables.model.GroupedChipsFilterSectionTheming
import com.pritelor.filters.viewstate.FilterChipUi
import com.pritelor.ui.composables.theme.boldFontFamily
import com.pritelor.ui.composables.theme.defaultFontFamily
import com.selbero.azimov.R

/**
 * Makes the magic with individual chips with grouping.
 *
 * @param title the heading name
 * @param chips the list of [FilterChipUi] to select/de-select
 * @param theming to customise the colours and fonts.
 * @param selectedCount the number of selected [chips].
 * @param onChipToggle the lambda which receives a [FilterChipUi.id] when toggled.
 * @param initiallyExpanded whether the chips are shown on first composition.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GroupedChipsFilterSection(
    title: String,
    chips: List<FilterChipUi>,
    theming: GroupedChipsFilterSectionTheming,
    selectedCount: Int,
    onChipToggle: (id: String) -> Unit,
    modifier: Modifier = Modifier,
    initiallyExpanded: Boolean = false,
) {
    // remember has no keys, so initiallyExpanded is read only on the first composition; later
    // changes to that argument leave the flag as it is. The flag resets to initiallyExpanded if
    // this section leaves the composition and comes back.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    // The caller's modifier is applied first and fillMaxWidth is chained after it, so the section
    // always takes the full width it is offered.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = theming.groupBackgroundColor,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The whole header row toggles expanded, so taps on the title, the counter or the
            // arrow all hit this one handler. SpaceBetween keeps the title group at the start and
            // the arrow at the end.
            Row(
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.margin_medium))
                    .fillMaxWidth()
                    .clickable { expanded = !expanded }
                    .testTag(stringResource(R.string.parent_category)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The inner row keeps the title and the counter next to each other, so
                // SpaceBetween in the outer row spreads only this group and the icon apart.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The end padding is zero so the counter starts right after the title,
                    // separated only by the counter's own tiny horizontal padding.
                    Text(
                        text = title,
                        color = theming.groupSectionTextColor,
                        fontSize = theming.groupSectionFontSize,
                        fontFamily = theming.groupSectionFontFamily,
                        modifier = Modifier.padding(
                            start = dimensionResource(R.dimen.margin_medium),
                            top = dimensionResource(R.dimen.margin_medium),
                            end = 0.dp,
                            bottom = dimensionResource(R.dimen.margin_medium),
                        ),
                        overflow = TextOverflow.Ellipsis,
                    )
                    // selectedCount is not computed from chips, so the caller must keep it in step
                    // with the selected flags. Zero or a negative value hides the counter.
                    val hasSelectedItems = selectedCount > 0
                    if (hasSelectedItems) {
                        // The counter is the formatted string resource with selectedCount as its
                        // argument, wrapped in literal parentheses. It uses the title's font size
                        // and family but its own colour, so both read as one line.
                        Text(
                            modifier = Modifier
                                .padding(
                                    horizontal = dimensionResource(R.dimen.margin_tiny),
                                    vertical = dimensionResource(R.dimen.margin_medium),
                                )
                                .testTag(stringResource(R.string.child_category_selected_count)),
                            text = "(${stringResource(R.string.SEMANTICS_entity_filters_grouped_chips_selected_text, selectedCount)})",
                            color = theming.counterTextColor,
                            fontSize = theming.groupSectionFontSize,
                            fontFamily = theming.groupSectionFontFamily,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The icon has no click handler of its own; taps reach the row's clickable.
                // Expanded shows the up arrow and its expanded description, collapsed shows the
                // down arrow. Its horizontal padding is the small and tiny margins added together.
                Icon(
                    modifier = Modifier
                        .semantics { role = Role.DropdownList }
                        .padding(
                            horizontal = dimensionResource(R.dimen.margin_small) +
                                    dimensionResource(R.dimen.margin_tiny),
                            vertical = dimensionResource(R.dimen.margin_medium),
                        )
                        .testTag(stringResource(R.string.expand_button)),
                    imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = stringResource(
                        if (expanded) R.string.content_desc_expanded else R.string.content_desc_collapsed
                    ),
                    tint = theming.expandIconColor,
                )
            }
            // The divider is outside AnimatedVisibility, so it shows under the header in both
            // states.
            HorizontalDivider(
                thickness = dimensionResource(R.dimen.entity_list_divider_thickness),
                color = theming.dividerColor
            )
            // With the default animations, the chip block slides and fades in and out. Once the
            // exit animation ends, its content leaves the composition.
            AnimatedVisibility(visible = expanded) {
                // The filter chips drawn in a FlowRow.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = theming.chipsSectionBackgroundColor,
                ) {
                    // FlowRow wraps chips onto new lines when the row is full, using the same
                    // spacing between chips on a line and between lines. FlowRow is why the
                    // function opts in to ExperimentalLayoutApi. An empty chips list still draws
                    // this padded, empty area when expanded.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = dimensionResource(R.dimen.margin_medium),
                                vertical = dimensionResource(R.dimen.margin_medium),
                            )
                            .testTag(stringResource(R.string.child_category)),
                        horizontalArrangement = Arrangement.spacedBy(
                            dimensionResource(R.dimen.entity_list_chips_space_between)
                        ),
                        verticalArrangement = Arrangement.spacedBy(
                            dimensionResource(R.dimen.entity_list_chips_space_between)
                        ),
                    ) {
                        // Chips are drawn in list order with no key, and all of them share one
                        // test tag. A tap only reports ui.id; the chip looks different only once
                        // the caller passes a list with its selected flag changed. The Int
                        // overload of RoundedCornerShape takes the integer resource as a corner
                        // percentage. The border width comes from a dimension resource, and its
                        // colour follows ui.selected, like the container and label colours.
                        chips.forEach { ui ->
                            FilterChip(
                                modifier = Modifier
                                    .defaultMinSize(
                                        minHeight = dimensionResource(R.dimen.entity_list_chip_minimum_height),
                                    )
                                    .testTag(stringResource(R.string.entity_filters_chip_filter_tag)),
                                selected = ui.selected,
                                onClick = { onChipToggle(ui.id) },
                                label = {
                                    Text(
                                        text = ui.label,
                                        fontSize = theming.chipFontSize,
                                        fontFamily = theming.chipFontFamily,
                                    )
                                },
                                shape = RoundedCornerShape(
                                    integerResource(R.integer.entity_list_chip_filter_border_thickness)
                                ),
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = theming.chipUnselectedBackgroundColor,
                                    labelColor = theming.chipUnselectedTextColor,
                                    selectedContainerColor = theming.chipSelectedBackgroundColor,
                                    selectedLabelColor = theming.chipSelectedTextColor,
                                ),
                                border = BorderStroke(
                                    width = dimensionResource(R.dimen.entity_list_chip_filter_border_thickness),
                                    color = if (ui.selected) theming.chipSelectedBorderColor
                                    else theming.chipUnselectedBorderColor,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collapsed preview: expanded starts false, so only the header and divider show. selectedCount is
 * 0, so no counter is drawn.
 */
@Preview
@Composable
fun GroupedChipsFilterSectionPreview() {
    // Builds six unselected chips with ids "0" to "5" and labels "Child Cat 0" to "Child Cat 5".
    val chips = (0..5).map { i ->
        FilterChipUi(id = i.toString(), label = "Child Cat $i", selected = false)
    }
    // The helper reads resources through colorResource, so it must run inside a composable, as it
    // does here.
    val theming = groupedChipsFilterSectionPreviewColors()
    GroupedChipsFilterSection(
        title = "Parent Category",
        chips = chips,
        theming = theming,
        selectedCount = 0,
        onChipToggle = {}
    )
}

/**
 * Expanded preview with a selection, showing the counter and the selected chip styling together.
 */
@Preview
@Composable
fun GroupedChipsFilterSectionChildSelectedPreview() {
    // i % 2 == 0 selects ids 0, 2 and 4, three chips in all, which matches the selectedCount of 3
    // passed below.
    val chips = (0..5).map { i ->
        FilterChipUi(id = i.toString(), label = "Child Cat $i", selected = i % 2 == 0)
    }
    val theming = groupedChipsFilterSectionPreviewColors()
    GroupedChipsFilterSection(
        title = "Parent Category",
        chips = chips,
        theming = theming,
        selectedCount = 3,
        onChipToggle = {},
        initiallyExpanded = true
    )
}

/**
 * Resolves every theming colour from colour resources for the current configuration. Font settings
 * are fixed values: 18 sp bold for the header and counter, 14 sp default family for chip labels.
 */
@Composable
private fun groupedChipsFilterSectionPreviewColors(): GroupedChipsFilterSectionTheming {
    // The header background is used by the outer Surface, so it fills the header and shows
    // wherever the chip block is hidden.
    val groupBackgroundColor =
        colorResource(R.color.entity_filters_section_header_background_color)
    val groupSectionTextColor = colorResource(R.color.entity_filters_section_header_text_color)
    val expandIconColor = colorResource(R.color.entity_filters_expander_color)
    // The chip area background is used only by the Surface inside AnimatedVisibility, so it shows
    // only while expanded.
    val chipsSectionBackgroundColor =
        colorResource(R.color.entity_filters_chips_section_background_color)
    val chipUnselectedBackgroundColor =
        colorResource(R.color.entity_filters_chip_unselected_bg_color)
    val chipUnselectedBorderColor = colorResource(R.color.entity_filters_chip_unselected_border_color)
    val chipUnselectedTextColor = colorResource(R.color.entity_filters_chip_unselected_text_color)
    val chipSelectedBackgroundColor = colorResource(R.color.entity_filters_chip_selected_bg_color)
    val chipSelectedBorderColor = colorResource(R.color.entity_filters_chip_selected_border_color)
    val chipSelectedTextColor = colorResource(R.color.entity_filters_chip_selected_text_color)
    // The divider colour is drawn in both states, since the divider sits outside the animated
    // block.
    val dividerColor = colorResource(R.color.entity_filters_toggle_divider_color)
    // The counter colour applies only when selectedCount is above zero, because only then is the
    // counter drawn.
    val counterTextColor = colorResource(R.color.entity_filters_category_counter_text_color)
    val groupSectionFontSize = 18.sp
    val groupSectionFontFamily = boldFontFamily
    // Each resolved value goes to the theming field of the same name; the chip font size and
    // family are given inline instead of through locals.
    val theming = GroupedChipsFilterSectionTheming(
        groupBackgroundColor = groupBackgroundColor,
        groupSectionTextColor = groupSectionTextColor,
        expandIconColor = expandIconColor,
        chipsSectionBackgroundColor = chipsSectionBackgroundColor,
        chipUnselectedBackgroundColor = chipUnselectedBackgroundColor,
        chipUnselectedBorderColor = chipUnselectedBorderColor,
        chipUnselectedTextColor = chipUnselectedTextColor,
        chipSelectedBackgroundColor = chipSelectedBackgroundColor,
        chipSelectedBorderColor = chipSelectedBorderColor,
        chipSelectedTextColor = chipSelectedTextColor,
        dividerColor = dividerColor,
        counterTextColor = counterTextColor,
        groupSectionFontSize = groupSectionFontSize,
        groupSectionFontFamily = groupSectionFontFamily,
        chipFontSize = 14.sp,
        chipFontFamily = defaultFontFamily,
    )
    return theming
}
