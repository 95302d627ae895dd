/*
 * Serves contact details by combining a local store with a remote profile service, and sends
 * profile edits and photos to the remote side before reading the stored result back locally. Every
 * remote Data reply is saved under the current user's id, used as both id and serial.
 * getContactDetails either syncs through callRemote or reads locally. It goes to the remote side
 * only for the user's own profile when nothing is stored. callRemote finishes by reading back
 * through getFromLocal, and a Gone reply wipes all stored contacts.
 */
package com.pritelor.data

import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.data.local.ContactsLocalDataSource
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.remote.ContactsRemoteDataSource
import com.pritelor.domain.ContactsRepository
import com.pritelor.domain.model.ContactResponse
import com.selbero.azimov.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * userManager defaults to the app component lookup, so callers may pass only the two data sources;
 * it supplies the id under which remote data is saved.
 */
class DefaultContactsRepository(
    private val contactsLocalDataSource: ContactsLocalDataSource,
    private val contactsRemoteDataSource: ContactsRemoteDataSource,
    private val userManager: UserManager = (
        Product.getInstance().getAppComponent(UserManager::class.java)
        )
) : ContactsRepository {

    /**
     * Emits at most one value; on the sync path, a null from callRemote (remote Empty or Error, or
     * NotModified with no fallback) completes the flow without emitting anything.
     */
    override suspend fun getContactDetails(serial: String, shouldSync: Boolean): Flow<ContactResponse> = flow {
        if (shouldSync) {
            callRemote(serial)?.let { emit(it) }
        } else {
            val contactDetails = contactsLocalDataSource.getContactDetails(serial)
            val currentUser = userManager.getCurrentUser()
            // Own profile not stored locally yet: fetch it from remote
            if (serial == currentUser?.id.toString() && contactDetails is ContactResponse.Empty) {
                // Passing the local Empty as fallback means a NotModified remote reply still emits
                // Empty instead of nothing.
                callRemote(serial, contactDetails)?.let { emit(it) }
            } else {
                emit(contactDetails)
            }
        }
    }.catch {
        // Cancellation is rethrown so a cancelled collector is not reported as an Error; any other
        // failure becomes a single Error emission.
        if (it is CancellationException) throw it
        emit(ContactResponse.Error("An unexpected error occurred", error = it))
    }

    override suspend fun getNewContact(): ContactDetailsDTO? {
        return try {
            val contacts = contactsLocalDataSource.getNewContacts()
            // Every pending contact is cleared, whatever the count: with two pending, both are
            // cleared and null is returned, so neither is handed out later.
            contactsLocalDataSource.clearNewContacts(contacts.map { it.id })
            if (contacts.size == 1) contacts.firstOrNull() else null
        } catch (e: Exception) {
            // Any failure, including one while clearing after the read, yields null.
            null
        }
    }

    override suspend fun saveProfile(contactDetailsDTO: ContactDetailsDTO): ContactResponse {
        return try {
            val response = contactsRemoteDataSource.postProfile(contactDetailsDTO)
            // Stays 0 when the remote response carries no data
            var id = 0L
            // Gone and NotModified fall to else, leaving id at 0, so the read-back below looks up
            // serial "0".
            when (response) {
                is ContactResponse.NotConfigured,
                is ContactResponse.Empty,
                is ContactResponse.Error -> return response
                is ContactResponse.Data -> {
                    val currentUser = userManager.getCurrentUser()
                        ?: return ContactResponse.Error("Current user not found")
                    id = currentUser.id
                    contactsLocalDataSource.save(
                        response.data.copy(id = id.toString(), serial = id.toString())
                    )
                }
                else -> Unit
            }
            // Reading back what was just saved returns the locally stored form rather than the raw
            // remote payload.
            val contact = contactsLocalDataSource.getContactDetails(id.toString())
            when (contact) {
                is ContactResponse.Data,
                is ContactResponse.Error,
                is ContactResponse.Empty -> Unit
                is ContactResponse.NotConfigured,
                is ContactResponse.Gone,
                is ContactResponse.NotModified -> Log.w(
                    TAG,
                    "Should not get ContactsResponse.NotModified or " +
                            "ContactsResponse.NotConfigured after read from local."
                )
            }
            contact
        } catch (e: Exception) {
            ContactResponse.Error("An unexpected error occurred", error = e)
        }
    }

    /**
     * Same sequence as saveProfile, but the remote call sends the picture path instead of profile
     * details.
     */
    override suspend fun uploadProfilePhoto(picturePath: String): ContactResponse {
        return try {
            val response = contactsRemoteDataSource.postProfilePhoto(picturePath)
            // Stays 0 when the remote response carries no data
            var id = 0L
            when (response) {
                is ContactResponse.NotConfigured,
                is ContactResponse.Empty,
                is ContactResponse.Error -> return response
                is ContactResponse.Data -> {
                    val currentUser = userManager.getCurrentUser()
                        ?: return ContactResponse.Error("Current user not found")
                    id = currentUser.id
                    contactsLocalDataSource.save(
                        response.data.copy(id = id.toString(), serial = id.toString())
                    )
                }
                else -> Unit
            }
            val contact = contactsLocalDataSource.getContactDetails(id.toString())
            when (contact) {
                is ContactResponse.Data,
                is ContactResponse.Error,
                is ContactResponse.Empty -> Unit
                is ContactResponse.NotConfigured,
                is ContactResponse.Gone,
                is ContactResponse.NotModified -> Log.w(
                    TAG,
                    "Should not get ContactsResponse.NotModified or " +
                            "ContactsResponse.NotConfigured after read from local."
                )
            }
            contact
        } catch (e: Exception) {
            ContactResponse.Error("An unexpected error occurred", error = e)
        }
    }

    override suspend fun getFromLocal(serial: String): ContactResponse? {
        val contact = contactsLocalDataSource.getContactDetails(serial)
        // Every case returns the local result unchanged; the three unexpected kinds are only
        // logged. This function never returns null despite its type.
        when (contact) {
            is ContactResponse.Data,
            is ContactResponse.Error,
            is ContactResponse.Empty -> return contact
            is ContactResponse.NotModified,
            is ContactResponse.Gone,
            is ContactResponse.NotConfigured -> {
                Log.w(
                    TAG,
                    "Should not get ContactsResponse.NotConfigured, " +
                            "ContactResponse.Gone or ContactsResponse.NotModified after read from local."
                )
                return contact
            }
        }
    }

    private suspend fun callRemote(
        serial: String,
        localResponse: ContactResponse? = null
    ): ContactResponse? {
        // getProfile takes no serial, so the remote profile is the current user's. It is saved
        // under the user's id but read back below by the requested serial.
        val response = contactsRemoteDataSource.getProfile()
        when (response) {
            is ContactResponse.NotModified -> return localResponse
            is ContactResponse.NotConfigured -> return response
            is ContactResponse.Gone -> {
                // Stored contacts are removed before reporting NotConfigured, so later local reads
                // find no stale data.
                contactsLocalDataSource.clearContacts()
                return ContactResponse.NotConfigured
            }
            is ContactResponse.Data -> {
                val currentUser = userManager.getCurrentUser()
                    ?: return ContactResponse.Error("Current user not found")
                val id = currentUser.id
                contactsLocalDataSource.save(
                    response.data.copy(id = id.toString(), serial = id.toString())
                )
            }
            is ContactResponse.Empty,
            is ContactResponse.Error -> return null
        }
        return getFromLocal(serial)
    }

    companion object {
        /**
         * Tag for the warnings logged when a local read returns a kind only remote calls should
         * produce.
         */
        const val TAG = "DefaultContactsRepository"
    }
}
