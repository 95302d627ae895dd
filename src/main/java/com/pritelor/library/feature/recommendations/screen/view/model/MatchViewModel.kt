package com.pritelor.library.feature.recommendations.screen.view.model

import com.selbero.azimov.enums.DataObjectType
import com.selbero.azimov.model.DataObject

/**
 * A recommended object as a row of the matches list shows it; [matchType] picks the row's view.
 */
abstract class MatchViewModel(
    open val dataObject: DataObject?,
    val matchType: MatchType
) {

    /**
     * The match types the config's "type:::recommendationType" mapping names ("cell", "tile",
     * "tag"); anything else is EMPTY, a row that is not shown.
     */
    enum class MatchType(val value: String) {
        CELL("cell"), TILE("tile"), TAG("tag"), EMPTY("empty");

        companion object {
            fun fromString(value: String?): MatchType =
                entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: EMPTY
        }
    }

    val serial: Long
        get() = dataObject?.serial ?: -1L

    val dataObjectType: DataObjectType
        get() = DataObjectType.getFromShortType(dataObject?.typeShort)

    val detailsDisplayType: String?
        get() = dataObject?.detailsDisplayType

    /** The object is still in the database. */
    open fun isValid(): Boolean = dataObject?.exist() == true
}

/** A list row: the object's name and subtitle with the recommendation's phrase. */
class MatchCellViewModel(
    override val dataObject: DataObject,
    val phrase: String?
) : MatchViewModel(dataObject, MatchType.CELL)

/** A tile: the object's picture, name and the recommendation's phrase. */
class MatchTileViewModel(
    dataObject: DataObject?,
    val phrase: String?
) : MatchViewModel(dataObject, MatchType.TILE)

/** The object with the tags (index serials) it was matched on. */
class MatchTagViewModel(
    dataObject: DataObject?,
    val tags: List<String>
) : MatchViewModel(dataObject, MatchType.TAG)

/** A recommendation nothing here can show. */
class MatchEmptyViewModel : MatchViewModel(null, MatchType.EMPTY) {
    override fun isValid(): Boolean = false
}
