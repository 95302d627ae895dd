/*
 * Each repository response is mapped to the screens' view model as it arrives, one output for each
 * input.
 */
package com.pritelor.domain

import com.pritelor.data.ContactTransformer
import com.pritelor.domain.model.ContactResponse
import com.pritelor.model.ContactViewResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A contact card (the attendee's own when [userId] is theirs) as the screens show it.
 */
open class GetContactDetailsUseCase(
    private val contactsRepository: ContactsRepository,
    private val contactTransformer: ContactTransformer = ContactTransformer()
) {
    /**
     * NotConfigured and Gone both show as not configured, and Empty and NotModified both show as
     * empty. So the screens can't tell a card that is gone from one never set, nor an unchanged
     * sync from no data.
     */
    suspend fun getContactDetails(userId: String, shouldSync: Boolean = false): Flow<ContactViewResponse> =
        contactsRepository.getContactDetails(userId, shouldSync).map { response ->
            when (response) {
                is ContactResponse.Data -> ContactViewResponse.Data(contactTransformer.toContactDetails(response.data))
                is ContactResponse.NotConfigured, is ContactResponse.Gone -> ContactViewResponse.NotConfigured()
                is ContactResponse.Error -> ContactViewResponse.Error(response.message)
                is ContactResponse.Empty, is ContactResponse.NotModified -> ContactViewResponse.Empty
            }
        }
}
