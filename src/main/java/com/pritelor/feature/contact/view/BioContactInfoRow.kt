/*
 * Shows a bio as clickable text. The spans that annotateUrls builds take the link style, and a
 * tap's character offset goes through urlAt, which may call onUrlClick. Body text uses the
 * theming's generic text color at 14 sp.
 */
package com.pritelor.feature.contact.view

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.annotateUrls
import com.pritelor.feature.common.urlAt
import com.pritelor.feature.theme.MagicBadgeTheme
import com.selbero.azimov.R

@Composable
fun BioContactInfoRow(
    bio: String,
    commonTheming: CommonTheming,
    onUrlClick: (String) -> Unit = {},
) {
    val linkStyle = SpanStyle(
        color = colorResource(R.color.psn_tag_color),
        fontSize = 14.sp,
        fontWeight = FontWeight.W400,
        textDecoration = TextDecoration.Underline,
    )
    // Cached per bio only. linkStyle is not a key, so a change to the link color resource alone
    // does not rebuild the annotated text.
    val annotated = remember(bio) { annotateUrls(bio, linkStyle) }
    // The click lambda is remembered on annotated and onUrlClick, so it stays the same instance
    // across recompositions until either of them changes.
    ClickableText(
        text = annotated,
        style = TextStyle(
            color = commonTheming.genericTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            lineHeight = 14.sp,
        ),
        // Forwards a click on an annotated URL to the caller
        onClick = remember(annotated, onUrlClick) {
            { offset -> urlAt(annotated, offset, onUrlClick) }
        },
    )
}

/**
 * The preview passes no onUrlClick, so taps reach the default no-op lambda.
 */
@Preview
@Composable
private fun BioContactInfoRowPreview() {
    MagicBadgeTheme {
        Surface {
            BioContactInfoRow(
                bio = "Check out our website for more info",
                commonTheming = CommonTheming(),
            )
        }
    }
}
