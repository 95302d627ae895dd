/*
 * Declares suspend operations to read a contact by serial, as a flow that may sync or as a
 * nullable local lookup, to fetch a new contact, to save a profile and to upload a profile photo.
 */
package com.pritelor.domain

import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.domain.model.ContactResponse
import kotlinx.coroutines.flow.Flow

interface ContactsRepository {
    suspend fun getContactDetails(
        serial: String,
        shouldSync: Boolean = false
    ): Flow<ContactResponse>

    suspend fun getFromLocal(serial: String): ContactResponse?

    suspend fun getNewContact(): ContactDetailsDTO?

    suspend fun saveProfile(contactDetailsDTO: ContactDetailsDTO): ContactResponse

    suspend fun uploadProfilePhoto(picturePath: String): ContactResponse
}
