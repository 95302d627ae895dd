package com.pritelor.auth.domain.model

/**
 * A help link under the login (label, page opened outside the app).
 */
data class LoginV2SupportLink(val label: String?, val url: String)
