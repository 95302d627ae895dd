package com.pritelor.library.feature.favorites.data.mapper

import android.database.Cursor
import com.pritelor.library.feature.favorites.data.model.Banner

/**
 * Reads a banner row: serial, text, sponsor, link url, picture url and, when selected, alt text.
 */
open class BannerMapperFromCursor {
    open fun transformBanner(cursor: Cursor): Banner = Banner(
        serial = cursor.getLong(0),
        text = cursor.getString(1),
        sponsor = cursor.getString(2),
        linkUrl = cursor.getString(3),
        pictureUrl = cursor.getString(4),
        altText = if (cursor.columnCount > 5) cursor.getString(5) else null,
    )
}
