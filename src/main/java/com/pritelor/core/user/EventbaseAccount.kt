package com.pritelor.core.user

import org.json.JSONException
import org.json.JSONObject

/**
 * The account of the event backend (its user id is the attendee id).
 */
data class EventbaseAccount(
    private val id: Long,
    override val accessToken: String,
    override val refreshToken: String,
    override val accessTokenExpireTime: Long
) : Account {

    /**
     * The account of a login answer received at [now] (ms): the user's id and the session tokens;
     * a token given with expires_in (s) expires then, otherwise it is kept (0).
     */
    @Throws(JSONException::class)
    constructor(login: JSONObject, now: Long) : this(
        login.getJSONObject("user").getLong("id"),
        login.optString("token"),
        login.optString("refresh_token"),
        if (login.has("expires_in")) now / 1000 + login.getLong("expires_in") else 0L
    )

    override val userId: String get() = id.toString()
    override val providerId: String get() = PROVIDER_ID

    companion object {
        const val PROVIDER_ID = "eventbase"
    }
}
