/*
 * Turns venues, indexes and attendees the user has notes on into Discover entity items. Each use
 * case takes its repository's Flow and maps every emitted list through its transformer, so each
 * new repository list gives a new item list. The transformers give the ObjectIdentifier a fixed
 * object type: venue, event_type for indexes, and attendee.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.data.model.Index
import com.pritelor.library.feature.schedule.api.data.model.Venue
import com.pritelor.library.feature.schedule.view.model.DefaultDiscoverEntityItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An attendee the user has notes on.
 */
data class AttendeeWithNotes(
    val serial: Long,
    val name: String,
    val company: String?,
    val pictureUrl: String?,
)

interface VenuesRepository {
    fun getVenuesWithNotes(types: List<String>): Flow<List<Venue>>
}

interface IndexesRepository {
    fun getIndexesWithNotes(types: List<String>): Flow<List<Index>>
}

interface AttendeesRepository {
    fun getAttendeesWithNotes(): Flow<List<AttendeeWithNotes>>
}

open class VenueTransformer {
    /**
     * The subtitle falls back to the address when empty, and is null when both are empty. For
     * example, an empty subtitle with address "Hall A" gives "Hall A".
     */
    open fun transform(venue: Venue) = DefaultDiscoverEntityItem(
        title = venue.name,
        pictureUrl = venue.pictureUrl,
        subtitle = venue.subTitle.ifEmpty { venue.address }.ifEmpty { null },
        id = ObjectIdentifier(ObjectType("venue"), venue.serial.toString()),
    )
}

open class IndexTransformer {
    /**
     * An empty subtitle becomes null. The identifier's type is event_type, and its id is the
     * serial as text.
     */
    open fun transform(index: Index) = DefaultDiscoverEntityItem(
        title = index.name,
        pictureUrl = index.iconUrl,
        subtitle = index.subtitle.ifEmpty { null },
        id = ObjectIdentifier(ObjectType("event_type"), index.serial.toString()),
    )
}

open class AttendeeTransformer {
    /**
     * The company is used as the subtitle as it stands, so it stays null when the attendee has
     * none.
     */
    open fun transform(attendee: AttendeeWithNotes) = DefaultDiscoverEntityItem(
        title = attendee.name,
        pictureUrl = attendee.pictureUrl,
        subtitle = attendee.company,
        id = ObjectIdentifier(ObjectType("attendee"), attendee.serial.toString()),
    )
}

/**
 * Venues with notes, of the given details display types (all when empty).
 */
open class GetVenuesWithNotesUseCase(
    val repository: VenuesRepository,
    val transformer: VenueTransformer,
) {
    /**
     * The types pass to the repository unchanged, and the list order is kept.
     */
    open fun getVenuesWithNotes(types: List<String>): Flow<List<DefaultDiscoverEntityItem>> =
        repository.getVenuesWithNotes(types).map { list -> list.map(transformer::transform) }
}

open class GetIndexesWithNotesUseCase(
    val repository: IndexesRepository,
    val transformer: IndexTransformer,
) {
    open fun getIndexesWithNotes(types: List<String>): Flow<List<DefaultDiscoverEntityItem>> =
        repository.getIndexesWithNotes(types).map { list -> list.map(transformer::transform) }
}

open class GetAttendeesWithNotesUseCase(
    val repository: AttendeesRepository,
    val transformer: AttendeeTransformer,
) {
    open fun getAttendeesWithNotes(): Flow<List<DefaultDiscoverEntityItem>> =
        repository.getAttendeesWithNotes().map { list -> list.map(transformer::transform) }
}
