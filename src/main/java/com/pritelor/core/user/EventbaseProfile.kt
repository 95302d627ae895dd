/*
 * Builds the signed-in attendee's profile from a login answer. The public constructor goes down to
 * user.profile.data, and only a missing user, profile or data object makes it throw. It hands that
 * object to the private constructor, which reads every field with optString, so a missing key
 * gives text instead of failing. A profile made this way has no lastModified version and no
 * extraProperties.
 */
package com.pritelor.core.user

import com.pritelor.database.attendee.AttendeeDbVersion
import org.json.JSONException
import org.json.JSONObject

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
) : Profile {

    /** The profile of a login answer (its user.profile.data). */
    @Throws(JSONException::class)
    constructor(login: JSONObject) : this(
        login.getJSONObject("user").getJSONObject("profile").getJSONObject("data"),
        null as AttendeeDbVersion?
    )

    /**
     * active is true only when "active" reads "1" or is absent, so "0" or "true" both give false;
     * details_display_type defaults to "a" when absent.
     */
    private constructor(data: JSONObject, lastModified: AttendeeDbVersion?) : this(
        data.optString("first_name"),
        data.optString("last_name"),
        data.optString("name"),
        data.optString("picture_url"),
        data.optString("picture_big_url"),
        data.optString("email"),
        data.optString("active", "1") == "1",
        data.optString("details_display_type", "a"),
        lastModified
    )
}
