/*
 * Shows a remote thumbnail with a local placeholder drawn over it until loading succeeds. Coil's
 * AsyncImage loads imageUrl and uses the same placeholder while loading, when the data is null and
 * on error. Its success callback clears a saveable flag, which fades the overlaid placeholder out,
 * and a new imageUrl resets that flag to true.
 */
package com.pritelor.mediastream.feature.view.components

import android.graphics.drawable.Drawable
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest

@Composable
fun MediaStreamThumbnailImage(
    modifier: Modifier = Modifier,
    imageUrl: String?,
    placeholder: Drawable?,
) {
    // The placeholder stays visible until the image has loaded, then fades out
    var animatePlaceholder by rememberSaveable(imageUrl) { mutableStateOf(true) }
    val localContext = LocalContext.current
    // Painter for the overlay, built from the same Drawable through Coil, so Image can draw it
    // whatever state the remote request is in.
    val localPlaceholder = rememberAsyncImagePainter(
        model =
            ImageRequest
                .Builder(localContext)
                .data(placeholder)
                .build()
    )
    // Box stacks children in declaration order, so the placeholder declared last sits on top of
    // the loaded image.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        val context = LocalContext.current
        // On failure or a null imageUrl, onSuccess never runs, so the overlay stays above Coil's
        // own error or fallback image. Disk caching lets a repeated URL load from disk.
        AsyncImage(
            model =
                ImageRequest
                    .Builder(context)
                    .placeholder(placeholder)
                    .fallback(placeholder)
                    .error(placeholder)
                    .data(imageUrl)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build(),
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            contentScale = MaxContentScale(),
            onSuccess = {
                animatePlaceholder = false
            },
            contentDescription = null
        )

        // Because the flag is saveable, after recreation with an already loaded URL it starts
        // false and the overlay is not shown again.
        AnimatedVisibility(
            visible = animatePlaceholder,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // If the scaled placeholder is narrower than the box, CenterStart aligns it to the
            // start edge rather than centring it.
            Image(
                painter = localPlaceholder,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                alignment = Alignment.CenterStart,
                contentScale = MaxContentScale(),
                contentDescription = null,
            )
        }
    }
}
