package com.pritelor.pointr.data.transformer

import android.database.Cursor
import com.pritelor.pointr.domain.model.EntityDTO

/**
 * Reads one row of the entity query of [com.pritelor.pointr.data.local.DefaultEntityLocalDataSource]
 * (event_type joined with its venue). The event_type and venue columns share names, so the row is
 * read by position, in the order of that query's projection.
 */
class EntityTransformer {

    fun toEntityDTO(cursor: Cursor): EntityDTO =
        with(cursor) {
            EntityDTO(
                serial = getLong(0),
                originalSerial = stringAt(1),
                name = stringAt(2),
                subtitle = stringAt(3),
                pictureUrl = stringAt(4),
                pictureBigUrl = stringAt(5),
                detailsDisplayType = stringAt(6),
                venueSerial = if (isNull(7)) null else getLong(7),
                venueOriginalSerial = stringAt(8),
                venueName = stringAt(9)
            )
        }

    private fun Cursor.stringAt(index: Int): String? = if (isNull(index)) null else getString(index)
}
