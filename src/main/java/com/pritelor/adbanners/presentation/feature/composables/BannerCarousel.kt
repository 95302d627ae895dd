/*
 * Shows a horizontally paged list of banners whose height follows each image's width-to-height
 * ratio, and advances the pages on a timer. rememberImageAspectRatio loads the first image at full
 * size before anything is drawn, and that ratio seeds an Animatable that sizes the carousel box.
 * As each page's image loads, onBannerImageSuccess caches its ratio by banner id and animates the
 * box if that page is on screen; later page changes reuse the cached ratio. A page-change effect
 * reports the first impression of each banner id, and a lifecycle-bound loop scrolls to the next
 * page, wrapping around to the first.
 */
package com.pritelor.adbanners.presentation.feature.composables

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.Coil
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.config.CONFIG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun BannerCarousel(
    banners: List<Banner>,
    modifier: Modifier = Modifier,
    scrollIntervalMs: Long = CONFIG.whatsonBannerDurationSec().toLong() * 1000L,
    onBannerClick: (Banner) -> Unit = {},
    onBannerImpression: (Banner) -> Unit = {}
) {
    // Always call remember first
    val firstBannerAspect = rememberImageAspectRatio(banners.firstOrNull()?.imageUrl).value
    // Wait for the aspect ratio of the first image to be known
    if (firstBannerAspect == null) return  // show nothing until ready

    // Keyed on the first ratio, so a new first-image ratio builds a fresh Animatable that starts
    // there; each page's ratio is then animated from its current value.
    val aspectRatioAnim = remember(firstBannerAspect) { Animatable(firstBannerAspect) }

    // Holds a ratio per banner id, filled by onBannerImageSuccess, so a page that is shown again
    // can resize without waiting for another load callback.
    val cachedRatios = remember { mutableStateMapOf<String, Float>() }
    val imageLoadState = remember { mutableStateMapOf<String, Boolean>() }

    // pagerState tied to the actual number of banners
    val pagerState = rememberPagerState(pageCount = { banners.size })
    val coroutineScope = rememberCoroutineScope()
    // Holds the delay between page advances in milliseconds; the default multiplies CONFIG's
    // seconds by 1000, so 5 becomes 5000. Because it is the key of the loop's effect, a new
    // interval restarts that loop.
    val autoScrolling = remember(scrollIntervalMs) { mutableLongStateOf(scrollIntervalMs) }
    // Read and written only inside the effect below, never by composition, so a plain set serves.
    val seenBanners = remember { mutableSetOf<String>() }


    // Reruns on each settled page change or new list, and the previous run is cancelled, so a
    // resize animation still in progress is dropped when the page changes again.
    LaunchedEffect(pagerState.currentPage, banners) {
        // A page index past the end of a shorter list gives null, and the run is skipped.
        val banner = banners.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect

        // Impressions fire once per banner id for the life of this composition, even when the
        // pager loops back; banners that share an id report only once.
        if (!seenBanners.contains(banner.id)) {
            seenBanners.add(banner.id)
            onBannerImpression(banner)
        }

        // If the page's image has not loaded yet, nothing animates here, and onBannerImageSuccess
        // resizes the box once the load finishes.
        cachedRatios[banner.id]?.let { ratio ->
            aspectRatioAnim.animateTo(ratio, animationSpec = spring(stiffness = 400f))
        }
    }


    // Setup the Autoscroller. Bases on visibility of the view
    val lifecycleOwner = LocalLifecycleOwner.current


    // repeatOnLifecycle suspends here, cancels the loop when the lifecycle drops below STARTED,
    // and starts it again with a full delay when it returns.
    LaunchedEffect(autoScrolling.longValue, banners) {
        if (banners.isEmpty()) return@LaunchedEffect

        // Ensure that autoscrolling is not started it view looses focus
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                delay(autoScrolling.longValue)

                // Careful for division by zero
                val nextPage = (pagerState.currentPage + 1) % banners.size
                // With 3 banners, page 2 gives (2 + 1) % 3 = 0, so the carousel wraps back to the
                // first page.
                pagerState.animateScrollToPage(nextPage)
            }
        }
    }




    // The width fills the parent and the height is that width divided by the animated ratio; for
    // example, 360 wide at a ratio of 1.8 gives 200 tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatioAnim.value)
            .animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {

        if (banners.isNotEmpty()) {
            // beyondViewportPageCount = 1 composes one page on each side, so those images start
            // loading and can fill the ratio cache before they are shown.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1
            ) { page: Int ->
                val banner = banners[page]




                val context = LocalContext.current
                val request = ImageRequest.Builder(context)
                    .data(banner.imageUrl)
                    .crossfade(true)
                    .build()


                // Remembered per page so the press state survives recomposition of that page.
                val interactionSource = remember { MutableInteractionSource() }
                val indication = LocalIndication.current

                // ContentScale.Fit keeps the whole image visible while the box ratio is still
                // animating toward the image's own ratio.
                SubcomposeAsyncImage(
                    model = request,
                    contentDescription = banner.contentDescription,
                    modifier = Modifier.fillMaxSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = indication,
                            onClick = { onBannerClick(banner) }
                        ),
                    onSuccess = { success ->
                        onBannerImageSuccess(
                            cachedRatios, banner, imageLoadState, pagerState, page, coroutineScope,
                            aspectRatioAnim, success
                        )
                    },
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Runs when a pager page's image loads; a drawable with no positive intrinsic size is ignored and
 * leaves both maps unchanged.
 */
private fun onBannerImageSuccess(
    cachedRatios: SnapshotStateMap<String, Float>,
    banner: Banner,
    imageLoadState: SnapshotStateMap<String, Boolean>,
    pagerState: PagerState,
    page: Int,
    coroutineScope: CoroutineScope,
    aspectRatioAnim: Animatable<Float, AnimationVector1D>,
    success: AsyncImagePainter.State.Success
) {
    val drawable = success.result.drawable
    val width = drawable.intrinsicWidth
    val height = drawable.intrinsicHeight
    if (width > 0 && height > 0) {
        val ratio = width.toFloat() / height.toFloat()
        cachedRatios[banner.id] = ratio
        imageLoadState[banner.id] = true

        // Only the page on screen drives the box; an off-screen neighbour only fills the cache for
        // the page-change effect to use later.
        if (pagerState.currentPage == page) {
            // animateTo suspends, so it runs in the composition's scope, and a newer animateTo on
            // the same Animatable cancels this one.
            coroutineScope.launch {
                aspectRatioAnim.animateTo(
                    targetValue = ratio,
                    animationSpec = spring(stiffness = 400f)
                )
            }
        }
    }
}


/**
 * Loads the image once per URL and exposes its width-to-height ratio; the value is null until the
 * ratio is known, and stays null for a null URL or a result with no sized drawable. The state is
 * remembered once, so after a URL change the old ratio stays until the new one arrives.
 */
@Composable
fun rememberImageAspectRatio(imageUrl: String?): State<Float?> {
    val context = LocalContext.current
    val ratioState = remember { mutableStateOf<Float?>(null) }

    LaunchedEffect(imageUrl) {
        imageUrl ?: return@LaunchedEffect
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .size(Size.ORIGINAL)
            .allowHardware(false)
            .build()

        val imageLoader = Coil.imageLoader(context)
        val result = imageLoader.execute(request)
        val drawable = result.drawable

        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            ratioState.value = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        }
    }

    return ratioState
}
