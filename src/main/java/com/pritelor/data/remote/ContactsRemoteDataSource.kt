package com.pritelor.data.remote

import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.domain.model.ContactResponse

/**
 * The Connect service's profile calls: the attendee's own contact card and photo.
 */
interface ContactsRemoteDataSource {
    suspend fun getProfile(): ContactResponse

    suspend fun postProfile(contactDetailsDTO: ContactDetailsDTO): ContactResponse

    suspend fun postProfilePhoto(picturePath: String): ContactResponse
}
