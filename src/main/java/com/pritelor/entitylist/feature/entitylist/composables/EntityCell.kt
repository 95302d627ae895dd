/*
 * Renders one row of an entity list: a favorite button on the left, then a column holding an
 * optional thumbnail, the title, an optional subtitle and the category tags. Colors, icons and
 * text styles come from the passed EntityListTheming, and sizes come from dimension resources. A
 * tap on the row calls onEntityClick, and the favorite button gets onFavoriteClick. The cell keeps
 * only a remembered interaction source and the pressed flag derived from it, which picks the
 * background color. Four previews render the cell with each thumbnail shape and with none, and
 * with different numbers of categories.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.mediastream.feature.view.util.fontDimensionResource
import com.pritelor.entitylist.feature.common.util.maxLinesForText
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheming
import com.pritelor.entitylist.feature.model.Entity
import com.pritelor.entitylist.feature.model.EntityCategory
import com.pritelor.favorite.presentation.FavoriteButton
import com.pritelor.ui.composables.ThumbnailShape
import com.selbero.azimov.R

/**
 * The image URL comes from the thumbnail parameter, not from entity.thumbnailURL. thumbnailShape
 * decides whether any thumbnail is drawn: when it is null, thumbnail is ignored even if it holds a
 * URL.
 */
@Composable
internal fun EntityCell(
    entity: Entity,
    thumbnail: String?,
    thumbnailShape: ThumbnailShape?,
    onFavoriteClick: () -> Unit,
    onEntityClick: () -> Unit,
    entityListTheme: EntityListTheming,
    modifier: Modifier = Modifier
) {
    // remember keeps one interaction source across recompositions. The clickable below sends press
    // interactions into it, and collectIsPressedAsState turns them into state, so the row
    // recomposes each time the pressed flag flips.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Modifier order matters here. Because clickable comes before background and padding, the
    // padded area is also tappable and the pressed color fills the row to its edges. With
    // indication set to null there is no ripple, so the background swap is the only press
    // feedback.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onEntityClick
            )
            .background(if (isPressed) entityListTheme.entityCellPressedBackgroundColor else entityListTheme.entityCellBackgroundColor)
            .padding(
                horizontal = dimensionResource(id = R.dimen.entity_list_large_padding_size),
                vertical = dimensionResource(id = R.dimen.entity_list_medium_padding_size),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The favorite button gets its own callback, separate from onEntityClick. Its size is
        // fixed by a dimension resource, and the entity title is passed as its name.
        FavoriteButton(
            isFavorited = entity.favorited,
            isPending = entity.isPending,
            favoritedPainter = entityListTheme.entityListFavoriteIcon,
            notFavoritedPainter = entityListTheme.entityListNotFavoriteIcon,
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.favorite_button_view_size)
            ),
            name = entity.title,
            onFavoriteClick = onFavoriteClick
        )
        // This gap uses the same large padding value as the row's horizontal padding.
        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.entity_list_large_padding_size)))
        // weight(1f) gives this column all the width left after the button and spacer. Long texts
        // therefore wrap or ellipsize instead of widening the row.
        Column(
            // Read the cell's texts as a single accessibility node
            modifier = Modifier
                .weight(1f)
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The thumbnail and texts share one line, and the category tags sit below this row
            // across the column's full width.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A non-null shape shows the thumbnail and its trailing spacer even when thumbnail
                // is null, as in three of the previews; in that case EntityThumbnail receives a
                // null URL.
                if (thumbnailShape != null) {
                    EntityThumbnail(
                        thumbnailUrl = thumbnail,
                        thumbnailShape = thumbnailShape
                    )
                    Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.entity_list_medium_padding_size)))
                }
                // weight 1f lets the text column take the width left after the thumbnail, or all
                // of it when there is no thumbnail.
                Column(
                    modifier = Modifier.weight(weight = 1f),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title is always shown. Its test tag comes from a string resource so UI
                    // tests can find it. Like the subtitle, it is cut with an ellipsis after
                    // maxLinesForText() lines.
                    Text(
                        text = entity.title,
                        modifier = Modifier
                            .padding(dimensionResource(id = R.dimen.entity_list_small_padding_size))
                            .testTag(
                                tag = stringResource(id = R.string.cell_title_test_tag)
                            ),
                        color = entityListTheme.entityListTitleTextColor,
                        fontSize = fontDimensionResource(id = R.dimen.entity_list_title_font_size),
                        fontFamily = entityListTheme.rowTitleTextStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLinesForText()
                    )

                    // The subtitle Text is left out when the subtitle is null, empty or only
                    // whitespace. For example, a subtitle of " " produces just the title, with no
                    // second line.
                    if (!entity.subtitle.isNullOrBlank()) {
                        Text(
                            text = entity.subtitle,
                            modifier = Modifier
                                .padding(dimensionResource(id = R.dimen.entity_list_small_padding_size))
                                .testTag(
                                    tag = stringResource(id = R.string.cell_subtitle_test_tag)
                                ),
                            color = entityListTheme.entityListSubTitleTextColor,
                            fontSize = fontDimensionResource(id = R.dimen.entity_list_subtitle_font_size),
                            fontFamily = entityListTheme.rowSubtitleTextStyle,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = maxLinesForText()
                        )
                    }
                }
            }
            // Tags go under the thumbnail and text row, separated by the large padding.
            // entity.categories may be empty, as in the square preview.
            EntityCellTags(
                tags = entity.categories,
                tagColorId = entityListTheme.entityListCategoryTagColor,
                tagFontSize = fontDimensionResource(id = R.dimen.entity_list_category_display_font_size),
                modifier = Modifier.padding(top = dimensionResource(id = R.dimen.entity_list_large_padding_size)),
                categoryTextStyle = entityListTheme.entityListCategoryDisplayTextStyle,
            )
        }
    }
}

/**
 * Each preview builds a fixed entity with the same title and subtitle and varies only the
 * thumbnail shape and the categories.
 */
@Preview(
    name = "EntityCell Square Preview",
)
@Composable
fun EntityCellSquarePreview() {
    // With empty categories, this preview shows the cell without tags, and the theme leaves the
    // tag color at whatever default EntityListTheming declares.
    EntityCell(
        entity = Entity(
            identifier = ObjectIdentifier(objectType = ObjectType("entity"), id = "1"),
            originalSerial = null,
            title = "John Doe",
            subtitle = "Keynote Speaker",
            thumbnailURL = null,
            categories = emptyList(),
            favorited = false,
            isPending = false
        ),
        thumbnail = null,
        thumbnailShape = ThumbnailShape.Square,
        onFavoriteClick = {},
        onEntityClick = {},
        entityListTheme = EntityListTheming(
            entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
            entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
            entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor),
        )
    )
}

@Preview(
    name = "EntityCell Rounded Square Preview",
)
@Composable
fun EntityCellRoundedSquarePreview() {
    // List(5) builds categories with ids "0" to "4" and names "Entity Tag 0" to "Entity Tag 4",
    // which shows how several tags lay out in one cell.
    EntityCell(
        entity = Entity(
            identifier = ObjectIdentifier(objectType = ObjectType("entity"), id = "1"),
            originalSerial = null,
            title = "John Doe",
            subtitle = "Keynote Speaker",
            thumbnailURL = null,
            categories = List(5) { EntityCategory(it.toString(), "Entity Tag $it") },
            favorited = false,
            isPending = false
        ),
        thumbnail = null,
        thumbnailShape = ThumbnailShape.RoundedSquare,
        onFavoriteClick = {},
        onEntityClick = {},
        entityListTheme = EntityListTheming(
            entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
            entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
            entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor),
            entityListCategoryTagColor = colorResource(
                id = R.color.entity_list_category_display_font_color
            )
        )
    )
}

@Preview(
    name = "EntityCell Circle Preview",
)
@Composable
fun EntityCellCirclePreview() {
    // Uses the circle shape with a single category, showing the smallest non-empty tag list.
    EntityCell(
        entity = Entity(
            identifier = ObjectIdentifier(objectType = ObjectType("entity"), id = "1"),
            originalSerial = null,
            title = "John Doe",
            subtitle = "Keynote Speaker",
            thumbnailURL = null,
            categories = mutableListOf(
                EntityCategory(
                    id = "123",
                    name = "Entity Tag"
                )
            ),
            favorited = false,
            isPending = false
        ),
        thumbnail = null,
        thumbnailShape = ThumbnailShape.Circle,
        onFavoriteClick = {},
        onEntityClick = {},
        entityListTheme = EntityListTheming(
            entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
            entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
            entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor),
            entityListCategoryTagColor = colorResource(
                id = R.color.entity_list_category_display_font_color
            )
        )
    )
}

@Preview(
    name = "EntityCell Hidden Thumbnail Preview",
)
@Composable
fun EntityCellHiddenThumbnailPreview() {
    // thumbnailShape is null, so neither the thumbnail nor its spacer is drawn, and the text
    // column starts right after the favorite button's spacer; two generated tags, "Entity Tag 0"
    // and "Entity Tag 1", appear below.
    EntityCell(
        entity = Entity(
            identifier = ObjectIdentifier(objectType = ObjectType("entity"), id = "1"),
            originalSerial = null,
            title = "John Doe",
            subtitle = "Keynote Speaker",
            thumbnailURL = null,
            categories = List(2) { EntityCategory(it.toString(), "Entity Tag $it") },
            favorited = false,
            isPending = false
        ),
        thumbnail = null,
        thumbnailShape = null,
        onFavoriteClick = {},
        onEntityClick = {},
        entityListTheme = EntityListTheming(
            entityListBackgroundColor = colorResource(id = R.color.entity_list_feature_background_color),
            entityListTitleTextColor = colorResource(id = R.color.row_title_textColor),
            entityListSubTitleTextColor = colorResource(id = R.color.row_subtitle_textColor),
            entityListCategoryTagColor = colorResource(
                id = R.color.entity_list_category_display_font_color
            )
        )
    )
}
