/*
 * Converts contact cards between three shapes: the Connect service's profile responses and
 * request, the ContactDetailsDTO kept in the contacts table, and the ContactDetails shown on
 * screens. Remote responses and table rows both become DTOs. A DTO becomes ContentValues for
 * writing, a request for posting, or a ContactDetails for display. The edited flag travels as
 * "1"/"0" in the table and as a Boolean elsewhere, and extra travels as JSON text.
 */
package com.pritelor.data

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.model.ContactsTable
import com.pritelor.data.remote.api.ConnectionDetailsApiResponse
import com.pritelor.data.remote.api.connect.ContactDetailsApiRequest
import com.pritelor.data.remote.api.connect.ContactDetailsApiResponse
import com.pritelor.data.remote.api.connect.ContactProfileApiRequest
import com.pritelor.data.remote.api.connect.ContactProfileApiResponse
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus
import org.json.JSONObject

/**
 * Moves contact cards between the Connect service's shapes, the contacts table and the screens.
 */
class ContactTransformer {

    /**
     * Null text fields become "" for display, except id, the names and email, which pass through
     * as they are; a null edited counts as false.
     */
    fun toContactDetails(dto: ContactDetailsDTO): ContactDetails = ContactDetails(
        id = dto.id,
        serial = dto.serial.orEmpty(),
        firstName = dto.firstName,
        lastName = dto.lastName,
        email = dto.email,
        pronouns = dto.pronouns.orEmpty(),
        company = dto.company.orEmpty(),
        title = dto.title.orEmpty(),
        phone = dto.phone.orEmpty(),
        bio = dto.bio.orEmpty(),
        extra = dto.extra.orEmpty(),
        pictureUrl = dto.pictureUrl.orEmpty(),
        edited = dto.edited == true
    )

    /** Pending and approved contacts by status. */
    fun toContactDetailsDtoMapFromRemote(data: ConnectionDetailsApiResponse): Map<ContactStatus, List<ContactDetailsDTO>> =
        mapOf(
            ContactStatus.PENDING to data.pending.map { toContactDetailsDto(it) },
            ContactStatus.APPROVED to data.approved.map { toContactDetailsDto(it) }
        )

    /**
     * Only the response's profile is kept; everything else in the response is dropped.
     */
    fun toContactDetailsDtoFromRemote(data: ContactDetailsApiResponse): ContactDetailsDTO = toContactDetailsDto(data.profile)

    /**
     * Reads only the first row, moving the cursor there; an empty cursor gives null.
     */
    fun toContactDetailsDtoFromLocal(cursor: Cursor): ContactDetailsDTO? =
        if (cursor.moveToFirst()) fromCursor(cursor) else null

    /**
     * Reads from the cursor's current position onward, so a fresh cursor, positioned before the
     * first row, yields every row, while a cursor that has already moved yields only the rows
     * after it; an empty cursor gives an empty list.
     */
    fun toNewContactsFromLocal(cursor: Cursor): List<ContactDetailsDTO> {
        val list = mutableListOf<ContactDetailsDTO>()
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor))
        }
        return list
    }

    /**
     * edited is written as "1" or "0" because fromCursor treats only "1" as true; a null edited is
     * written as "0".
     */
    fun toContentValues(dto: ContactDetailsDTO): ContentValues = ContentValues().apply {
        put(ContactsTable.Columns.ID, dto.id)
        put(ContactsTable.Columns.SERIAL, dto.serial)
        put(ContactsTable.Columns.FIRST_NAME, dto.firstName)
        put(ContactsTable.Columns.LAST_NAME, dto.lastName)
        put(ContactsTable.Columns.EMAIL, dto.email)
        put(ContactsTable.Columns.PRONOUNS, dto.pronouns)
        put(ContactsTable.Columns.COMPANY, dto.company)
        put(ContactsTable.Columns.TITLE, dto.title)
        put(ContactsTable.Columns.PHONE, dto.phone)
        put(ContactsTable.Columns.BIO, dto.bio)
        put(ContactsTable.Columns.EXTRA, dto.extra)
        put(ContactsTable.Columns.PICTURE_URL, dto.pictureUrl)
        put(ContactsTable.Columns.EDITED, if (dto.edited == true) "1" else "0")
    }

    /**
     * A null or empty extra sends an empty map; otherwise extra is parsed as a JSON object into
     * its top-level keys, so {"a":1} gives a=1, and text that is not a JSON object throws
     * JSONException; notify is always true.
     */
    fun toContactDetailsApiRequest(dto: ContactDetailsDTO): ContactDetailsApiRequest = ContactDetailsApiRequest(
        profile = ContactProfileApiRequest(
            firstName = dto.firstName,
            lastName = dto.lastName,
            email = dto.email,
            phone = dto.phone,
            pronouns = dto.pronouns,
            title = dto.title,
            company = dto.company,
            bio = dto.bio,
            extra = dto.extra?.takeIf { it.isNotEmpty() }?.let { JSONObject(it).toMap() } ?: emptyMap()
        ),
        notify = true
    )

    /**
     * The serial comes from the profile's attendeeId, and a null email becomes ""; extra goes
     * through JSONObject and is stored as its JSON text, while a null extra stays null.
     */
    private fun toContactDetailsDto(profile: ContactProfileApiResponse): ContactDetailsDTO = ContactDetailsDTO(
        id = profile.id,
        serial = profile.attendeeId,
        firstName = profile.firstName,
        lastName = profile.lastName,
        email = profile.email.orEmpty(),
        pronouns = profile.pronouns,
        company = profile.company,
        title = profile.title,
        phone = profile.phone,
        bio = profile.bio,
        extra = profile.extra?.let { JSONObject(it).toString() },
        pictureUrl = profile.pictureUrl,
        edited = profile.edited
    )

    /**
     * Columns are read by ContactsTable's fixed index constants, so the cursor must hold them at
     * those positions; null names and email become "", and edited is true only for "1".
     */
    private fun fromCursor(cursor: Cursor): ContactDetailsDTO = ContactDetailsDTO(
        id = cursor.getString(ContactsTable.ID_INDEX),
        serial = cursor.getString(ContactsTable.SERIAL_INDEX),
        firstName = cursor.getString(ContactsTable.FIRST_NAME_INDEX).orEmpty(),
        lastName = cursor.getString(ContactsTable.LAST_NAME_INDEX).orEmpty(),
        email = cursor.getString(ContactsTable.EMAIL_INDEX).orEmpty(),
        pronouns = cursor.getString(ContactsTable.PRONOUNS_INDEX),
        company = cursor.getString(ContactsTable.COMPANY_INDEX),
        title = cursor.getString(ContactsTable.TITLE_INDEX),
        phone = cursor.getString(ContactsTable.PHONE_INDEX),
        bio = cursor.getString(ContactsTable.BIO_INDEX),
        extra = cursor.getString(ContactsTable.EXTRA_INDEX),
        pictureUrl = cursor.getString(ContactsTable.PICTURE_URL_INDEX),
        edited = cursor.getString(ContactsTable.EDITED_INDEX) == "1"
    )

    /**
     * Values are kept as JSONObject returns them, so a nested object stays a JSONObject value.
     */
    private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
}
