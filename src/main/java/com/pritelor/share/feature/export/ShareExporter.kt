/*
 * Turns a ShareData plus one payload into an Android send Intent, choosing the path by the
 * payload's runtime type. A Bitmap is written as a PNG to a temporary cache file and shared as a
 * stream through a chooser. A String is sent as plain text, and anything else yields null. Both
 * paths fill EXTRA_TEXT with a body built by ShareSemantics.
 */
package com.pritelor.share.feature.export

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.semantics.ShareSemantics
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.FileUtil
import com.selbero.azimov.util.Util
import java.io.File
import kotlin.math.min

/**
 * Sharing exporter.
 */
open class ShareExporter(
        private val context: Context,
        private val semantics: ShareSemantics
) {

    /**
     * Some export specifically based on the input
     * that was provided.
     */
    open fun export(shareData: ShareData, item: Any?): Intent? {
        return if (item is Bitmap) {
            exportBitmap(shareData, item)
        } else if (item is String) {
            exportLink(shareData, item)
        } else null
    }

    /**
     * Export a bitmap.
     */
    protected open fun exportBitmap(shareData: ShareData, bitmap: Bitmap): Intent {
        // Cache folder
        val cacheFolder = Model.getAppCacheFolder(context)
        val cacheFolderFile = File(cacheFolder, context.getString(R.string.cache_files))
        FileUtil.directoryExists(cacheFolderFile)

        // Creates a temporary file named after the title
        val tempFile = File.createTempFile(
            shareData.title.replace("[^A-Za-z0-9]".toRegex(), "-").let { namePrefix ->
                namePrefix.substring(0, min(20, namePrefix.length)).let {
                    // The prefix maps every non-alphanumeric character to '-', is cut to 20
                    // characters, ends with '-' and is padded to the 3-character minimum
                    // createTempFile requires. For example, "Hi" becomes "Hi-", an empty title
                    // becomes "---" and "My Map!" stays "My-Map-".
                    if (it.lastOrNull() == '-') it
                    else "$it-"
                }.padEnd(3, '-')
            },
            ".png",
            cacheFolderFile)

        // Writes the bitmap to a file for sharing
        val pngUriForFile = Util.getUriForAppFile(
            context,
            tempFile)
        tempFile.outputStream().use {
            // PNG is lossless, so the quality value 90 is ignored, and use closes the stream even
            // if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }

        return Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            // clipData reuses the type assigned just above, so that assignment must come first.
            // Carrying the URI in clipData lets the read grant added below reach the receiving
            // app.
            clipData = ClipData(null,
                    arrayOf(type),
                    ClipData.Item(pngUriForFile))
            putExtra(
                Intent.EXTRA_STREAM,
                pngUriForFile
            )
            putExtra(
                Intent.EXTRA_TITLE,
                shareData.title
            )
            putExtra(
                Intent.EXTRA_SUBJECT,
                shareData.title
            )
            // This path takes the link from shareData, while exportLink uses the link it is
            // passed.
            putExtra(
                Intent.EXTRA_TEXT,
                buildAccompanyingText(shareData, shareData.link)
            )
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.let { sendIntent ->
            Intent.createChooser(sendIntent, null)
        }
    }

    /**
     * Exporting a link.
     */
    protected open fun exportLink(shareData: ShareData, link: String): Intent {
        // Unlike the bitmap path, this intent is returned without a chooser and carries no URI
        // grant.
        return Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, buildAccompanyingText(shareData, link))
        }
    }

    /**
     * Builds accompanying text for the provided share data and link.
     */
    private fun buildAccompanyingText(shareData: ShareData, link: String): String {
        // The reference falls back from the event name text to the app name text, then to an empty
        // string.
        return semantics.shareMessageBody(
            title = shareData.title,
            reference = shareData.eventName?.text
                    ?: shareData.appName?.text
                    ?: "",
            link = link
        )
    }
}
