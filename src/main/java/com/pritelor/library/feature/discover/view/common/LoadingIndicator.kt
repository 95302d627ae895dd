/*
 * Two composables show a spinning progress indicator while content loads: one centred on the whole
 * screen, one inside a flat card under a section header. The card version takes its title text,
 * colours and font size from the caller, and its padding and corner radius from dimension
 * resources. A preview renders the card version inside the discover theme.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.schedule.R

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    // The box fills the screen first and then insets for the system bars, so the wrap-content
    // steps centre the spinner in the space left between the bars rather than at the top-left
    // corner.
    Box(
        modifier
            .fillMaxSize()
            .background(Color.Transparent)
            .systemBarsPadding()
            .wrapContentHeight(align = Alignment.CenterVertically)
            .wrapContentWidth(align = Alignment.CenterHorizontally)
    ) {
        CircularProgressIndicator()
    }
}

@Composable
fun ContainerLoadingIndicator(
    title: String,
    titleColor: Color,
    backgroundColor: Color,
    titleFontSize: TextUnit,
    modifier: Modifier = Modifier
) {
    // With no border and zero elevation, only the background colour and rounded shape set the card
    // apart; the medium padding is chained after the caller's modifier.
    Card(
        modifier = modifier.padding(dimensionResource(id = R.dimen.discover_padding_medium)),
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.discover_container_radius)),
        backgroundColor = backgroundColor,
        border = null,
        elevation = 0.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The header takes its own modifier; the caller's modifier applies to the card only
            SectionHeader(
                modifier = Modifier,
                title = title,
                color = titleColor,
                fontSize = titleFontSize,
            )
            // Aligning this child to the horizontal centre overrides the column's start alignment
            // for the spinner alone, so it sits centred below the left-aligned header.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(dimensionResource(id = R.dimen.discover_padding_medium)),
                contentAlignment = Alignment.TopStart,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Preview
@Composable
fun ContainerLoadingIndicatorPreview() {
    DiscoverScreenTheme {
        // A transparent background leaves only the header and spinner visible in the preview.
        ContainerLoadingIndicator(
            title = "Title",
            titleColor = Color.Black,
            backgroundColor = Color.Transparent,
            titleFontSize = 16.sp,
        )
    }
}
