/*
 * Composable parts of the badge card: the attendee's name and position, a brand strip with an
 * optional looping video under the brand image, and the square code image. Each part takes its
 * colours from MagicBadgeTheming and its texts and content descriptions from MagicBadgeSemantics.
 */
package com.pritelor.feature.magicbadge.view

import android.net.Uri
import android.widget.ImageView
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.feature.theme.defaultFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/** The badge's head: the attendee's name, and their title and company under it. */
@Composable
fun AttendeeDetails(
    contactDetails: ContactDetails,
    theming: MagicBadgeTheming,
    semantics: MagicBadgeSemantics,
    modifier: Modifier = Modifier
) {
    // The content description is attached to the column itself, around the name text and the
    // position text.
    Column(
        modifier = modifier
            .padding(dimensionResource(R.dimen.padding_medium))
            .semantics { contentDescription = semantics.attendeeThumbnailContentDescription },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "${contactDetails.firstName} ${contactDetails.lastName}".trim(),
            color = theming.attendeeDetailsTitleColor,
            fontFamily = boldFontFamily,
            fontWeight = FontWeight.W700,
            fontSize = 22.sp,
            textAlign = TextAlign.Center
        )
        // Blank parts are dropped before the join. Title "Engineer" with a blank company gives
        // "Engineer", both parts filled give "Engineer, <company>", and both blank give "", which
        // shows no second line.
        val position = listOf(contactDetails.title, contactDetails.company).filter { it.isNotBlank() }.joinToString(", ")
        if (position.isNotEmpty()) {
            Text(
                text = position,
                color = theming.attendeeDetailsSubtitleColor,
                fontFamily = defaultFontFamily,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * The event's brand strip: its background video (played muted and looping through [factory], the
 * badge's video cache) when the semantics name one, under the brand image.
 */
@OptIn(UnstableApi::class)
@Composable
fun BrandView(
    factory: CacheDataSource.Factory?,
    theming: MagicBadgeTheming,
    semantics: MagicBadgeSemantics,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .semantics { contentDescription = semantics.brandViewContentDescription },
        contentAlignment = Alignment.Center
    ) {
        val videoUrl = semantics.brandViewBackgroundVideoUrl
        // The video needs both a non-blank URL and a cache factory; otherwise only the brand image
        // is drawn.
        if (videoUrl.isNotBlank() && factory != null) {
            AndroidView(
                factory = { context ->
                    PlayerView(context).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        // The player is made once, when the view is first created. It is muted,
                        // repeats its one item, and starts as soon as it is prepared.
                        player = ExoPlayer.Builder(context).build().apply {
                            volume = 0f
                            repeatMode = Player.REPEAT_MODE_ONE
                            // The media source is built from the cache factory, so the video's
                            // bytes are read through the disk cache and saved to it.
                            setMediaSource(ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl))))
                            prepare()
                            playWhenReady = true
                        }
                    }
                },
                onRelease = { it.player?.release() },
                modifier = Modifier.fillMaxWidth().height(64.dp)
            )
        }
        // Drawn after the video inside the Box, so the image sits on top of it, centred and 48 dp
        // high. update is where the drawable is set on the ImageView.
        theming.foregroundImage?.let { image ->
            AndroidView(
                factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER } },
                update = { it.setImageDrawable(image) },
                modifier = Modifier.height(48.dp)
            )
        }
    }
}

/** The badge's code, square, as wide as the card allows; nothing while it is being drawn. */
@Composable
fun QRCodeView(
    bitmap: ImageBitmap?,
    semantics: MagicBadgeSemantics,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.padding(dimensionResource(R.dimen.padding_medium)), contentAlignment = Alignment.Center) {
        // A null bitmap leaves only the padded, empty box.
        if (bitmap != null) {
            // fillMaxWidth combined with aspectRatio(1f) makes the height equal to the width.
            Image(
                bitmap = bitmap,
                contentDescription = semantics.qrCodeContentDescription,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f)
            )
        }
    }
}
