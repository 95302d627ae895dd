package com.pritelor.domain

import com.pritelor.domain.model.ContactResponse

/**
 * Sends the picked photo (a file path) as the attendee's contact card photo.
 */
open class UploadProfilePhotoUseCase(private val contactsRepository: ContactsRepository) {
    suspend fun uploadProfilePhoto(picturePath: String): ContactResponse =
        contactsRepository.uploadProfilePhoto(picturePath)
}
