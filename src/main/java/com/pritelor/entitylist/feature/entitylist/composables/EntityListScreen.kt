/*
 * Shows a list of entities by turning view-model state into one of several screens: a loading
 * indicator, an empty message, an error message or the full list. The first `EntityListScreen`
 * overload collects the view model's `state` and `banners` flows and builds the screen theming and
 * semantics. It places the content in a `Scaffold` and passes everything to the second overload.
 * The second overload depends only on its parameters and picks a composable by the
 * `EntityListUiState` case. The preview functions build fixed entities, theming and config, and
 * call that second overload directly, so they need no view model, fragment manager or host.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.entitylist.feature.common.EmptyScreen
import com.pritelor.entitylist.feature.common.util.FontScalePreviews
import com.pritelor.entitylist.feature.entitylist.config.EntityListConfig
import com.pritelor.entitylist.feature.entitylist.config.PreviewEntityListConfig
import com.pritelor.entitylist.feature.entitylist.semantics.EntityListSemantics
import com.pritelor.entitylist.feature.entitylist.theme.EntityListSemanticsState
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheme
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheming
import com.pritelor.entitylist.feature.entitylist.view.EntityListViewModel
import com.pritelor.entitylist.feature.entitylist.view.FragmentPageHostViewModel
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.entitylist.feature.model.Entity
import com.pritelor.entitylist.feature.model.EntityCategory
import com.pritelor.entitylist.feature.model.EntityList
import com.pritelor.entitylist.feature.model.EntityListTab
import com.pritelor.entitylist.feature.model.FavoritedEntity
import com.pritelor.ui.composables.LoadingIndicator
import com.pritelor.ui.composables.ThumbnailShape
import com.pritelor.ui.composables.theme.Material3Theme
import com.selbero.azimov.R

/**
 * `testTagsAsResourceId` is an experimental Compose UI API, so this opt-in is needed for the
 * semantics modifier below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EntityListScreen(
    viewModel: EntityListViewModel,
    entityListTheme: EntityListTheme,
    entityListSemantics: EntityListSemantics,
    entityListConfig: EntityListConfig,
    onFavoriteClick: (FavoritedEntity) -> Unit,
    onEntityClick: (Entity) -> Unit,
    onSegmentedControllerClick: (categoryId: String, filterType: Int, orderBy: String) -> Unit,
    fragmentManager: FragmentManager,
    fragmentPageHostViewModel: FragmentPageHostViewModel,
    onFiltersButtonClick: () -> Unit,
    onBannerClick: (banner: Banner) -> Unit,
    onBannerImpression: (banner: Banner) -> Unit,
    modifier: Modifier = Modifier
) {
    // `collectAsStateWithLifecycle` collects only while the lifecycle is at least STARTED by
    // default. Reading `.value` below makes this composable recompose whenever the view model
    // emits a new state or banner list.
    val models = viewModel.state.collectAsStateWithLifecycle()
    val banners = viewModel.banners.collectAsStateWithLifecycle()

    // The returned holder gives the `entityListTheming` and `entityListSemantics` values used by
    // the `Scaffold` colour and the inner call. The raw theme and semantics are never passed down
    // directly.
    val screenState = rememberEntityListScreenState(entityListTheme, entityListSemantics)
    // The Scaffold's padding values are applied to the Column, so the list is inset by whatever
    // space the Scaffold reserves.
    Scaffold(
        containerColor = screenState.entityListTheming.entityListBackgroundColor
    ) { paddingValues ->
        Column(
            modifier = modifier
                .padding(paddingValues)
                .semantics { testTagsAsResourceId = true },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The first eight arguments are positional and match the stateless overload's order.
            // `fragmentManager` and the later arguments must be named because `modifier` comes
            // before them in that signature. The caller's `modifier` is applied to the Column, so
            // the inner call gets the default `Modifier`.
            EntityListScreen(
                models.value,
                screenState.entityListTheming,
                screenState.entityListSemantics,
                entityListConfig,
                onFavoriteClick,
                onEntityClick,
                onSegmentedControllerClick,
                onFiltersButtonClick,
                fragmentManager = fragmentManager,
                fragmentPageHostViewModel = fragmentPageHostViewModel,
                banners = banners.value,
                onBannerClick = onBannerClick,
                onBannerImpression = onBannerImpression
            )
        }
    }
}

/**
 * The nullable `fragmentManager` and `fragmentPageHostViewModel` and the default banner list and
 * callbacks let previews and tests render any state without a hosting fragment. Only the Success
 * branch uses the fragment, banner and click parameters.
 */
@Composable
fun EntityListScreen(
    viewState: EntityListUiState,
    theming: EntityListTheming,
    semantics: EntityListSemanticsState,
    config: EntityListConfig,
    onFavoriteClick: (FavoritedEntity) -> Unit,
    onEntityClick: (Entity) -> Unit,
    onSegmentedControllerClick: (categoryId: String, filterType: Int, orderBy: String) -> Unit,
    onFiltersButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    fragmentManager: FragmentManager? = null,
    fragmentPageHostViewModel: FragmentPageHostViewModel? = null,
    banners: List<Banner> = emptyList(),
    onBannerClick: (banner: Banner) -> Unit = {},
    onBannerImpression: (banner: Banner) -> Unit = {}
) {
    when (viewState) {
        // Both Loading and Uninitialized show the same spinner, so a state that was never loaded
        // looks the same as a state being fetched.
        EntityListUiState.Loading,
        EntityListUiState.Uninitialized ->
            LoadingIndicator()

        // The empty message shows a title and a subtitle, each with its own colour and dimension
        // resource. The Error branch below passes only the title arguments, reusing the empty
        // title colour and size. The error title comes from the semantics state, and nothing
        // inside the `Error` value is read.
        EntityListUiState.Empty ->
            EmptyScreen(
                theming.entityListBackgroundColor,
                semantics.emptyEntityListTitle,
                theming.emptyTitleTextColor,
                R.dimen.entity_list_empty_message_title_text_size,
                modifier,
                semantics.emptyEntityListSubtitle,
                theming.emptySubTitleTextColor,
                R.dimen.entity_list_empty_message_subtitle_text_size,
            )

        is EntityListUiState.Error ->
            EmptyScreen(
                theming.entityListBackgroundColor,
                semantics.errorEntityListTitle,
                theming.emptyTitleTextColor,
                R.dimen.entity_list_empty_message_title_text_size,
                modifier
            )

        is EntityListUiState.Success ->
            SuccessfulEntityList(
                viewState,
                config,
                theming,
                semantics,
                onFavoriteClick,
                onEntityClick,
                onSegmentedControllerClick,
                onFiltersButtonClick,
                fragmentManager,
                fragmentPageHostViewModel,
                modifier,
                banners = banners,
                onBannerClick = onBannerClick,
                onBannerImpression = onBannerImpression
            )
    }
}

/**
 * Builds a Success state of 40 plain entities. Rows have no categories or tabs, and only the row
 * title and subtitle colours are themed.
 */
@FontScalePreviews
@Composable
fun EntityListScreenSuccessPreview() {
    val result = mutableListOf<Entity>()
    // `it` runs from 0 to 39, so identifiers are "0" through "39" and titles are "Entity 0"
    // through "Entity 39". The seventh positional argument `it % 2 == 0` marks every even entity,
    // for example 4 but not 5.
    repeat(40) {
        val identifier =
            ObjectIdentifier(ObjectType("entity"), "$it")
        result += Entity(
            identifier, null, "Entity $it", "subtitle for entity $it large subtitle",
            null, emptyList(), it % 2 == 0, false
        )
    }
    // The list's second string and the Success state's first argument are both "et".
    val list = EntityList(
        "123123",
        "et",
        entities = result
    )
    val uiState = EntityListUiState.Success("et", list)
    // All semantics strings keep their constructor defaults here.
    val semantics = EntityListSemanticsState()

    // Theming fields not named here keep their defaults. This preview only checks the list
    // background and row text colours.
    val theming = EntityListTheming(
        entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
        entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
        entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor)
    )

    // Only the thumbnail shape is set. The tabs and the filters button stay at the config
    // defaults.
    val config = PreviewEntityListConfig(ThumbnailShape.Circle)

    Material3Theme {
        EntityListScreen(
            viewState = uiState,
            theming = theming,
            semantics = semantics,
            config = config,
            onFavoriteClick = {},
            onEntityClick = {},
            onSegmentedControllerClick = { _, _, _ -> },
            onFiltersButtonClick = {}
        )
    }
}

/**
 * Like the success preview, but it turns on the category tags, segmented tabs and filters button,
 * so every part of the Success layout renders.
 */
@Composable
fun EntityListScreenAllFeaturesPreview() {
    val result = mutableListOf<Entity>()
    // Only the entity with index 1 gets categories. All three share the id "1" with different
    // names. Every other entity gets an empty list. `favorited` again follows even indices.
    repeat(40) {
        val identifier =
            ObjectIdentifier(ObjectType("entity"), "$it")
        result += Entity(
            identifier, null, "Entity $it", "subtitle for entity $it large subtitle",
            null,
            categories = if (it == 1) {
                listOf(
                    EntityCategory(
                        id = it.toString(),
                        name = "Category 1"
                    ),
                    EntityCategory(
                        id = it.toString(),
                        name = "Category 2"
                    ),
                    EntityCategory(
                        id = it.toString(),
                        name = "Category 3"
                    )
                )
            } else {
                emptyList()
            },
            favorited = it % 2 == 0,
            isPending = false
        )
    }
    val list = EntityList(
        "123123",
        "et",
        entities = result
    )
    val uiState = EntityListUiState.Success("et", list)
    // The filters button label is supplied because the config below sets `filtersButtonEnabled =
    // true`.
    val semantics = EntityListSemanticsState(
        entityFiltersButtonText = stringResource(R.string.SEMANTICS_entity_filters_button_text)
    )

    // This preview also sets the segmented control, divider, filter bar and filters button
    // colours, which the earlier previews leave at their defaults.
    val theming = EntityListTheming(
        entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
        entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
        entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor),
        entityListCategoryTagColor = colorResource(id = R.color.entity_list_category_display_font_color),
        segmentedControlSelectedTextColor = colorResource(id = R.color.segmented_control_selected_text_color),
        segmentedControlSelectedBackgroundColor = colorResource(id = R.color.segmented_control_selected_background_color),
        segmentedControlUnselectedTextColor = colorResource(id = R.color.segmented_control_unselected_text_color),
        segmentedControlUnselectedBackgroundColor = colorResource(id = R.color.segmented_control_unselected_background_color),
        segmentedControlBorderColor = colorResource(id = R.color.segmented_control_border_color),
        dividerLineColor = colorResource(id = R.color.default_main_bg),
        filterBarBackgroundColor = colorResource(id = R.color.entity_filter_bar_background_color),
        filterBackgroundColor = colorResource(id = R.color.entity_filters_button_background_color),
        filterBorderColor = colorResource(id = R.color.entity_filters_button_stroke_color),
        filterTextColor = colorResource(id = R.color.entity_filters_button_text_color),
        filterActiveColor = colorResource(id = R.color.entity_filters_button_active_color),
    )

    // Two tabs give the segmented control two entries. Their deep links are fixed preview strings,
    // and nothing in this file follows them.
    val config = PreviewEntityListConfig(
        thumbnailShape = ThumbnailShape.Square,
        entityListTabs = listOf(
            EntityListTab(
                tabName = "Tab1",
                tabDeepLink = "default"
            ),
            EntityListTab(
                tabName = "Tab2",
                tabDeepLink = "/fakeLink"
            )
        ),
        filtersButtonEnabled = true,
    )

    Material3Theme {
        EntityListScreen(
            viewState = uiState,
            theming = theming,
            semantics = semantics,
            config = config,
            onFavoriteClick = {},
            onEntityClick = {},
            onSegmentedControllerClick = { _, _, _ -> },
            onFiltersButtonClick = {}
        )
    }
}

/**
 * Sends `EntityListUiState.Empty` through the Empty branch. It sets all three message strings, but
 * that branch reads only the empty title and subtitle.
 */
@Composable
fun EntityListScreenEmptyPreview() {
    val uiState = EntityListUiState.Empty
    val semantics = EntityListSemanticsState(
        emptyEntityListTitle = stringResource(R.string.SEMANTICS_entity_list_empty_view_title),
        emptyEntityListSubtitle = stringResource(R.string.SEMANTICS_entity_list_empty_view_subtitle),
        errorEntityListTitle = stringResource(R.string.SEMANTICS_entity_list_error_view_title)
    )

    // The two message text colours are set because the Empty branch passes them to `EmptyScreen`.
    val theming = EntityListTheming(
        entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
        emptyTitleTextColor = colorResource(id = R.color.entity_list_empty_message_title_textColor),
        emptySubTitleTextColor = colorResource(id = R.color.entity_list_empty_message_subtitle_textColor)
    )

    // `PreviewEntityListConfig` is built with all defaults, since the Empty branch does not read
    // the config.
    val config = PreviewEntityListConfig()

    Material3Theme {
        EntityListScreen(
            viewState = uiState,
            theming = theming,
            semantics = semantics,
            config = config,
            onFavoriteClick = {},
            onEntityClick = {},
            onSegmentedControllerClick = { _, _, _ -> },
            onFiltersButtonClick = {}
        )
    }
}

/**
 * Also renders `EntityListUiState.Empty`, not an `Error` state. It puts the error title string in
 * the `emptyEntityListTitle` slot, so the Empty branch shows that text as its title. The subtitle
 * stays at its default.
 */
@Composable
fun EntityListScreenErrorPreview() {
    val uiState = EntityListUiState.Empty
    val semantics = EntityListSemanticsState(
        emptyEntityListTitle = stringResource(R.string.SEMANTICS_entity_list_error_view_title)
    )

    // `segmentedControlBackgroundColor` is set here, but the Empty branch reads only the
    // background colour and the two message colours.
    val theming = EntityListTheming(
        entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
        segmentedControlBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
        emptyTitleTextColor = colorResource(id = R.color.entity_list_empty_message_title_textColor),
        emptySubTitleTextColor = colorResource(id = R.color.entity_list_empty_message_subtitle_textColor)
    )

    // The config is again left at its defaults, because this preview never reaches the Success
    // branch that reads it.
    val config = PreviewEntityListConfig()

    Material3Theme {
        EntityListScreen(
            viewState = uiState,
            theming = theming,
            semantics = semantics,
            config = config,
            onFavoriteClick = {},
            onEntityClick = {},
            onSegmentedControllerClick = { _, _, _ -> },
            onFiltersButtonClick = {}
        )
    }
}
