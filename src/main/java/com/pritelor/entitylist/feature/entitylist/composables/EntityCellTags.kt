/*
 * Draws an entity's categories as pill-shaped outlined tags in a row that wraps onto new lines.
 * The text and the border share the one colour given. Each tag stays on a single line and ends in
 * an ellipsis when it is too long. One dimension sets both the gap between tags and the gap
 * between wrapped lines.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.pritelor.entitylist.feature.model.EntityCategory
import com.selbero.azimov.R

/**
 * The categories of an entity under its texts: each name in an outlined tag of the tag colour,
 * wrapping onto further lines as needed. Nothing is shown for no categories.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EntityCellTags(
    tags: List<EntityCategory>,
    tagColorId: Color,
    tagFontSize: TextUnit,
    modifier: Modifier = Modifier,
    categoryTextStyle: FontFamily = FontFamily.Default,
) {
    // Returning early emits nothing, so an entity without categories takes no space and the
    // caller's modifier is never applied.
    if (tags.isEmpty()) return
    // The same gap is used horizontally between tags and vertically between wrapped lines.
    val spacing = dimensionResource(R.dimen.entity_list_chips_space_between)
    // FlowRow is experimental, which is why the opt-in is needed. A tag that does not fit on the
    // current line moves down to the next one.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // The border is applied before the padding, so the outline sits at the tag's outer edge
        // with the padding inside it. A 50 percent corner rounds the ends into half circles
        // whatever the tag's height.
        tags.forEach { tag ->
            Text(
                text = tag.name,
                modifier = Modifier
                    .border(
                        BorderStroke(dimensionResource(R.dimen.entity_list_chip_filter_border_thickness), tagColorId),
                        RoundedCornerShape(percent = 50)
                    )
                    .padding(
                        horizontal = dimensionResource(R.dimen.entity_list_medium_padding_size),
                        vertical = dimensionResource(R.dimen.entity_list_small_padding_size)
                    ),
                color = tagColorId,
                fontSize = tagFontSize,
                fontFamily = categoryTextStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
