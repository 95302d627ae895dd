/*
 * Each read looks up its key prefix plus the serial, returns Empty for a missing or empty entry,
 * and otherwise parses the JSON into a DTO with the requested serial. Each save writes the DTO's
 * fields as JSON under the key for its own serial. Reading a serial therefore gives back what was
 * last saved for that serial.
 */
package com.pritelor.data.local

import com.pritelor.data.model.BadgeDTO
import com.pritelor.data.model.BadgeSeedDTO
import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse
import com.selbero.azimov.model.Prefs
import org.json.JSONObject
import java.time.ZonedDateTime

/**
 * The attendee's badge and its seed kept in the selected event's preferences, one JSON entry each
 * per serial; Empty when none is stored.
 */
class PrefBadgeLocalDataSource : BadgeLocalDataSource {

    override suspend fun getBadgeData(serial: String): BadgeResponse {
        val json = Prefs.getInstance().get(BADGE_KEY + serial, "")
        if (json.isNullOrEmpty()) return BadgeResponse.Empty
        // An entry without "jwt" or "ts_refresh" makes getString or getInt throw JSONException,
        // and that exception passes to the caller.
        val o = JSONObject(json)
        // An empty "exp_at" reads back as a null expiry; any other value must be a date-time text
        // that ZonedDateTime.parse accepts, which is what saveBadge writes with toString.
        return BadgeResponse.Data(
            BadgeDTO(
                serial = serial,
                jwt = o.getString("jwt"),
                expiryAt = o.optString("exp_at").takeIf { it.isNotEmpty() }?.let { ZonedDateTime.parse(it) },
                tsRefresh = o.getInt("ts_refresh"),
                status = o.optString("status")
            )
        )
    }

    override suspend fun saveBadge(badgeDTO: BadgeDTO) {
        // A null expiry is written as "" so that getBadgeData reads it back as null.
        val o = JSONObject().put("jwt", badgeDTO.jwt).put("exp_at", badgeDTO.expiryAt?.toString() ?: "")
            .put("ts_refresh", badgeDTO.tsRefresh).put("status", badgeDTO.status)
        Prefs.getInstance().put(BADGE_KEY + badgeDTO.serial, o.toString())
    }

    override suspend fun getBadgeSeed(serial: String): BadgeSeedResponse {
        val json = Prefs.getInstance().get(SEED_KEY + serial, "")
        if (json.isNullOrEmpty()) return BadgeSeedResponse.Empty
        val o = JSONObject(json)
        return BadgeSeedResponse.Data(BadgeSeedDTO(serial = serial, seed = o.getString("seed"), otpRefresh = o.getInt("otp_refresh")))
    }

    override suspend fun saveSeed(badgeSeedDTO: BadgeSeedDTO) {
        val o = JSONObject().put("seed", badgeSeedDTO.seed).put("otp_refresh", badgeSeedDTO.otpRefresh)
        Prefs.getInstance().put(SEED_KEY + badgeSeedDTO.serial, o.toString())
    }

    private companion object {
        const val BADGE_KEY = "com.pritelor.library.feature.magicbadge.badge."
        const val SEED_KEY = "com.pritelor.library.feature.magicbadge.seed."
    }
}
