/*
 * Renders the success state of an entity list as either one plain list or a tabbed pager,
 * depending on how many tabs the config defines for the entity type. SuccessfulEntityList reads
 * the per-type settings once and shows any banners. It then either draws EntityListDefault
 * directly or draws a segmented control above a HorizontalPager. Each page of the pager is either
 * the entity list or a fragment resolved from the tab's deep link and placed through
 * FragmentPageHost. The control and the pager share one PagerState, so taps scroll the pager and
 * swipes move the highlighted tab. EntityListDefault draws an optional filter bar above a lazy
 * list of entity cells, separated by dividers and tagged with row semantics.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.pritelor.adbanners.presentation.feature.composables.BannerCarousel
import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.entitylist.feature.entitylist.config.EntityListConfig
import com.pritelor.entitylist.feature.entitylist.theme.EntityListSemanticsState
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheming
import com.pritelor.entitylist.feature.entitylist.view.FragmentPageHostViewModel
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.entitylist.feature.model.Entity
import com.pritelor.entitylist.feature.model.FavoritedEntity
import com.pritelor.ui.composables.FilterButton
import com.pritelor.ui.composables.SegmentedControlTabs
import com.pritelor.ui.composables.ThumbnailShape
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import kotlinx.coroutines.launch

/**
 * Top-level success layout; callbacks are passed through unchanged to the cells, filter button,
 * banners and segmented control, and fragmentManager and viewModel are needed only for non-default
 * tabs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("LongParameterList")
fun SuccessfulEntityList(
    viewState: EntityListUiState.Success,
    config: EntityListConfig,
    theming: EntityListTheming,
    semantics: EntityListSemanticsState,
    onFavoriteClick: (FavoritedEntity) -> Unit,
    onEntityClick: (Entity) -> Unit,
    onSegmentedControllerClick: (String, Int, String) -> Unit,
    onFiltersButtonClick: () -> Unit,
    fragmentManager: FragmentManager?,
    viewModel: FragmentPageHostViewModel?,
    modifier: Modifier = Modifier,
    banners: List<Banner> = emptyList(),
    onBannerClick: (Banner) -> Unit = {},
    onBannerImpression: (Banner) -> Unit = {}
) {
    // remember has no keys here, so these five values are computed only on the first composition
    // and kept across recompositions, even if viewState or config change later.
    val entityType = remember { viewState.entityType }
    val shape = remember { config.getThumbnailShape(entityType) }
    val placeholderUrl = remember { config.getThumbnailPlaceholderUrl(entityType) }
    val tabs = remember { config.getEntityListTabs(entityType) }
    val showFilter = remember { config.getEntityShowFilter(entityType) }

    // With zero or one configured tab, no segmented control or pager is built; the banners and the
    // list are emitted straight into the caller's layout, and the early return skips the pager
    // code below.
    if (tabs.size <= 1) {
        ShowEntityListBanners(
            list = banners,
            onBannerClick = onBannerClick,
            onBannerImpression = onBannerImpression
        )
        EntityListDefault(
            success = viewState,
            placeholderUrl = placeholderUrl,
            shape = shape,
            theming = theming,
            state = semantics,
            showFilter = showFilter,
            onFavoriteClick = onFavoriteClick,
            onEntityClick = onEntityClick,
            onFiltersButtonClick = onFiltersButtonClick,
        )

        return
    }

    // The page count lambda reads the remembered tabs, so the count stays fixed for the life of
    // this composition.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(theming.segmentedControlBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShowEntityListBanners(
            list = banners,
            onBannerClick = onBannerClick,
            onBannerImpression = onBannerImpression
        )

        // selectedIndex comes from the pager's current page, so swiping to a page also moves the
        // highlight, not only tapping a tab.
        SegmentedControlTabs(
            options = tabs.map { it.tabName },
            selectedIndex = pagerState.currentPage,
            onOptionSelected = { index ->
                scope.launch {
                    // The callback runs first, then the animated scroll, which is a suspend call
                    // and needs the coroutine scope; for example, tapping index 2 reports
                    // tabs[2].tabName, 2 and the entity type before the pager moves to page 2.
                    onSegmentedControllerClick(tabs[index].tabName, index, entityType)
                    pagerState.animateScrollToPage(index)
                }
            },
            backgroundColor = theming.segmentedControlBackgroundColor,
            borderColor = theming.segmentedControlBorderColor,
            activeContainerColor = theming.segmentedControlSelectedBackgroundColor,
            inactiveContainerColor = theming.segmentedControlUnselectedBackgroundColor,
            selectedTextColor = theming.segmentedControlSelectedTextColor,
            unselectedTextColor = theming.segmentedControlUnselectedTextColor,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            fontFamily = theming.entitySegmentedControlTextStyle
        )

        // beyondViewportPageCount = 1 keeps one neighbouring page on each side composed, so an
        // adjacent fragment page stays alive while the user swipes.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
        ) { page ->
            val tab = tabs[page]

            // The "default" tab shows the entity list itself; other tabs host the deep-linked fragment
            if (tab.tabDeepLink == "default") {
                EntityListDefault(
                    success = viewState,
                    placeholderUrl = placeholderUrl,
                    shape = shape,
                    theming = theming,
                    state = semantics,
                    showFilter = showFilter,
                    onFavoriteClick = onFavoriteClick,
                    onEntityClick = onEntityClick,
                    onFiltersButtonClick = onFiltersButtonClick,
                )
            } else {
                // Keying on both the page index and the deep link ties the fragment host's
                // composition state to that pair, so a different link at the same index starts a
                // fresh group.
                key(page, tab.tabDeepLink) {
                    val fragment = Nav(tab.tabDeepLink).fragment()

                    // If the deep link resolves to no fragment, or no manager or view model was
                    // supplied, the page is left blank.
                    if (fragment != null && fragmentManager != null && viewModel != null) {
                        // The key combines the index and the link, so the same link on two tabs
                        // gets distinct keys, for example "1:x" and "3:x".
                        val fragmentKey = "$page:${tab.tabDeepLink}"

                        // isViewAttached is true only for the page currently shown; neighbour
                        // pages kept composed by the pager pass false.
                        FragmentPageHost(
                            fragmentManager = fragmentManager,
                            key = fragmentKey,
                            sourceFragmentProvider = { fragment },
                            isViewAttached = pagerState.currentPage == page,
                            viewModel = viewModel,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ShowEntityListBanners(
    list: List<Banner>,
    onBannerClick: (Banner) -> Unit,
    onBannerImpression: (Banner) -> Unit
) {
    // An empty banner list draws nothing, so no carousel space is reserved.
    if (list.isNotEmpty()) {
        BannerCarousel(
            banners = list,
            modifier = Modifier.fillMaxWidth(),
            onBannerClick = onBannerClick,
            onBannerImpression = onBannerImpression,
        )
    }
}

@Composable
private fun EntityListDefault(
    success: EntityListUiState.Success,
    placeholderUrl: String,
    shape: ThumbnailShape,
    theming: EntityListTheming,
    state: EntityListSemanticsState,
    showFilter: Boolean,
    onFavoriteClick: (FavoritedEntity) -> Unit,
    onEntityClick: (Entity) -> Unit,
    onFiltersButtonClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The filter bar is optional per entity type, and its indicator dot reflects whether the
        // success state reports active filters.
        if (showFilter) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theming.filterBarBackgroundColor)
                    .padding(
                        horizontal = dimensionResource(id = R.dimen.margin_medium),
                        vertical = dimensionResource(id = R.dimen.margin_tiny)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                FilterButton(
                    text = state.entityFiltersButtonText,
                    onClick = onFiltersButtonClick,
                    painter = theming.filterIcon,
                    containerColor = theming.filterBackgroundColor,
                    borderColor = theming.filterBorderColor,
                    contentColor = theming.filterTextColor,
                    fontSize = theming.entityFiltersButtonTextSize,
                    fontFamily = theming.entityFiltersButtonTextStyle,
                    indicatorColor = theming.filterActiveColor,
                    showIndicator = success.hasActiveFilters,
                    modifier = Modifier.testTag(stringResource(R.string.entity_filters_button_test_tag))
                )
            }
        }

        LazyColumn(
            modifier = Modifier
                .testTag(stringResource(R.string.entity_list_test_tag))
                .fillMaxSize()
        ) {
            // Items are keyed by the entity identifier id, so ids must be unique within the list,
            // because LazyColumn rejects duplicate keys; stable keys also keep item state attached
            // to the right entity when the list changes.
            itemsIndexed(
                items = success.entityList.entities,
                key = { _, entity -> entity.identifier.id }
            ) { index, entity ->
                val thumbnailURL = entity.thumbnailURL ?: placeholderUrl

                // A missing thumbnail URL falls back to the type's placeholder, and a favourite
                // tap is converted into a FavoritedEntity built from the id as a Long, the
                // original serial and the object type.
                EntityCell(
                    entity = entity,
                    thumbnail = thumbnailURL,
                    thumbnailShape = shape,
                    onFavoriteClick = {
                        onFavoriteClick(
                            FavoritedEntity(
                                entity.identifier.id.toLong(),
                                entity.originalSerial,
                                canonicalType = entity.identifier.objectType.type
                            )
                        )
                    },
                    onEntityClick = {
                        onEntityClick(entity)
                    },
                    entityListTheme = theming,
                    modifier = Modifier
                        .testTag(stringResource(R.string.entity_cell_test_tag))
                        .semantics {
                            // Each cell reports its list position as its row index for
                            // accessibility, so the third entity is row 2.
                            collectionItemInfo = CollectionItemInfo(
                                rowIndex = index,
                                rowSpan = 0,
                                columnIndex = 0,
                                columnSpan = 0
                            )
                        }
                )

                // A divider follows every row except the last, so three entities get two dividers,
                // after indices 0 and 1, and an empty list gets none.
                if (index != success.entityList.entities.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = theming.dividerLineColor
                    )
                }
            }
        }
    }
}
