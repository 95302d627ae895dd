package com.pritelor.library.feature.discover.view.common

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.schedule.R

/**
 * A container drawn collapsed: its title, its [content] (a row of cards) and, when the container
 * links to its whole list, the "show more" footer that opens [deeplink]. [showMoreInfo] is the
 * container state's flag; the footer is shown whenever there is a link to open.
 */
@Composable
fun CollapsedSection(
    title: String,
    showMoreInfo: Boolean,
    deeplink: String,
    containerTitleTextColor: Color,
    showMoreButtonTitle: String,
    showMoreButtonTextColor: Color,
    onShowMore: (String) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        if (title.isNotEmpty()) {
            SectionHeader(title = title, color = containerTitleTextColor)
        }
        content()
        if (deeplink.isNotEmpty()) {
            SectionFooter(
                text = showMoreButtonTitle,
                color = showMoreButtonTextColor,
                fontSize = fontDimensionResource(R.dimen.discover_container_subtitle_font),
                deeplink = deeplink,
                onShowMore = { link -> link?.let(onShowMore) },
            )
        }
    }
}

/**
 * The horizontally scrolling row of a collapsed container's cards; the cards take the height of
 * the tallest one.
 */
@Composable
fun ModulesRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val spacing = dimensionResource(R.dimen.discover_padding_small)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .height(IntrinsicSize.Max)
            .padding(horizontal = spacing),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/**
 * One card of a collapsed container: rounded, in the container's [backgroundColor]; large cards
 * are lifted off the background, compact ones lie flat.
 */
@Composable
fun CollapsedSectionCard(
    backgroundColor: Color,
    layoutType: LayoutType,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(dimensionResource(R.dimen.discover_container_radius)),
        backgroundColor = backgroundColor,
        elevation = when (layoutType) {
            LayoutType.COMPACT -> 0.dp
            LayoutType.LARGE -> 2.dp
        },
        content = content,
    )
}

/** The cross-fade between a container's loading and data states. */
fun <S> AnimatedContentTransitionScope<S>.defaultAnimation(): ContentTransform =
    fadeIn(animationSpec = tween(DEFAULT_ANIMATION_MILLIS)) togetherWith
        fadeOut(animationSpec = tween(DEFAULT_ANIMATION_MILLIS))

private const val DEFAULT_ANIMATION_MILLIS = 300
