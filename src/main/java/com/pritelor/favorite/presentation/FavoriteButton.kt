/*
 * Draws a favorite toggle that shows a loading indicator while an operation is pending, and
 * otherwise a tappable icon that cross-fades between the favorited and not-favorited looks. The
 * caller owns the state: it passes isFavorited and isPending in and receives taps through
 * onFavoriteClick, and the button never flips its own state. A local pressed flag drives a scale
 * animation during a press, and one shared duration times both the scale and the cross-fade.
 * Preview functions render the favorited, not-favorited and pending cases, with custom and null
 * painters.
 */
package com.pritelor.favorite.presentation

import android.view.SoundEffectConstants
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import com.pritelor.ui.composables.LoadingIndicator
import com.selbero.azimov.R

/**
 * Duration in milliseconds, passed to tween for the press scale and for both halves of the icon
 * cross-fade, so all three animations run in step.
 */
private const val ANIMATION_LENGTH = 200

/**
 * Favorite button
 *
 * Favorite button
 *
 * @param isFavorited Favorite button currently selected
 * @param isPending If we are actively performing an operation
 * @param favoritedPainter Drawable for favorite button when it is actively selected
 * @param notFavoritedPainter Drawable for favorite button when it is not selected
 * @param onFavoriteClick On favorite click,
 * @param name Name of the entity. Used for content description variable - "favorited/not favorited
 */
@Composable
fun FavoriteButton(
    isFavorited: Boolean,
    isPending: Boolean,
    favoritedPainter: Painter?,
    notFavoritedPainter: Painter?,
    modifier: Modifier = Modifier,
    name: String? = null,
    onFavoriteClick: () -> Unit,
) {
    // The animation is just for adding some interactivity
    var pressed by remember { mutableStateOf(false) }
    // Read here during composition because CompositionLocal values cannot be read inside the
    // pointerInput coroutine, where the press handler uses them.
    val haptic = LocalHapticFeedback.current
    val view = LocalView.current
    // While pressed, the scale animates toward 1.5, and after release it animates back to 1.0,
    // each over 200 ms. A quick tap retargets the animation partway, so the icon may never reach
    // 1.5.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 1.5f else 1.0f,
        animationSpec = tween(ANIMATION_LENGTH),
    )
    // The name is interpolated as is, so a null name produces the literal text "null" followed by
    // a comma and the state word.
    val contentDescription = if (isFavorited) {
        "$name, ${stringResource(R.string.favorited)}"
    } else {
        "$name, ${stringResource(R.string.not_favorited)}"
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While pending, the spinner replaces the box entirely, so no tap handler exists and a tap
        // cannot start a second toggle until isPending turns false.
        if (isPending) {
            LoadingIndicator(
                modifier = Modifier.size(dimensionResource(R.dimen.loading_indicator_view_size))
            )
        } else {
            // Taps are detected with raw pointerInput instead of clickable, which adds no
            // semantics, so the explicit role and description below are what accessibility
            // services see for this button.
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.favorite_button_view_size))
                    .testTag(stringResource(R.string.entity_cell_favorite_button))
                    .semantics {
                        this.contentDescription = contentDescription
                        this.role = Role.Button
                    }
                    .scale(scale)
                    .pointerInput(Unit) {
                        // onFavoriteClick runs only when tryAwaitRelease reports that the press
                        // ended in a release, so a cancelled press or a drag off the button does
                        // not toggle. Haptic and click sound fire on press down, before the outcome
                        // is known.
                        detectTapGestures(
                            onPress = {
                                pressed = true
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                view.playSoundEffect(SoundEffectConstants.CLICK)
                                val released = tryAwaitRelease()
                                pressed = false
                                if (released) onFavoriteClick()
                            }
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                // Keys on isFavorited. When it changes, the old icon fades out while the new one
                // fades in over 200 ms, and both are composed together during the transition. The
                // lambda reads state rather than isFavorited, so the outgoing content keeps
                // drawing its own icon.
                AnimatedContent(
                    targetState = isFavorited,
                    transitionSpec = {
                        fadeIn(animationSpec = tween(ANIMATION_LENGTH)) togetherWith fadeOut(
                            tween(ANIMATION_LENGTH)
                        )
                    }) { state ->
                    val painter = if (state) {
                        // A null painter falls back to the bundled drawable, so callers can pass
                        // null for either painter independently.
                        favoritedPainter ?: painterResource(R.drawable.btn_favorite_1)
                    } else {
                        notFavoritedPainter ?: painterResource(R.drawable.btn_favorite_0)
                    }
                    // The description is null because the Box's semantics already describe the
                    // button. Color.Unspecified leaves the drawable's own colors untinted.
                    Icon(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.favorite_button_view_size)),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}

/**
 * Custom painters in the not-favorited state.
 */
@Preview(showBackground = true)
@Composable
fun FavoriteButtonPreview_NotFavorited() {
    FavoriteButton(
        isFavorited = false,
        isPending = false,
        favoritedPainter = painterResource(R.drawable.entity_list_favorite_icon),
        notFavoritedPainter = painterResource(R.drawable.entity_list_not_favorite_icon),
        name = "Exhibitor",
        onFavoriteClick = {}
    )
}

@Preview(showBackground = true)
@Composable
fun FavoriteButtonPreview_Favorited() {
    FavoriteButton(
        isFavorited = true,
        isPending = false,
        favoritedPainter = painterResource(R.drawable.entity_list_favorite_icon),
        notFavoritedPainter = painterResource(R.drawable.entity_list_not_favorite_icon),
        name = "Sponsor",
        onFavoriteClick = {}
    )
}

/**
 * Both painters are null, which exercises the bundled not-favorited fallback drawable.
 */
@Preview(showBackground = true)
@Composable
fun FavoriteButtonPreview_NotFavorited_Null() {
    FavoriteButton(
        isFavorited = false,
        isPending = false,
        favoritedPainter = null,
        notFavoritedPainter = null,
        name = "Speaker",
        onFavoriteClick = {}
    )
}

/**
 * Null painters in the favorited state, which shows the other fallback drawable.
 */
@Preview(showBackground = true)
@Composable
fun FavoriteButtonPreview_Favorited_Null() {
    FavoriteButton(
        isFavorited = true,
        isPending = false,
        favoritedPainter = null,
        notFavoritedPainter = null,
        name = "Venue",
        onFavoriteClick = {}
    )
}

/**
 * The pending state shows only the loading indicator, so the painters passed here are never drawn.
 */
@Preview(showBackground = true)
@Composable
fun FavoriteButtonPreview_Pending() {
    FavoriteButton(
        isFavorited = false,
        isPending = true,
        favoritedPainter = painterResource(R.drawable.entity_list_favorite_icon),
        notFavoritedPainter = painterResource(R.drawable.entity_list_not_favorite_icon),
        name = "Attendee",
        onFavoriteClick = {}
    )
}
