package com.pritelor.core.user

/**
 * A role of the signed-in attendee (the login answer's roles_map: id to name).
 */
data class Role(val id: Long, val name: String)
