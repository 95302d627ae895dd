/*
 * Renders a centered, clickable line of text that ends a discover section and passes the section's
 * deeplink to onShowMore when tapped. A themed preview is included.
 */
package com.pritelor.library.feature.discover.view.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.schedule.R

@Composable
public fun SectionFooter(
    text: String,
    color: Color,
    fontSize: TextUnit,
    deeplink: String,
    onShowMore: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable is applied before padding, so the padded area is part of the touch target, not
    // just the text itself.
    Text(
        text = text,
        modifier =
            modifier
                .clickable {
                    // onShowMore accepts String?, but this call always passes the non-null
                    // deeplink parameter.
                    onShowMore(deeplink)
                }.padding(dimensionResource(R.dimen.discover_padding_small)),
        fontSize = fontSize,
        color = color,
        textAlign = TextAlign.Center,
    )
}

@Preview(showBackground = true)
@Composable
private fun SessionsSectionFooterPreview() {
    DiscoverScreenTheme {
        // An empty deeplink and a no-op callback let the preview render a tappable footer that
        // does nothing.
        SectionFooter(
            text = "Show more",
            color = Color.Black,
            fontSize = 14.sp,
            deeplink = "",
            onShowMore = {},
        )
    }
}
