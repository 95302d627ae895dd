/*
 * Draws a horizontal segmented selector: MyContactsSelector is a tinted, rounded surface that
 * holds a Row, and each MyContactsSelectorItem placed in that row is a selectable tab whose
 * rounded highlight fades in when it is selected. No selection state is held here. Callers pass
 * each item its selected flag and an onClick, and keep their own index, as the preview does with a
 * saveable int. Item content comes through the icon slot and is drawn with the colour for its
 * selected state and the given text style.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.feature.theme.defaultFontFamily
import com.pritelor.magicbadge.R

@Composable
fun MyContactsSelector(
    theming: MyContactsTheming,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(dimensionResource(id = R.dimen.my_contacts_selector_radius)),
    content: @Composable RowScope.() -> Unit
) {
    // Used only as a minimum height, so content taller than this dimension still makes the row
    // grow.
    val height = dimensionResource(id = R.dimen.my_contacts_selector_height)
    // The background is selectorBackgroundColor with its alpha forced to 0.12, whatever alpha the
    // theming colour had.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        shape = shape,
        color = theming.selectorBackgroundColor.copy(alpha = 0.12f)
    ) {
        // The content lambda runs in RowScope, so children can use Modifier.weight; the preview
        // gives both items weight(1f), which splits the width into equal halves.
        Row(
            modifier = Modifier
                .defaultMinSize(minHeight = height)
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

@Composable
fun MyContactsSelectorItem(
    selected: Boolean,
    theming: MyContactsTheming,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: SegmentedButtonColors = SegmentedButtonsDefaults.colors(
        activeContentColor = theming.selectorSelectedTextColor,
        inactiveContentColor = theming.selectorUnselectedTextColor,
        activeContainerColor = theming.selectorSelectedBackgroundColor,
    ),
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    icon: (@Composable () -> Unit)? = null,
) {
    // Animates only an alpha, not a colour. The target is the indicator colour's own alpha when
    // selected and 0 otherwise, so with an opaque indicator the highlight fades from 0 to 1 over
    // 100 ms on selection and back to 0 on deselection.
    val animatedColor by animateFloatAsState(
        targetValue = if (selected) colors.indicatorColor.alpha else 0f,
        animationSpec = tween(durationMillis = 100),
        label = "SegmentedButton",
    )

    // The shape switches at once while the alpha animates, so during a deselect fade the remaining
    // highlight is drawn with square corners.
    val baseShape = if (selected) RoundedCornerShape(
        dimensionResource(id = R.dimen.my_contacts_selector_radius)
    ) else RectangleShape

    // The modifier order matters. selectable comes before padding, so the inset area is also
    // clickable. clip comes after padding, so the rounded highlight sits inside the inner padding.
    // background comes after clip, so the highlight is rounded.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.Tab)
            .padding(dimensionResource(R.dimen.my_contacts_selector_inner_padding))
            .clip(baseShape)
            .background(color = colors.indicatorColor.copy(alpha = animatedColor)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a null icon the Row stays empty and the item shows only its padded highlight.
            if (icon != null) {
                // Reads the State returned by colors.textColor for the current selection and
                // exposes it as LocalContentColor, so a Text inside that sets no colour of its own
                // picks it up.
                CompositionLocalProvider(
                    LocalContentColor provides colors.textColor(selected).value
                ) {
                    ProvideTextStyle(style, icon)
                }
            }
        }
    }
}

@Preview
@Composable
private fun MyContactsSelectorPreview() {
    // rememberSaveable keeps the chosen index when the preview is recreated; index 0 starts
    // selected.
    val selectedIndex = rememberSaveable { mutableIntStateOf(0) }
    // Builds the four selector colours from colour resources.
    val theming = MyContactsTheming(
        selectorBackgroundColor = colorResource(R.color.my_contacts_selector_background_color),
        selectorSelectedTextColor = colorResource(R.color.my_contacts_selector_selected_text_color),
        selectorUnselectedTextColor = colorResource(R.color.my_contacts_selector_unselected_text_color),
        selectorSelectedBackgroundColor = colorResource(R.color.my_contacts_selector_selected_background_color)
    )
    MagicBadgeTheme {
        MyContactsSelector(theming = theming) {
            // Each item derives selected by comparing the shared index with its own position. Its
            // onClick writes that position, which recomposes both items with swapped states.
            MyContactsSelectorItem(
                selected = selectedIndex.intValue == 0,
                theming = theming,
                onClick = { selectedIndex.intValue = 0 },
                modifier = Modifier.weight(1f),
                icon = {
                    Text(
                        text = "All Contacts",
                        fontSize = 13.sp,
                        fontWeight = if (selectedIndex.intValue == 0) {
                            FontWeight.SemiBold
                        } else {
                            FontWeight.Normal
                        },
                        fontFamily = if (selectedIndex.intValue == 0) {
                            // The selected label pairs the bold family with SemiBold; the
                            // unselected label uses the default family with Normal weight.
                            boldFontFamily
                        } else {
                            defaultFontFamily
                        },
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
            )
            // Same as the first item, but bound to index 1.
            MyContactsSelectorItem(
                selected = selectedIndex.intValue == 1,
                theming = theming,
                onClick = { selectedIndex.intValue = 1 },
                modifier = Modifier.weight(1f),
                icon = {
                    Text(
                        text = "Pending Contacts",
                        fontSize = 13.sp,
                        fontWeight = if (selectedIndex.intValue == 1) {
                            FontWeight.SemiBold
                        } else {
                            FontWeight.Normal
                        },
                        fontFamily = if (selectedIndex.intValue == 1) {
                            boldFontFamily
                        } else {
                            defaultFontFamily
                        },
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
            )
        }
    }
}
