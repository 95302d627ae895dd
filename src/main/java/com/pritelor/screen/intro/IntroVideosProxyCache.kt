package com.pritelor.screen.intro

import android.content.Context
import com.selbero.azimov.model.Intro
import java.io.File
import java.net.URL

/**
 * Downloads the startup intros' videos into the cache ahead of the intro screen.
 */
object IntroVideosProxyCache {

    @JvmStatic
    fun prefetchIntroVideos(intros: List<Intro>, context: Context) {
        val dir = File(context.cacheDir, "intro_videos").apply { mkdirs() }
        for (intro in intros) {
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
}
