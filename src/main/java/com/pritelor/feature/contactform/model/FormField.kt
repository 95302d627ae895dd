package com.pritelor.feature.contactform.model

/**
 * The contact form's fields, in the order the form shows them.
 */
enum class FormField { EMAIL, PHONE, FIRST_NAME, LAST_NAME, PRONOUNS, TITLE, COMPANY, BIO, LINKEDIN }
