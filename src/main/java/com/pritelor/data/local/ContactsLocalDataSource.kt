package com.pritelor.data.local

import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.domain.model.ContactResponse

/**
 * Contact cards in the user database, the attendee's own among them.
 */
interface ContactsLocalDataSource {
    suspend fun getContactDetails(serial: String): ContactResponse

    suspend fun getNewContacts(): List<ContactDetailsDTO>

    suspend fun save(contactDetailsDTO: ContactDetailsDTO)

    suspend fun clearContacts()

    suspend fun clearNewContacts(ids: List<String>)

    suspend fun deleteNewContact(id: String)
}
