package com.pritelor.registration.action.view

import com.pritelor.registration.api.ConflictingRegistrations

/**
 * Fills a drop-and-swap message template with the details of the sessions concerned; null leaves
 * the template as it is.
 */
fun interface EventDataReplacer {

    fun replaceStringWithEventDetails(conflictingRegistrations: ConflictingRegistrations, template: String): String?
}
