/*
 * Converts connection and contact data between remote API objects, SQLite cursor rows and
 * ContentValues, and view-layer models. Remote responses are flattened into one ConnectionDTO list
 * tagged with a status. Local cursors are read by fixed column positions into DTO lists or a map
 * keyed by status. The view conversion hands each contact to the injected ContactTransformer and
 * then sorts by name. Status is written as the lowercased enum name and read back through
 * convertToContactStatus, so the two formats must stay in step.
 */
package com.pritelor.data

import android.content.ContentValues
import android.database.Cursor

import com.pritelor.data.model.ConnectionDTO
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.remote.api.ConnectionDetailsApiRequest
import com.pritelor.data.remote.api.ConnectionDetailsApiResponse
import com.pritelor.data.remote.api.ConnectionJwtApiRequest
import com.pritelor.data.remote.api.ConnectionStatusApiRequest
import com.pritelor.data.remote.api.ConnectionStatusDetailsApiRequest
import com.pritelor.domain.model.ConnectionResponse
import com.pritelor.model.Connection
import com.pritelor.model.ConnectionViewResponse
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus

class ConnectionTransformer(
    private val contactTransformer: ContactTransformer
) {

    /**
     * Status is stored as the lowercased enum name, so APPROVED becomes "approved", which
     * convertToContactStatus maps back.
     */
    fun toContentValues(connectionDTO: ConnectionDTO): ContentValues {
        val contentValues = ContentValues().apply {
            put("id", connectionDTO.id)
            put("scanned_ts", connectionDTO.scannedTimestamp)
            put("status", connectionDTO.status.name.lowercase())
        }
        return contentValues
    }

    /**
     * The pending-request row holds only serial, jwt and otp; id and status are not written here.
     */
    fun toPendingRequestContentValues(connectionDTO: ConnectionDTO): ContentValues {
        val contentValues = ContentValues().apply {
            put("serial", connectionDTO.serial)
            put("jwt", connectionDTO.jwt)
            put("otp", connectionDTO.otp)
        }
        return contentValues
    }

    /**
     * The result lists approved, then pending, then removed entries. A missing timestamp becomes
     * an empty string for approved and pending entries, while removed entries take whatever
     * default ConnectionDTO declares.
     */
    fun toConnectionDtoListFromRemote(connectionDetailsApiResponse: ConnectionDetailsApiResponse): List<ConnectionDTO> {
        val connections = connectionDetailsApiResponse.approved.map {
            ConnectionDTO(
                id = it.id,
                scannedTimestamp = it.scannedTimestamp ?: "",
                status = ContactStatus.APPROVED
            )
        }
        val pending = connectionDetailsApiResponse.pending.map {
            ConnectionDTO(
                id = it.id,
                scannedTimestamp = it.scannedTimestamp ?: "",
                status = ContactStatus.PENDING
            )
        }
        val removed = connectionDetailsApiResponse.removed.map {
            ConnectionDTO(
                id = it.id,
                status = ContactStatus.REMOVED
            )
        }

        return connections + pending + removed
    }

    /**
     * Columns are read by position (0 id, 13 scanned timestamp, 14 status), so the query must
     * project them in that order. A null in any of them throws through the non-null assertion, and
     * rows are read from the cursor's current position onward.
     */
    fun toConnectionsDtoListFromLocal(cursor: Cursor) : List<ConnectionDTO> {
        val list = mutableListOf<ConnectionDTO>()
        while (cursor.moveToNext()) {
            list.add(ConnectionDTO(
                id = cursor.getString(0)!!,
                scannedTimestamp = cursor.getString(13)!!,
                status = convertToContactStatus(cursor.getString(14)!!)
            ))
        }
        return list
    }

    /**
     * Columns 0, 1 and 2 must hold serial, jwt and otp, and none may be null.
     */
    fun toPendingContactsListFromLocal(cursor: Cursor): List<ConnectionDTO>  {
        val list = mutableListOf<ConnectionDTO>()
        while (cursor.moveToNext()) {
            list.add(
                element = ConnectionDTO(
                    serial = cursor.getString(0)!!,
                    jwt = cursor.getString(1)!!,
                    otp = cursor.getString(2)!!
                )
            )
        }
        return list
    }

    /**
     * Only statuses that occur in the rows become keys, and each list keeps the cursor's row
     * order. Names and email default to empty strings, while the other nullable columns stay null.
     */
    fun toContactsMapFromLocal(cursor: Cursor): Map<ContactStatus, List<ContactDetailsDTO>> {
        val map = mutableMapOf<ContactStatus, MutableList<ContactDetailsDTO>>()
        while (cursor.moveToNext()) {
            // The list is fetched or created here and stored back below, which creates a bucket
            // the first time a status is seen.
            val list = map[convertToContactStatus(cursor.getString(14)!!)] ?: mutableListOf()
            list.add(
                ContactDetailsDTO(
                    id = cursor.getString(0)!!,
                    serial = cursor.getString(1),
                    firstName = cursor.getString(2).orEmpty(),
                    lastName = cursor.getString(3).orEmpty(),
                    email = cursor.getString(4).orEmpty(),
                    phone = cursor.getString(5),
                    pronouns = cursor.getString(6),
                    title = cursor.getString(7),
                    company = cursor.getString(8),
                    bio = cursor.getString(9),
                    extra = cursor.getString(10),
                    pictureUrl = cursor.getString(11)
                )
            )
            map[convertToContactStatus(cursor.getString(14)!!)] = list
        }
        return map
    }

    /**
     * Each DTO contributes its jwt and otp pair, and the input order is kept.
     */
    fun toConnectionJwtApiRequest(
        connections: List<ConnectionDTO>
    ): ConnectionJwtApiRequest {
        return ConnectionJwtApiRequest(
            jwts = connections.map {
                ConnectionDetailsApiRequest(
                    jwt = it.jwt,
                    otp = it.otp
                )
            }
        )
    }

    /**
     * Status is sent in the same lowercased form that is used in the local table.
     */
    fun toConnectionStatusApiRequest(
        connections: List<ConnectionDTO>
    ): ConnectionStatusApiRequest {
        return ConnectionStatusApiRequest(
            statuses = connections.map {
                ConnectionStatusDetailsApiRequest(
                    status = it.status.name.lowercase(),
                    id = it.id
                )
            }
        )
    }

    // Unknown status values are treated as removed.
    private fun convertToContactStatus(statusName: String): ContactStatus {
        // Matching is exact and case-sensitive, so "Approved" falls through to REMOVED.
        return when (statusName) {
            "pending" -> ContactStatus.PENDING
            "approved" -> ContactStatus.APPROVED
            "declined" -> ContactStatus.DECLINED
            "removed" -> ContactStatus.REMOVED
            else ->  ContactStatus.REMOVED
        }
    }

    /**
     * Error and NotModified both give Empty, so callers cannot tell them apart from the result.
     * Connections keep only their id and status.
     */
    fun toConnectionViewResponse(connectionResponse: ConnectionResponse): ConnectionViewResponse {
        return when (connectionResponse) {
            is ConnectionResponse.Error, is ConnectionResponse.NotModified -> ConnectionViewResponse.Empty
            is ConnectionResponse.Data -> ConnectionViewResponse.Data(
                connections = connectionResponse.connections.map { connectionDTO ->
                    Connection(
                        id = connectionDTO.id,
                        status = connectionDTO.status
                    )
                },
                contactsMap = connectionResponse.contactsMap
                    .mapValues { list ->
                        list.value
                            .map { contactDetailsDTO -> contactTransformer.toContactDetails(contactDetailsDTO) }
                            .sortedWith(getComparator())
                    }
            )
        }
    }

    /**
     * Plain String ordering is case-sensitive, so "adams" sorts after "Zed". Ties on both names
     * keep their earlier order because sortedWith is stable.
     */
    private fun getComparator(): Comparator<ContactDetails> = compareBy<ContactDetails> {
        it.lastName
    }.thenBy { it.firstName }

}
