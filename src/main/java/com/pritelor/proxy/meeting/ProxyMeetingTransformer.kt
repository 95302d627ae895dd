/*
 * Converts proxy meeting records into library Meeting objects. transformMeeting parses the start
 * and end times to UTC ZonedDateTime values and returns null if either fails. It then builds a
 * plain-text description from the record's description, mapped status, organizer and participants,
 * and copies the data extensions, tagging each with the meeting id. Section titles and the status
 * mapping come from ProxyConfig, so the description text changes with the configuration.
 */
package com.pritelor.proxy.meeting

import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

open class ProxyMeetingTransformer(
    protected open val proxyConfig: ProxyConfig
) {

  companion object {
    const val TAG = "ProxyMeetingTransformer"
  }

  open fun transformMeeting(proxyMeeting: ProxyMeetingResponse.Data.Meeting): Meeting? {
    // A null result here lets the caller's mapNotNull skip this meeting.
    val startDate = toZonedDateTime(proxyMeeting.startTime) ?: return null
    val endDate = toZonedDateTime(proxyMeeting.endTime) ?: return null

    return Meeting(
        name = proxyMeeting.name,
        timeStart = startDate,
        timeStop = endDate,
        id = proxyMeeting.id,
        location = proxyMeeting.location?.name,
        topRightImage = proxyMeeting.picture,
        description = formatDescription(proxyMeeting),
        dataExtensions = proxyMeeting.toMeetingDataExtensions()
    )
  }

  protected open fun toZonedDateTime(timeString: String): ZonedDateTime? {
    // The parsed date's epoch milliseconds are used; a string that does not parse is logged and
    // yields null.
    val dateTime = DateUtil.datetimeFromIso8601(timeString)?.time ?: run {
      Log.w(TAG, "Could not parse meeting date of $timeString")
      return null
    }

    return try {
      // The instant is always expressed in UTC, whatever the device's zone.
      ZonedDateTime.ofInstant(Instant.ofEpochMilli(dateTime), ZoneId.of("UTC"))
    } catch (e: DateTimeException) {
      Log.w(TAG, "Error when parsing meeting date of $timeString ", e)
      null
    }
  }

  @Suppress("NestedBlockDepth")
  protected open fun formatDescription(proxyMeeting: ProxyMeetingResponse.Data.Meeting): String {
    val description = proxyMeeting.description
    // A blank description counts as empty, so the text never starts with a stray separator.
    val descriptionBuilder = StringBuilder(if (!description.isNullOrBlank()) description else "")
    if (descriptionBuilder.isNotEmpty()) {
      descriptionBuilder.append("\n\n")
    }

    val statusMapping = proxyConfig.meetingStatusMapping()
    val status = proxyMeeting.status
    // The status is lowercased before lookup, and optString falls back to the raw status. For
    // example, "Accepted" looks up "accepted", and if that key is missing the text shows
    // "Accepted". Without a mapping or a status, the status section is left out.
    val mappedStatus = if (statusMapping != null && status != null) {
      statusMapping.optString(status.lowercase(Locale.getDefault()), status)
    } else {
      ""
    }

    if (mappedStatus.isNotBlank()) {
      descriptionBuilder.append(proxyConfig.meetingStatusTitle()).append('\n')
      descriptionBuilder.append(mappedStatus)
    }

    proxyMeeting.organizer?.let {
      // Sections are separated by a blank line, added only when text precedes it and does not
      // already end with one.
      appendSectionBreak(descriptionBuilder)
      descriptionBuilder.append(proxyConfig.meetingOrganizerTitle()).append('\n')
      formatPerson(descriptionBuilder, it)
    }

    proxyMeeting.participants?.let { participants ->
      if (participants.isNotEmpty()) {
        appendSectionBreak(descriptionBuilder)
        descriptionBuilder
          .append(proxyConfig.meetingParticipantsTitle())
          .append('\n')
        participants.forEachIndexed { i, person ->
          formatPerson(descriptionBuilder, person)
          // Participants are joined by single newlines, with none after the last one, so the text
          // does not end with a newline.
          if (i < participants.size - 1) {
            descriptionBuilder.append('\n')
          }
        }
      }
    }
    return descriptionBuilder.toString()
  }

  private fun appendSectionBreak(builder: StringBuilder) {
    // Example: description "Sync", no status, organizer Ann. After the description the builder
    // holds "Sync\n\n", which already ends with the break, so nothing more is added and the result
    // is "Sync\n\n" + organizer title + "\nAnn".
    if (builder.isNotEmpty() && !builder.endsWith("\n\n")) {
      builder.append("\n\n")
    }
  }

  protected open fun formatPerson(
      stringBuilder: StringBuilder,
      person: ProxyMeetingResponse.Data.Meeting.Person
  ) {
    // Output is the name, then ", title" and " - company" when those are not blank. For example,
    // Ann with title CTO and a blank company gives "Ann, CTO".
    stringBuilder.append(person.name)
    if (!person.title.isNullOrBlank()) {
      stringBuilder.append(", ").append(person.title)
    }
    if (!person.company.isNullOrBlank()) {
      stringBuilder.append(" - ").append(person.company)
    }
  }

  protected open fun ProxyMeetingResponse.Data.Meeting.toMeetingDataExtensions(): List<MeetingDataExtension>? {
    // Returns null rather than an empty list when the record has no data extensions.
    return this@toMeetingDataExtensions.dataExtensions?.map {
      MeetingDataExtension(
          meetingId = this@toMeetingDataExtensions.id,
          key = it.key,
          value = it.value,
          title = it.title,
          subtitle = it.subtitle,
          pictureUrl = it.pictureUrl
      )
    }
  }
}
