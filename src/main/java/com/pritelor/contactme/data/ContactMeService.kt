package com.pritelor.contactme.data

import com.pritelor.contactme.ContactMeResult
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow

/**
 * Sends a contact request for one object (exhibitor, speaker, ...) with the attendee's message.
 */
interface ContactMeService {

    @Deprecated("Remove in the next major", ReplaceWith("contactMeAsFlow"))
    fun contactMe(objId: String, subtype: String?, contactMeReason: String?, eventCode: String): Observable<ContactMeResult>

    suspend fun contactMeAsFlow(objId: String, subtype: String?, contactMeReason: String?, eventCode: String): Flow<ContactMeResult>
}
