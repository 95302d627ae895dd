package com.pritelor.screen.intro

import android.content.Context
import com.selbero.azimov.model.Intro
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Downloads the startup intros' videos into the cache ahead of the intro screen.
 */
object IntroVideosProxyCache {

    private val proxy = Proxy()

    @JvmStatic
    fun prefetchIntroVideos(intros: List<Intro>, context: Context) {
        proxy.isShutdown = false
        val dir = videoCacheDir(context).apply { mkdirs() }
        for (intro in intros) {
            if (proxy.isShutdown) break
            val url = intro.videoUrl?.takeIf { it.isNotEmpty() } ?: continue
            val file = File(dir, url.hashCode().toString())
            if (file.exists()) continue
            try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                file.delete()
            }
        }
    }

    /**
     * Deletes the downloaded videos (once the intros are done).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun cleanVideoCacheDir(context: Context) {
        val dir = videoCacheDir(context)
        if (dir.exists() && !dir.deleteRecursively()) {
            throw IOException("Could not delete $dir")
        }
    }

    /**
     * The cache that hands the videos to the intro screen; shutting it down stops the downloads
     * still under way.
     */
    @JvmStatic
    fun getProxy(context: Context): Proxy = proxy

    private fun videoCacheDir(context: Context) = File(context.cacheDir, "intro_videos")

    class Proxy {
        @Volatile
        var isShutdown = false

        fun shutdown() {
            isShutdown = true
        }
    }
}
