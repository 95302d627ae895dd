/*
 * The card is copied field by field into the transfer object the repository sends, and the
 * repository's answer is reduced to a boolean.
 */
package com.pritelor.domain

import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.model.ContactDetails

/**
 * Sends the attendee's contact card to the Connect service and keeps it; true when it was saved.
 */
open class SaveProfileUseCase(private val contactsRepository: ContactsRepository) {
    /**
     * Only a Data response counts as saved. Errors and every other response give false, so callers
     * can't tell why a save failed. Any ContactDetails field not listed here is not passed to the
     * repository.
     */
    suspend fun saveProfile(contactDetails: ContactDetails): Boolean =
        contactsRepository.saveProfile(
            ContactDetailsDTO(
                id = contactDetails.id,
                serial = contactDetails.serial,
                firstName = contactDetails.firstName,
                lastName = contactDetails.lastName,
                email = contactDetails.email,
                pronouns = contactDetails.pronouns,
                company = contactDetails.company,
                title = contactDetails.title,
                phone = contactDetails.phone,
                bio = contactDetails.bio,
                extra = contactDetails.extra,
                pictureUrl = contactDetails.pictureUrl,
                edited = contactDetails.edited
            )
        ) is com.pritelor.domain.model.ContactResponse.Data
}
