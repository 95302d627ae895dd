package com.pritelor.feature.contactform

import android.util.Patterns
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.model.ContactDetails

/**
 * Checks the contact form: names and email are required (as the Connect service requires them),
 * the email and a given phone must be well formed. A field maps to true when it is invalid.
 */
class ContactFormValidator {

    fun validateContactForm(contactDetails: ContactDetails): LinkedHashMap<FormField, Boolean> = linkedMapOf(
        FormField.EMAIL to !Patterns.EMAIL_ADDRESS.matcher(contactDetails.email.trim()).matches(),
        FormField.PHONE to (contactDetails.phone.isNotBlank() && !Patterns.PHONE.matcher(contactDetails.phone.trim()).matches()),
        FormField.FIRST_NAME to contactDetails.firstName.isBlank(),
        FormField.LAST_NAME to contactDetails.lastName.isBlank(),
    )
}
