package com.pritelor.core.user

import com.pritelor.database.attendee.AttendeeDbVersion

/**
 * The profile of an attendee account of the event backend.
 */
data class EventbaseProfile @JvmOverloads constructor(
    override var firstName: String?,
    override var lastName: String?,
    override var profileName: String?,
    override var pictureUrl: String?,
    override var bigPictureUrl: String?,
    override var email: String?,
    override var active: Boolean?,
    override var displayType: String?,
    override val lastModified: AttendeeDbVersion?,
    override var extraProperties: Map<String, String>? = null
) : Profile
