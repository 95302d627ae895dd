/*
 * Renders a filter screen from a FiltersUiState: a top bar with a back button, a bottom bar to
 * clear or apply filters, and a lazy list with one section per category. The screen keeps no
 * filter state of its own; each user action goes out through onIntent as a FiltersViewIntent, and
 * the caller is expected to send back a new state. Colors, sizes and texts are read from a screen
 * state built from the theme and semantics arguments. The preview builds sample state with three
 * grouped-chip categories and one toggle category.
 */
package com.pritelor.entitylist.feature.entitylist.composables.filters

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.tooling.preview.Preview

import com.pritelor.entitylist.feature.entitylist.composables.rememberEntityListScreenState
import com.pritelor.entitylist.feature.entitylist.semantics.EntityListSemantics
import com.pritelor.entitylist.feature.entitylist.semantics.PreviewEntityListSemantics
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheme
import com.pritelor.entitylist.feature.entitylist.theme.PreviewEntityListTheme
import com.pritelor.entitylist.feature.entitylist.theme.toFiltersBottomBarTheming
import com.pritelor.entitylist.feature.entitylist.theme.toGroupedChipsFilterSectionColors
import com.pritelor.entitylist.feature.entitylist.theme.toToggleFilterSectionTheming
import com.pritelor.filters.composables.FiltersBottomBar
import com.pritelor.filters.composables.GroupedChipsFilterSection
import com.pritelor.filters.composables.ToggleFilterSection
import com.pritelor.filters.intent.FiltersViewIntent
import com.pritelor.filters.presentation.model.MultiSelectedFilterValue
import com.pritelor.filters.presentation.model.ToggleFilterValue
import com.pritelor.filters.viewstate.FilterCategoryUiState
import com.pritelor.filters.viewstate.FilterChipUi
import com.pritelor.filters.viewstate.FiltersUiState
import com.pritelor.filters.viewstate.GroupedChipsFilterCategory
import com.pritelor.filters.viewstate.ToggleFilterCategory
import com.selbero.azimov.R

/**
 * Stateless screen that draws whatever state it is given. Applying filters sends ApplyFilters
 * first and then calls onBack, so applying always closes the screen after the intent is delivered.
 * Clearing sends ClearAll and leaves the screen open.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun EntityListFiltersScreen(
    state: FiltersUiState,
    theme: EntityListTheme,
    semantics: EntityListSemantics,
    onIntent: (FiltersViewIntent) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {

    // Bundles theming and semantics so the rest of the screen reads them through one object. The
    // show-results label in the bottom bar calls the semantics parameter directly with
    // totalResults.
    val entityListState = rememberEntityListScreenState(
        theme = theme,
        entityListSemantics = semantics
    )

    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .semantics {
                // Exposes every testTag in this subtree as a resource id, so tools outside Compose
                // that look up views by resource id can find the tagged back button and sections.
                testTagsAsResourceId = true
            },
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = entityListState.entityListSemantics.entityFiltersScreenTitle,
                        color = entityListState.entityListTheming.entityFiltersNavbarTitleColor,
                        fontSize = entityListState.entityListTheming.entityFiltersNavbarTitleSize,
                        fontFamily = entityListState.entityListTheming.entityFiltersNavbarTitleTextStyle
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.testTag(stringResource(id = R.string.entity_filters_back_button_tag))
                    ) {
                        // The icon's tint and accessibility description come from theming and
                        // semantics rather than fixed values.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = entityListState.entityListSemantics.entityFiltersBackButtonDescription,
                            tint = entityListState.entityListTheming.entityFiltersBackButtonColor
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = entityListState.entityListTheming.entityFiltersBackgroundColor
                )
            )
        },
        bottomBar = {
            FiltersBottomBar(
                state.hasActiveFilters,
                state.totalResults,
                entityListState.entityListTheming.toFiltersBottomBarTheming(),
                entityListState.entityListSemantics.entityFiltersClearButtonText,
                entityListState.entityListSemantics.entityFiltersNoResultsButtonText,
                semantics.entityFiltersShowResultsText(state.totalResults),
                { onIntent(FiltersViewIntent.ClearAll) },
                { onIntent(FiltersViewIntent.ApplyFilters); onBack() }
            )
        },
        containerColor = entityListState.entityListTheming.entityFiltersBackgroundColor
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // Categories is a map; its key is ignored and category.id becomes the lazy item key.
            // LazyColumn throws if two items share a key, so category ids must be unique. Sections
            // appear in the map's iteration order.
            state.categories.forEach { (_, category) ->
                item(key = category.id) {
                    // Binding categoryUi to a local val lets each branch smart-cast it and read
                    // its type-specific fields.
                    when (val categoryUi = category.categoryUi) {
                        is ToggleFilterCategory -> {
                            // The switch shows categoryUi.checked from state, so its position
                            // changes only after a new state arrives in response to the
                            // ToggleSwitch intent.
                            ToggleFilterSection(
                                title = categoryUi.title,
                                selected = categoryUi.checked,
                                theming = entityListState.entityListTheming.toToggleFilterSectionTheming(),
                                onToggle = { onIntent(FiltersViewIntent.ToggleSwitch(categoryUi.id)) },
                                modifier = Modifier.testTag(
                                    stringResource(id = R.string.entity_filters_toggle_filter_tag)
                                )
                            )
                        }

                        is GroupedChipsFilterCategory -> {

                            // Keep this item pinned so it stays composed when scrolled out of view
                            val pinnableContainer = LocalPinnableContainer.current
                            // Keyed on the container, so if the container changes the old pin is
                            // released and a new one is taken. The container is null outside a
                            // lazy layout, and then nothing is pinned.
                            DisposableEffect(pinnableContainer) {
                                val pinned = pinnableContainer?.pin()
                                // Releasing on dispose balances the pin; without it the item would
                                // stay pinned after leaving the list.
                                onDispose { pinned?.release() }
                            }


                            // selectedCount is derived from the chips rather than stored: in the
                            // preview, roles has three chips with only "27" selected, so the count
                            // is 1. Each chip tap sends the parent category id together with the
                            // chip id.
                            GroupedChipsFilterSection(
                                title = categoryUi.title,
                                chips = categoryUi.childCategories,
                                theming = entityListState.entityListTheming.toGroupedChipsFilterSectionColors(),
                                selectedCount = categoryUi.childCategories.count { it.selected },
                                onChipToggle = { id ->
                                    onIntent(
                                        FiltersViewIntent.ToggleChip(
                                            categoryUi.id,
                                            id
                                        )
                                    )
                                },
                                modifier = Modifier.testTag(
                                    stringResource(
                                        id = R.string.entity_filters_grouped_chips_section_tag
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Preview of the full screen with sample state and no-op callbacks.
 */
@Preview
@Composable
fun EntityListFiltersScreenPReview() {
    EntityListFiltersScreen(
        state = getFilterUiStatePreview(),
        theme = PreviewEntityListTheme().apply {
            // Theme resources are loaded from the composition's context before the theme is passed
            // to the screen.
            loadResources(LocalContext.current)
        },
        semantics = PreviewEntityListSemantics(),
        onIntent = {},
        onBack = {}
    )
}

/**
 * Builds fixed sample data: three chip groups, with one, zero and one chips selected, plus one
 * toggle that is on, and totalResults of 0.
 */
private fun getFilterUiStatePreview(): FiltersUiState {

    val fUiStateChipsRoles =
        chips(
            "7",
            "ParentExhibitor",
            listOf("27:ChildExhibitor1", "28:ChildExhibitor2", "29:ChildExhibitor3"),
            setOf("27")
        )

    val fUiStateChipsExpertiseLevels =
        chips(
            "5",
            "ParentSpeaker",
            listOf("21:ChildSpeaker1", "22:ChildSpeaker2", "23:ChildSpeaker3"),
            emptySet()
        )


    val fUiStateChipsInterests =
        chips(
            "6",
            "ParentSponsor",
            listOf("24:ChildSponsor1", "25:ChildSponsor2", "26:ChildSponsor3"),
            setOf("25")
        )


    val fUiStateToggleSwitches = toggle()

    // mapOf keeps insertion order, so the preview lists sections as 7, 5, 6, 4. Each map key
    // matches the id inside its category.
    return FiltersUiState(
        categories = mapOf(
            "7" to fUiStateChipsRoles,
            "5" to fUiStateChipsExpertiseLevels,
            "6" to fUiStateChipsInterests,
            "4" to fUiStateToggleSwitches
        ),
        totalResults = 0,
    )
}

/**
 * Builds a grouped-chips category. Each entry in categoriesAndTitle is written "id:label", and
 * selectedIds lists the chip ids that start out selected.
 */
private fun chips(
    id: String,
    title: String,
    categoriesAndTitle: List<String>,
    selectedIds: Set<String>
): FilterCategoryUiState<MultiSelectedFilterValue, GroupedChipsFilterCategory> {
    // The same id and title are used for the filter value and the UI model, and the selected set
    // feeds both, so they cannot disagree.
    return FilterCategoryUiState(
        filterId = id,
        filterTitle = title,
        filterValue = MultiSelectedFilterValue(ids = selectedIds),
        categoryUi = GroupedChipsFilterCategory(
            id = id,
            title = title,
            childCategories = categoriesAndTitle.map {
                // With limit = 2, only the first colon splits the entry: "27:ChildExhibitor1"
                // gives "27" and "ChildExhibitor1", and any later colons stay in the label. An
                // entry with no colon yields one element, and destructuring then throws
                // IndexOutOfBoundsException.
                val (value, label) = it.split(":", limit = 2)
                // A chip is selected only if its id is in selectedIds; with setOf("25"), only
                // ChildSponsor2 is marked selected.
                FilterChipUi(id = value, label = label, selected = value in selectedIds)
            }
        )
    )
}

/**
 * Builds the toggle category. Id "4" and the checked flag true are repeated in the filter value
 * and the UI model so both describe the same switch.
 */
private fun toggle(): FilterCategoryUiState<ToggleFilterValue, ToggleFilterCategory> {
    return FilterCategoryUiState(
        filterId = "4",
        filterTitle = "Demos",
        filterValue = ToggleFilterValue("4", true),
        categoryUi = ToggleFilterCategory(
            id = "4",
            title = "Demos",
            checked = true
        )
    )
}
