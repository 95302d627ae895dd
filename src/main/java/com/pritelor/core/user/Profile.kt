package com.pritelor.core.user

import com.pritelor.database.attendee.AttendeeDbVersion

/**
 * The signed-in user's profile, as the attendee database and the login answer give it.
 */
interface Profile {
    var firstName: String?
    var lastName: String?
    var profileName: String?
    var pictureUrl: String?
    var bigPictureUrl: String?
    var email: String?
    var extraProperties: Map<String, String>?
    var active: Boolean?
    var displayType: String?
    val lastModified: AttendeeDbVersion?
}
