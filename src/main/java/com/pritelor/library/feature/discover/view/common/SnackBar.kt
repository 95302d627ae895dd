/*
 * Draws a snackbar for the discover feature: a padded, rounded, slightly see-through container
 * holding an optional leading icon, a one-line message and a right-aligned action label. The
 * caller supplies the texts, an optional drawable resource id and a click callback, and the
 * composable keeps no state of its own.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.schedule.R

/**
 * A non-null icon is loaded with painterResource, and null leaves out the icon box entirely.
 * actionClick fires only from taps on the action label, not from the message.
 */
@Composable
fun SnackBar(
    message: String,
    actionLabel: String,
    icon: Int? = null,
    actionClick: () -> Unit
) {
    // Padding comes before clip, so the rounded corners sit on the visible container rather than
    // on the outer margin. The 0.85 alpha lets content behind the snackbar show through faintly.
    Snackbar(
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.discover_padding_medium),
                top = dimensionResource(id = R.dimen.discover_padding_small),
                end = dimensionResource(id = R.dimen.discover_padding_medium),
                bottom = dimensionResource(id = R.dimen.discover_padding_small)
            )
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.discover_container_radius)))
            .wrapContentHeight(),
        backgroundColor = colorResource(id = R.color.snackbar_background_color).copy(alpha = 0.85f)
    ) {
        // IntrinsicSize.Min caps the row at its children's minimum intrinsic height, which gives
        // the inner row's fillMaxSize a bounded height to fill.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            icon?.let {
                Box(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.discover_padding_small)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = colorResource(id = R.color.snackbar_icon_tint_color)
                    )
                }
            }
            // This row takes the width left after the icon, and the weights below split it.
            Row(
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.discover_padding_small))
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weights 3 to 1 give the message three quarters of the width. For example, a
                // 200dp row gives the message 150dp and the label 50dp, and a longer message is
                // cut to one line ending in an ellipsis.
                Text(
                    text = message,
                    modifier = Modifier.weight(3f),
                    color = colorResource(id = R.color.snackbar_text_color),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The label has no maxLines, so a long label wraps inside its quarter and makes
                // the row taller.
                Text(
                    text = actionLabel,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            // An empty label shows no action, so it is not clickable either
                            if (actionLabel.isNotEmpty()) actionClick()
                        },
                    color = colorResource(id = R.color.snackbar_action_label_color),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun SnackBarPreview() {
    // The preview passes no icon, so only the text row renders.
    DiscoverScreenTheme {
        SnackBar(
            message = "message",
            actionLabel = "Action",
            icon = null,
            actionClick = {}
        )
    }
}
