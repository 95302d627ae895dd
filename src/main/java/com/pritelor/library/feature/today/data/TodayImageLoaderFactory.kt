/*
 * Builds the Coil image loader for the today feature, with a disk cache in the image_cache folder
 * under the app cache directory and an OkHttp client built by EbOkHttp with the app info and
 * certificate pinner applied. A registered interceptor accepts a list of ImageAsset as request
 * data. It picks one asset's URL for the target size and passes the request on with that URL
 * string, so the rest of the pipeline sees only a plain URL.
 */
package com.pritelor.library.feature.today.data

import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Dimension
import coil.size.Size
import coil.size.isOriginal
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import kotlin.math.abs

/**
 * Loader which conforms with OkHttp global configuration.
 */
internal class TodayImageLoaderFactory(
    private val context: Context,
    private val appInfoProvider: AppInfoProvider
) : ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(context)
            .diskCache {
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .build()
            }
            .okHttpClient {
                EbOkHttp.Builder()
                    .appInfo(appInfoProvider)
                    .certificatePinner()
                    .builder()
                    .build()
            }
            .components(
                ComponentRegistry.Builder()
                    .add(ImageAssetInterceptor())
                    .build()
            )
            .build()
    }

    /**
     * Auto maps [ImageAsset] to a url before passing it onto [coil]
     */
    private class ImageAssetInterceptor : Interceptor {
        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            // Wrapping the data in a list and filtering by type keeps it only if it is a List, and
            // the cast checks only against List. Any other data becomes an empty list and makes
            // map throw, so every request through this loader needs a non-empty list of
            // ImageAsset.
            val data = listOf(chain.request.data)
                .typeOf<List<ImageAsset>>()
                .flatten()
                .map(chain.size)
            return chain.proceed(chain.request.newBuilder().data(data).build())
        }

        fun List<ImageAsset>.map(size: Size): String {
            if (this.isEmpty()) {
                throw IllegalArgumentException("Provided with an empty ImageAsset to load")
            }
            // A request at original size takes the largest asset. Any other size takes the nearest
            // asset.
            if (size.isOriginal) return maxSize()
            return bestFit(size)
        }

        /**
         * Choose the URL with the closest absolute difference to the requested size.
         */
        private fun List<ImageAsset>.bestFit(size: Size): String {
            var bestFit = this.first()
            var smallestDelta = Int.MAX_VALUE
            // Delta is the sum of the absolute width and height gaps, and a requested dimension
            // that is not in pixels counts as 0. The strict comparison keeps the earliest asset on
            // ties. For assets 100x100 and 400x300 and a request of 350x250, the deltas are 400
            // and 100, so the second asset wins.
            this.forEach { url ->
                val delta = abs(url.width - ((size.width as? Dimension.Pixels)?.px ?: 0)) +
                    abs(url.height - ((size.height as? Dimension.Pixels)?.px ?: 0))
                if (smallestDelta > delta) {
                    bestFit = url
                    smallestDelta = delta
                }
            }
            return bestFit.url
        }

        /**
         * Find the largest dimensions image and return that URL.
         */
        private fun List<ImageAsset>.maxSize(): String {
            // The widest and the tallest assets are tracked separately, both starting from the
            // last element. When they differ, the tallest wins if its width gap to the widest is
            // smaller than the height gap. For A 800x400 and B 600x900, 200 < 500, so B is
            // returned.
            var maxSize = this.last()
            var max = this.last()
            this.forEach {
                if (it.width > maxSize.width) {
                    maxSize = it
                }

                if (it.height > max.height) {
                    max = it
                }
            }
            if (max == maxSize || abs(max.width - maxSize.width) < abs(max.height - maxSize.height)) {
                maxSize = max
            }
            return maxSize.url
        }

        inline fun <reified T> List<*>.typeOf(): List<T> =
            mapNotNull { it as? T }
    }
}
