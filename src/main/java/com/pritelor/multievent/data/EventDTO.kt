/*
 * Holds one event's schedule, zone, venue location, media links, login and access settings and
 * private codes as a set of read-only values. The class replaces the equality, hashing and text
 * form that a data class would otherwise generate, while copy and component functions stay
 * generated. Equality and hashing cover every constructor value except accessDate, so two copies
 * that differ only in their access date count as the same event. Start and end times are compared
 * through ZonedDateTime equality, which also checks offset and zone, so the same instant written
 * in two zones is not equal. The text form prints every value, accessDate included.
 */
package com.pritelor.multievent.data

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

/**
 * @property id Identifier
 * @property title Event title
 * @property startDateTime Event planned start date and time
 * @property endDateTime Event planned end date and time
 * @property timeZone Event time zone
 * @property city Event venue city
 * @property country Event venue country
 * @property latitude Event venue latitude coordinate
 * @property longitude Event venue longitude coordinate
 * @property description Event description
 * @property website Event website
 * @property venue Event venue
 * @property extra An extra property specific to each event.
 * @property isLoginRequired true if the event requires the user to login.
 * @property privateCodes A collection containing all private codes if any otherwise empty.
 * @property minimumAppVersion The minimum required app version if any.
 */
data class EventDTO(
    val id: String,
    val title: String? = null,
    val startDateTime: ZonedDateTime,
    val endDateTime: ZonedDateTime,
    val timeZone: ZoneId,
    val city: String? = null,
    val country: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val image: String? = null,
    val thumbImage: String? = null,
    val backgroundImage: String? = null,
    val description: String? = null,
    val website: String? = null,
    val venue: String? = null,
    val isActive: Boolean = true,
    val originalId: String? = null,
    val originalCode: String? = null,
    val registrationLink: String? = null,
    val passwordResetPageUrl: String? = null,
    val authUrl: String? = null,
    val authToken: String? = null,
    val isLoginRequired: Boolean = false,
    val extra: String? = null,
    val isMagicLinkEnabled: Boolean = false,
    val accessDate: Date? = null,
    val isFeatured: Boolean = false,
    val privateCodes: Set<String> = emptySet(),
    val minimumAppVersion: String? = null
) {

    /**
     * True exactly when at least one private code is present; with the default empty set it is
     * false. It is worked out on every read, so it always follows privateCodes and never needs to
     * be kept in step by callers.
     */
    val hasPrivateCode get() = privateCodes.isNotEmpty()

    // accessDate is not part of equality
    override fun equals(other: Any?): Boolean = other is EventDTO && id == other.id &&
            title == other.title &&
            startDateTime == other.startDateTime &&
            endDateTime == other.endDateTime &&
            timeZone == other.timeZone &&
            city == other.city &&
            country == other.country &&
            latitude == other.latitude &&
            longitude == other.longitude &&
            image == other.image &&
            thumbImage == other.thumbImage &&
            backgroundImage == other.backgroundImage &&
            description == other.description &&
            website == other.website &&
            venue == other.venue &&
            isActive == other.isActive &&
            originalId == other.originalId &&
            originalCode == other.originalCode &&
            registrationLink == other.registrationLink &&
            passwordResetPageUrl == other.passwordResetPageUrl &&
            authUrl == other.authUrl &&
            authToken == other.authToken &&
            isLoginRequired == other.isLoginRequired &&
            extra == other.extra &&
            isMagicLinkEnabled == other.isMagicLinkEnabled &&
            isFeatured == other.isFeatured &&
            privateCodes == other.privateCodes &&
            minimumAppVersion == other.minimumAppVersion

    /**
     * Folds each field into a running Int with the usual multiply-by-31 step, letting overflow
     * wrap; a null field contributes 0. It covers the same fields that equals compares and leaves
     * out accessDate, so objects that are equal get equal hashes. The field order differs from
     * equals, which changes only the resulting number, not that guarantee.
     */
    override fun hashCode(): Int {
        // Seeds the running value from latitude, so a null latitude starts it at 0 and the next
        // step gives 31 * 0 plus the longitude hash.
        var result = latitude?.hashCode() ?: 0
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + isActive.hashCode()
        result = 31 * result + isLoginRequired.hashCode()
        result = 31 * result + isMagicLinkEnabled.hashCode()
        result = 31 * result + isFeatured.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + startDateTime.hashCode()
        result = 31 * result + endDateTime.hashCode()
        result = 31 * result + timeZone.hashCode()
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (thumbImage?.hashCode() ?: 0)
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (website?.hashCode() ?: 0)
        result = 31 * result + (venue?.hashCode() ?: 0)
        result = 31 * result + (originalId?.hashCode() ?: 0)
        result = 31 * result + (originalCode?.hashCode() ?: 0)
        result = 31 * result + (registrationLink?.hashCode() ?: 0)
        result = 31 * result + (passwordResetPageUrl?.hashCode() ?: 0)
        result = 31 * result + (authUrl?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        // A Set's hash is the sum of its element hashes, so the order in which codes were added
        // does not matter, matching Set equality.
        result = 31 * result + privateCodes.hashCode()
        result = 31 * result + (minimumAppVersion?.hashCode() ?: 0)
        // Derived from privateCodes, so mixing it in can never give different hashes to objects
        // that equals treats as equal; it only adds the hash of false or true.
        result = 31 * result + hasPrivateCode.hashCode()
        return result
    }

    /**
     * Appends every constructor value in declaration order with a StringBuilder, printing null
     * fields as the word null. Unlike equals and hashCode it includes accessDate, so two equal
     * objects can still print different text.
     */
    override fun toString(): String = StringBuilder().apply {
        append("EventDTO(")
        append("id=$id, ")
        append("title=$title, ")
        append("startDateTime=$startDateTime, ")
        append("endDateTime=$endDateTime, ")
        append("timeZone=$timeZone, ")
        append("city=$city, ")
        append("country=$country, ")
        append("latitude=$latitude, ")
        append("longitude=$longitude, ")
        append("image=$image, ")
        append("thumbImage=$thumbImage, ")
        append("backgroundImage=$backgroundImage, ")
        append("description=$description, ")
        append("website=$website, ")
        append("venue=$venue, ")
        append("isActive=$isActive, ")
        append("originalId=$originalId, ")
        append("originalCode=$originalCode, ")
        append("registrationLink=$registrationLink, ")
        append("passwordResetPageUrl=$passwordResetPageUrl, ")
        append("authUrl=$authUrl, ")
        append("authToken=$authToken, ")
        append("isLoginRequired=$isLoginRequired, ")
        append("extra=$extra, ")
        append("isMagicLinkEnabled=$isMagicLinkEnabled, ")
        append("accessDate=$accessDate, ")
        append("isFeatured=$isFeatured, ")
        append("privateCodes=$privateCodes, ")
        append("minimumAppVersion=$minimumAppVersion)")
    }.toString()
}
