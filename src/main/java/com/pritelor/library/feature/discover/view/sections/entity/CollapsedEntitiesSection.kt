/*
 * Shows a collapsed section of entities that animates between a loading indicator and a horizontal
 * row of entity cards, depending on the section's container state. CollapsedEntitiesSection picks
 * the branch to show. CollapsedEntityContent wraps the row in a CollapsedSection with a title and
 * a show-more action, sets spacing, weight and alignment for the layout type, and draws one card
 * per entity. Colours, texts and the placeholder come from EntitiesSectionState, while titles,
 * entities and layout come from EntitiesUiState. Track events from the cards are tagged as coming
 * from the container before they reach onTrack.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pritelor.library.feature.discover.analytics.EntityTrack
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.common.CollapsedSection
import com.pritelor.library.feature.discover.view.common.CollapsedSectionCard
import com.pritelor.library.feature.discover.view.common.ContainerLoadingIndicator
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.common.ModulesRow
import com.pritelor.library.feature.discover.view.common.defaultAnimation
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.state.EntitiesSectionState
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.selbero.azimov.pojo.Nav

@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun CollapsedEntitiesSection(
    state: EntitiesUiState,
    entitiesSectionState: EntitiesSectionState,
    onItemClick: (Nav) -> Unit,
    onTrack: (EntityTrack) -> Unit,
    onShowMore: (String) -> Unit,
    modifier: Modifier = Modifier,
) {

    // The branches read the lambda's targetState rather than state.currentState, so the outgoing
    // content keeps drawing its own state while the transition runs.
    AnimatedContent(
        targetState = state.currentState,
        transitionSpec = {
            defaultAnimation()
        },
        label = "Collapsed entity animation"
    ) { targetState ->

        when (targetState) {
            ContainerViewState.Loading -> {

                // The indicator gets its own modifier with small horizontal padding; the caller's
                // modifier is passed only to the Data branch.
                ContainerLoadingIndicator(
                    title = state.title,
                    titleColor = entitiesSectionState.discoverEntitiesTitleTextColor,
                    backgroundColor = entitiesSectionState.discoverEntitiesBackgroundColor,
                    titleFontSize = fontDimensionResource(newRes = R.dimen.discover_container_title_font),
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(id = R.dimen.discover_padding_small))
                )
            }

            // Data shows the content, and every other ContainerViewState value falls into the
            // empty branch, so the section shows nothing.
            ContainerViewState.Data -> {
                // The arguments are positional and follow CollapsedEntityContent's order, with
                // onShowMore before onTrack; their function types differ, so swapping them would
                // not compile.
                CollapsedEntityContent(state, entitiesSectionState, onItemClick, onShowMore, onTrack, modifier)
            }
            else -> {}
        }
    }
}

@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun CollapsedEntityContent(
    state: EntitiesUiState,
    entitiesSectionState: EntitiesSectionState,
    onItemClick: (Nav) -> Unit,
    onShowMore: (String) -> Unit,
    onTrack: (EntityTrack) -> Unit,
    modifier: Modifier = Modifier,
) {
    CollapsedSection(
        title = state.title,
        showMoreInfo = state.showMoreInfo,
        deeplink = state.deeplink.toString(),
        containerTitleTextColor = entitiesSectionState.containerTitleTextColor,
        showMoreButtonTitle = entitiesSectionState.showMoreButtonTitle,
        showMoreButtonTextColor = entitiesSectionState.showMoreButtonTextColor,
        onShowMore = onShowMore,
        modifier = modifier
    ) {
        // This is read once outside the row so that each card and its content share the same
        // background colour.
        val discoverEntitiesBackgroundColor =
            entitiesSectionState.discoverEntitiesBackgroundColor

        ModulesRow {
            val data = state

            // These vals have no initializer, so every branch of the when below must assign all
            // four; adding a LayoutType value will not compile until it gets a branch here.
            val contentAlignment: TextAlign
            val itemSpacing: Dp
            val itemWeight: Float

            val horizontalAlignment: Alignment.Horizontal

            when (data.layoutType) {
                LayoutType.COMPACT -> {
                    itemWeight = 1f
                    horizontalAlignment = Alignment.CenterHorizontally
                    itemSpacing = 4.dp
                    contentAlignment = TextAlign.Center
                }

                LayoutType.LARGE -> {
                    // LARGE gives each item a weight of about 1.33 against COMPACT's 1, which is a
                    // third more.
                    itemWeight = 4f / 3f
                    // Passed to EntityContent as verticalAlignment despite its name; LARGE aligns
                    // content to the start edge and COMPACT centres it.
                    horizontalAlignment =
                        Alignment.Start
                    // The wider 12.dp gap goes with start-aligned text. COMPACT uses 4.dp and
                    // centred text.
                    itemSpacing = 12.dp
                    contentAlignment = TextAlign.Start
                }
            }

            // Each entity gets one card, in list order; an empty list leaves the row empty.
            data.entities.forEach { model ->
                CollapsedSectionCard(
                    backgroundColor = discoverEntitiesBackgroundColor,
                    layoutType = data.layoutType,
                ) {
                    // The placeholder prefers the section state's image and falls back to
                    // data.placeHolderDrawable only when that is null.
                    EntityContent(
                        modifier = Modifier.fillMaxHeight(),
                        imageLayout = data.imageLayout,
                        model = model,
                        backgroundColor = discoverEntitiesBackgroundColor,
                        adizesItem = entitiesSectionState,
                        onItemClick = onItemClick,
                        onTrack = remember(onTrack) {
                            {
                                // remember(onTrack) keeps this wrapper the same instance across
                                // recompositions until onTrack changes. copy sets trackSource to
                                // "container" and replaces whatever source the card put on the
                                // event.
                                onTrack(it.copy(trackSource = "container"))
                            }
                        },
                        emptyEntityImagePlaceholder =
                            entitiesSectionState.emptyEntityImagePlaceholder
                                ?: data.placeHolderDrawable,
                        contentAlignment = contentAlignment,
                        itemWeight = itemWeight,
                        itemSpacing = itemSpacing,
                        titleTextColor = entitiesSectionState.discoverEntitiesTitleTextColor,
                        subtitleTextColor = entitiesSectionState.discoverEntitiesSubtitleTextColor,
                        verticalAlignment = horizontalAlignment,
                        withImage = data.withImage,
                    )
                }

            }
        }
    }
}
