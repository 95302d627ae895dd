/*
 * Draws a link label followed by an icon placed inline in the same text, with the text underlined
 * and tinted with the given color. The icon sits in a text placeholder so that it wraps and lines
 * up with the words. The whole text, icon included, is one click target that calls onClick. Text
 * and icon sizes come from sp dimension resources, so both grow with the user's font scale. A
 * preview composable shows the link with sample resources.
 */
package com.pritelor.ui.composables

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import com.pritelor.entitylist.feature.common.util.FontScalePreviews
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import com.selbero.azimov.R

/** Text link with icon
 *
 * Creates a composable text item that appears as a link with trailing icon.
 * Clicking on the whole field will trigger [onClick].
 *
 * @param linkText Text content.
 * @param textColorRes Color of the text.
 * @param textSizeRes (sp) Size of the text.
 * @param iconRes Drawable for the icon.
 * @param iconSizeRes (sp) Size of the icon.
 * @param onClick Action triggered on click of the component.
 *
 * Sizes are in sp.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TextLinkWithIcon(
  linkText: String,
  @ColorRes textColorRes: Int,
  @DimenRes textSizeRes: Int,
  @DrawableRes iconRes: Int,
  @DimenRes iconSizeRes: Int,
  onClick: () -> Unit,
) {
  // Setting testTagsAsResourceId exposes the test tag as a resource id, so UI Automator style
  // tools can find the row as well as Compose tests.
  Row(
    modifier = Modifier
      .semantics { testTagsAsResourceId = true }
      .testTag(
        stringResource(
          id = R.string.text_link_with_icon_test_tag
        )
      ),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // This id must match the key in inlineContent below, or the placeholder gets no content and
    // the icon is not drawn.
    val inlineContentId = "openInNewIcon"
    // The result is the link text, a space, then a placeholder whose alternate text "[open]"
    // stands for the icon in the text itself.
    val text = buildAnnotatedString {
      append(linkText)
      append(" ")
      appendInlineContent(inlineContentId, "[open]")
    }
    // Width and height come from the same sp resource, so the placeholder is square and scales
    // with font size like the text.
    val inlineContent = mapOf(
      Pair(
        inlineContentId,
        InlineTextContent(
          Placeholder(
            width = fontDimensionResource(iconSizeRes),
            height = fontDimensionResource(iconSizeRes),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center
          )
        ) {
          // The icon is decorative, so it has no content description, and its tint matches the
          // text color.
          Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(LocalDensity.current.run {
              // The sp size is turned into dp with the current density so the icon fills its
              // placeholder; for example, 16sp at font scale 1.5 becomes 24dp.
              fontDimensionResource(iconSizeRes).toDp()
            }),
            tint = colorResource(textColorRes)
          )
        })
    )
    // Because clickable is on the Text, a tap on the icon also triggers onClick.
    Text(
      text = text,
      modifier = Modifier
        .clickable {
          onClick()
        },
      color = colorResource(textColorRes),
      fontSize = fontDimensionResource(textSizeRes),
      textDecoration = TextDecoration.Underline,
      lineHeight = 1.5.em,
      inlineContent = inlineContent
    )
  }
}

@FontScalePreviews
@Composable
fun TextLinkWithIconPreview() {
  // The empty trailing lambda is the onClick, so a tap does nothing in the preview.
  TextLinkWithIcon(
    linkText = "Preview test of TextLinkWithIcon",
    textColorRes = R.color.age_verification_failed_link_text_color,
    textSizeRes = R.dimen.age_verification_failed_body_text_size,
    iconRes = R.drawable.ic_open_in_new,
    iconSizeRes = R.dimen.age_verification_failed_open_link_icon_size
  ) {}
}
