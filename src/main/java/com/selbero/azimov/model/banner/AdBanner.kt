/*
 * Immutable ad banner data exposed through the IBanner interface. The text serves as the banner
 * name, and the picture is fetched from pictureUrl on demand.
 */
package com.selbero.azimov.model.banner

import android.content.Context

import com.selbero.azimov.model.IBanner
import com.selbero.azimov.util.FileCache
import com.selbero.azimov.util.ImageUtil

class AdBanner(
    val serial: Long,
    val text: String,
    val sponsor: String,
    val urlLink: String,
    val pictureUrl: String,
    val altText: String
) : IBanner {

    override fun serial(): Long {
        return serial
    }

    override fun name(): String {
        return text
    }

    override fun url_link(): String {
        return urlLink
    }

    override fun loadPicture(
        context: Context?,
        isLandscape: Boolean,
        isTabletDualPane: Boolean,
        listener: FileCache.ListenerBitmap?
    ) {
        // With an empty URL nothing is loaded and the listener is never called. The context and
        // the layout flags are not used.
        if (pictureUrl.isNotEmpty()) {
            ImageUtil.LoadBitmapFromUrl.with(pictureUrl, listener).run()
        }
    }

    override fun pictureUrl(): String {
        return pictureUrl
    }

    /**
     * Always returns an empty type name.
     */
    override fun getTypeName(): String {
        return ""
    }

    override fun altText(): String {
        return altText
    }

    fun sponsor(): String {
        return sponsor
    }

}
