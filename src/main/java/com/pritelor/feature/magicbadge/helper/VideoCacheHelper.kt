/*
 * Builds a Media3 caching data-source factory over one SimpleCache, which the companion holds for
 * the whole process, so every helper instance shares it.
 */
package com.pritelor.feature.magicbadge.helper

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * The badge's brand video is played through one disk cache (kept for the process), so it is
 * fetched once and replays from disk on every visit.
 */
@UnstableApi
class VideoCacheHelper(context: Context) {
    /**
     * Null when the cache could not be made, and BrandView then plays no video. Uncached data
     * comes from DefaultDataSource, which is also used when the cache fails.
     */
    val videoCache: CacheDataSource.Factory? = cache(context)?.let { cache ->
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    private companion object {
        /**
         * 50 MiB, or 52,428,800 bytes. Beyond that size, the least recently used content is
         * evicted.
         */
        const val MAX_BYTES = 50L * 1024 * 1024
        private var cache: SimpleCache? = null

        /**
         * Kept static and synchronized because Media3 allows only one SimpleCache per folder. A
         * failed build returns null without storing anything, so the next call tries again.
         */
        @Synchronized
        fun cache(context: Context): SimpleCache? = cache ?: try {
            SimpleCache(
                File(context.cacheDir, "magic_badge_video"),
                LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                StandaloneDatabaseProvider(context.applicationContext)
            ).also { cache = it }
        } catch (e: Exception) {
            null
        }
    }
}

@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun rememberVideoCacheHelper(context: Context): VideoCacheHelper = remember(context.applicationContext) { VideoCacheHelper(context) }
